/*
 * Lists stored attachment records, plus one synthetic "other_clean_cache_files" row when cached
 * files exist, and lets the user select and delete them to free space. The header button toggles
 * an edit mode that shows the bottom bar (select-all checkbox, size prompt, delete button) and
 * tells the adapter to show selection state. EventBus connects the adapter and this activity on
 * the main thread: id-0 events report selection changes, id-1 events (posted by this activity on a
 * tap) open the detail screen, and id-2 events report a single removed item. Deletion runs in an
 * AsyncTask that walks the adapter's selection flags, adds the freed bytes to mTotalFileSize and
 * then reloads the list. The total is posted once as a CleanCacheEvent, from onDestroy or, if
 * deletion is still running then, from the task's end.
 */
package cn.com.britevel.oa.module.mine.setting;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.ui.BaseActivity;
import cn.com.britevel.oa.db.databases.userdata.Affix;
import cn.com.britevel.oa.module.mine.setting.adapter.CheckOfficeAdapter;
import cn.com.britevel.oa.module.mine.setting.event.CheckOfficeEvent;
import cn.com.britevel.oa.module.mine.setting.event.CleanCacheEvent;
import cn.com.britevel.oa.module.mine.setting.utils.CleanCacheUtil;
import cn.com.britevel.oa.module.mine.setting.view.SlideDeleteListView;
import cn.com.britevel.oa.utils.L;
import cn.com.britevel.oa.utils.U;
import cn.com.britevel.oa.utils.Utils;
import cn.com.britevel.oa.view.HeaderBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CheckOfficeStoreSpaceActivity extends BaseActivity
		implements View.OnClickListener {

	private RelativeLayout mCheckOfficeRl;
	private CheckBox mAllSelectCb;
	private TextView mPromptTv;
	private LinearLayout mDeleteLl;
	private TextView mDeleteTv;
	private TextView mDeleteingTv;
	private TextView mDeletingDotTv;
	private TextView mProressTv;
	private ProgressBar mProgressBar;
	/**
	 * Cycles 1, 2, 3, 1 so each progress update shows one, two or three dots in the deleting
	 * dialog.
	 */
	private int num = 1;

	private SlideDeleteListView mListView;
	private CheckOfficeAdapter mAdapter;

	private HeaderBar mHeaderBar;
	private TextView mHeaderRightTv;
	private Dialog mDialog;
	/**
	 * Gate for the delete bar: set by isPromptTvShow when something is selected, cleared by
	 * isPromptTvHide.
	 */
	private Boolean isDeleteOnClick = false;

	private List<Affix> affixdatas;
	/**
	 * Formatted size of the current selection, kept so the success dialog after deletion can quote
	 * it.
	 */
	private String mCleanFileSize = "";
	/**
	 * Bytes freed during this screen's life, summed from the delete task and from id-2 events, and
	 * reported in the CleanCacheEvent.
	 */
	private long mTotalFileSize = 0L;
	/**
	 * Edit-mode flag; true while the bottom bar and selection boxes are shown.
	 */
	private boolean isChecked = false;
	/**
	 * Time of the last accepted tap, shared by list items and the delete bar for a 1000 ms
	 * debounce.
	 */
	private long firstTime;
	/**
	 * True from onPreExecute to onPostExecute; together with mDestroyed it decides whether
	 * onDestroy or the task posts the CleanCacheEvent.
	 */
	private boolean mDeleting;
	private boolean mDestroyed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_clean_checkoffice);
		// findViews must run first because initData uses mCheckOfficeRl, mListView and the other
		// views it assigns.
		findViews();
		initData();
		// Registered after initData, so event handlers always find mAdapter and affixdatas set.
		EventBus.getDefault().register(this);
	}

	private void initData() {
		mHeaderBar = new HeaderBar(this, "存储空间", R.string.edit);
		mHeaderRightTv = (TextView) mHeaderBar
				.getOtherViewById(R.string.edit);
		mHeaderRightTv.setTextColor(Color.parseColor("#FFB812"));

		// Same toggle as the mHeaderRightTv branch of onClick, except that entering edit mode here
		// also unchecks select-all.
		mHeaderBar.addHeaderOtherListener(new HeaderBar.HeaderOtherListener() {
			@Override
			public void onHeaderOtherButton(View v) {
				if (isChecked) {
					isChecked = isChecked ? false : true;
					hindeView(mCheckOfficeRl, isChecked);
					mHeaderRightTv.setText("编辑");
					mAdapter.setIsChecked(isChecked);
					mAdapter.notifyDataSetChanged();
				} else {
					isChecked = isChecked ? false : true;
					hindeView(mCheckOfficeRl, isChecked);
					mHeaderRightTv.setText("取消");
					if (mListView.isDeleteShow()) {
						mListView.turnNormal();
					}
					isPromptTvHide();
					mAllSelectCb.setChecked(false);
					mAdapter.setIsChecked(isChecked);
					mAdapter.notifyDataSetChanged();
				}
			}
		});

		// In edit mode the back arrow only leaves edit mode; otherwise it closes the screen.
		mHeaderBar.addHeaderBackListener(new HeaderBar.HeaderBackListener() {
			@Override
			public void onHeaderBackButton(View v) {
				if (isChecked) {
					onClick(mHeaderRightTv);
				} else {
					animFinish();
				}
			}
		});

		if (isChecked) {
			hindeView(mCheckOfficeRl, true);
		} else {
			hindeView(mCheckOfficeRl, false);
		}

		// The synthetic row carries only a filename and is appended last, so isLastItemOhters can
		// recognise it by name and position; its size comes from getCleanCacheSize, not getSize.
		affixdatas = CleanCacheUtil.getAffixdataListByOrder(this);
		if (Utils.FileUtils.getCleanCacheSize() > 0L) {
			Affix affix = new Affix();
			affix.filename = "other_clean_cache_files";
			affixdatas.add(affix);
		}

		// The empty view is added to the list's parent because setEmptyView only toggles its
		// visibility, so it must already be in the hierarchy; it starts GONE.
		View view = LayoutInflater.from(this).inflate(R.layout.page_state, null, false);
		((ImageView) view.findViewById(R.id.iv_page_state)).setImageResource(R.drawable.state_no_content);
		((TextView) view.findViewById(R.id.tv_page_state)).setText("没有任何可删除的文件");
		view.setVisibility(View.GONE);
		((ViewGroup) mListView.getParent()).addView(view);
		mListView.setEmptyView(view);

		mAdapter = new CheckOfficeAdapter(this, mListView);
		mAdapter.setDataList(affixdatas);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A fling closes any row whose swipe-delete button is open.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					mListView.turnNormal();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				final long secondTime = System.currentTimeMillis();
				// A tap is dropped if it comes 1000 ms or less after the last accepted one, or if
				// the list disallows item clicks; e.g. taps at 5000 and 5600 ms keep only the
				// first.
				if ((secondTime - firstTime > 1000) && mListView.isAllowItemClick()) {
					firstTime = secondTime;
				}else {
					return;
				}

				if (isChecked) {
					// Pushing firstTime back 1000 ms lets the very next tap pass the check (any
					// later time gives more than 1000), so selection taps in edit mode are not
					// throttled.
					firstTime = System.currentTimeMillis() - 1000;
					mAdapter.Selected(view, position);
				} else {
					// getChildAt counts only visible rows, so the touched position is offset by
					// the first visible one; e.g. position 7 with 5 first visible gives child 2.
					ViewGroup tmpViewGroup = (ViewGroup) mListView.getChildAt(mListView.getPointPosition() - mListView
							.getFirstVisiblePosition());
					// Tapping the row whose delete button is open closes it instead of opening the
					// file.
					if ((mListView.getPointChild() != null) && mListView.getPointChild().equals(tmpViewGroup)
							&& mListView.isDeleteShow()) {
						mListView.turnNormal();
					} else {
						// The synthetic row has no record to show, so it never opens; other rows
						// post an id-1 event that onEventMainThread turns into the detail screen.
						if (!isLastItemOhters(position)) {
							final long fileSize = Long.parseLong(affixdatas.get(position).getSize());
							EventBus.getDefault().post(new CheckOfficeEvent(position, fileSize, 1));
						}
					}
				}
			}
		});
		// Hides the bar and edit button when there is nothing to list.
		hidePromptLayout();
	}

	/**
	 * True only when both the name matches and the row is last, so a record with the same name
	 * elsewhere is treated as a normal file.
	 */
	private boolean isLastItemOhters(int position) {
		return ((Affix) mAdapter.getItem(position)).filename.equals("other_clean_cache_files") &&
				position == mAdapter.getCount()-1;
	}

	/**
	 * Sets the view and every descendant recursively: true makes them VISIBLE, false makes them
	 * GONE.
	 */
	private void hindeView(View view, boolean isHinde) {
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View childAt = ((ViewGroup) view).getChildAt(i);
				hindeView(childAt, isHinde);
			}
		}
		if (isHinde) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * "删除" shows a cancel/confirm pair whose confirm dismisses and runs deleteFile; "确定" shows one
	 * dismiss button; any other type leaves the layout's defaults and width. The dialog cannot be
	 * cancelled, so only its buttons close it.
	 */
	private void showDialog(final String type, String prompt) {
		final Dialog alert;
		alert = new Dialog(this, R.style.MyDialogStyleNoBg);
		alert.setCanceledOnTouchOutside(false);
		alert.setCancelable(false);
		alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		View view = View.inflate(this, R.layout.data_clean_empty_style_dialog, null);

		TextView title = (TextView) view.findViewById(R.id.tv_data_clean_empty_dialog_title);
		LinearLayout content = (LinearLayout) view.findViewById(R.id.ll_data_clean_empty_dialog_content);
		TextView button = (TextView) view.findViewById(R.id.tv_data_clean_empty_dialog_button);
		TextView cancle = (TextView) view.findViewById(R.id.tv_data_clean_empty_dialog_cancle_button);
		TextView confirm = (TextView) view.findViewById(R.id.tv_data_clean_empty_dialog_confirm_button);

		alert.setContentView(view);
		alert.show();
		WindowManager.LayoutParams params = alert.getWindow().getAttributes();

		if (type.equals("删除")) {
			content.setVisibility(View.VISIBLE);
			button.setVisibility(View.GONE);

			title.setText(prompt);
			cancle.setText("取消");
			cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alert.dismiss();
				}
			});
			confirm.setText("删除");
			confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alert.dismiss();
					deleteFile();
				}
			});

			params.width = getResources().getDimensionPixelSize(R.dimen.x600);
		} else if (type.equals("确定")) {
			content.setVisibility(View.GONE);
			button.setVisibility(View.VISIBLE);

			title.setText(prompt);
			button.setText("好");
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alert.dismiss();
				}
			});

			params.width = getResources().getDimensionPixelSize(R.dimen.x500);
			params.height = getResources().getDimensionPixelOffset(R.dimen.x200);
		}

		alert.getWindow().setAttributes(params);
		alert.setCanceledOnTouchOutside(false);
		alert.setCancelable(false);
	}

	/**
	 * Acts on the checkbox's state after the click. Unchecked clears every flag and the adapter's
	 * size; checked sets every flag and sums sizes, with the synthetic row adding the current
	 * cache size, e.g. 100 + 250 + cache 50 gives 400 for addFileSize and the prompt.
	 */
	private void isAllSelected() {
		if ((mAdapter != null) && (mAdapter.mIsSelected != null)) {
			if (!mAllSelectCb.isChecked()) {
				// 全部设为不选中
				for (int i = 0; i < mAdapter.mIsSelected.size(); i++) {
					mAdapter.mIsSelected.set(i, false);
				}
				mAdapter.delFileSize();
				isPromptTvHide();
			} else {
				// 全部设置为选中
				long cleanSize = 0L;
				for (int i = 0; i < mAdapter.mIsSelected.size(); i++) {
					mAdapter.mIsSelected.set(i, true);
					if (isLastItemOhters(i)) {
						cleanSize = cleanSize + Utils.FileUtils.getCleanCacheSize();
					}else {
						cleanSize = cleanSize + Long.parseLong(affixdatas.get(i).getSize());
					}
				}
				mAdapter.addFileSize(cleanSize);
				isPromptTvShow(cleanSize);
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		if (mDeleteLl == v) {
			// The delete bar works only while something is selected and shares the 1000 ms
			// debounce with item taps.
			if (isDeleteOnClick) {
				long secondTime = System.currentTimeMillis();
				if (secondTime - firstTime > 1000) {
					firstTime = secondTime;
					showDialog("删除", U.getString(R.string.checkoffice_deletefile));
				}
			}
		} else if (mAllSelectCb == v) {
			// With nothing listed, select-all is simply unchecked again.
			if ((affixdatas != null) && (affixdatas.size() > 0)) {
				isAllSelected();
			} else {
				mAllSelectCb.setChecked(false);
			}
		} else if (mHeaderRightTv == v) {
			if (isChecked) {
				isChecked = isChecked ? false : true;
				hindeView(mCheckOfficeRl, isChecked);
				mHeaderRightTv.setText("编辑");
				mAdapter.setIsChecked(isChecked);
				mAdapter.notifyDataSetChanged();
			} else {
				isChecked = isChecked ? false : true;
				hindeView(mCheckOfficeRl, isChecked);
				mHeaderRightTv.setText("取消");
				if (mListView.isDeleteShow()) {
					mListView.turnNormal();
				}
				isPromptTvHide();
				mAdapter.setIsChecked(isChecked);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	public void onEventMainThread(CheckOfficeEvent checkOfficeEvent) {
		L.d("接收到数据：" + Formatter.formatFileSize(this, checkOfficeEvent.getCleanSize()));
		// Id 0: selection changed; the event carries the selected total and the all-selected
		// state.
		if (checkOfficeEvent.getId() == 0) {
			final long size = checkOfficeEvent.getCleanSize();
			mAllSelectCb.setChecked(checkOfficeEvent.getIsAllSelected());
			List<Affix> list = new ArrayList<>();

			// The list is used only for its size, i.e. whether any flag is true.
			for (int i = 0; i < mAdapter.mIsSelected.size(); i++) {
				if (mAdapter.mIsSelected.get(i)) {
					Affix bean = affixdatas.get(i);
					list.add(bean);
				}
			}
			if (list.size() > 0) {
				isPromptTvShow(size);
			} else {
				isPromptTvHide();
			}
		} else if (1 == checkOfficeEvent.getId()) {
			final int position = checkOfficeEvent.getPostion();
			Affix affixdata = affixdatas.get(position);
			Intent intent = new Intent(this, SettingCleanFileDetailedActivity.class);
			intent.putExtra("unid", affixdata.getFileunid());
			intent.putExtra("position", checkOfficeEvent.getPostion());
			startActivity(intent);
		} else if (2 == checkOfficeEvent.getId()) {
			if ((mAdapter != null) && (mAdapter.mIsSelected != null) && (mAdapter.mIsSelected.size() > 0)) {
				if ((affixdatas != null) && (affixdatas.size() > 0)) {
					affixdatas.remove(checkOfficeEvent.getPostion());
					mAdapter.setDataList(affixdatas);
					mAdapter.delFileSize();
					mAdapter.notifyDataSetChanged();
					hidePromptLayout();
					// Counted here so the CleanCacheEvent sent from onDestroy includes it.
					mTotalFileSize += checkOfficeEvent.getCleanSize();
				}
			}
		}
	}

	/***************************************
	 * 删除文件
	 *******************************************/
	private void deleteFile() {
		if ((mAdapter != null) && (mAdapter.mIsSelected != null)) {
			new AsyncTask<Void, Integer, Void>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// Set before the dialog shows so an onDestroy during deletion leaves the
					// CleanCacheEvent to onPostExecute.
					mDeleting = true;
					showDeleteDialog();
				}

				@Override
				protected Void doInBackground(Void... params) {
					// Flag index i maps to the same index of affixdatas, so both must describe the
					// same rows.
					final List<Boolean> selected = mAdapter.mIsSelected;
					for (int i = 0; i < selected.size(); i++) {
						if (selected.get(i)) {
							// The value published is the row index, not a count of deleted rows;
							// the bar's maximum is the row count.
							publishProgress(i);
							Affix bean = affixdatas.get(i);
							if (isLastItemOhters(i)) {
								// For the synthetic row the value returned by deleteCleanFiles is
								// added; other rows add their stored size and are deleted through
								// CleanCacheUtil.
								mTotalFileSize = mTotalFileSize + Utils.FileUtils.deleteCleanFiles();
							} else {
								mTotalFileSize = mTotalFileSize + Long.parseLong(bean.getSize());
								CleanCacheUtil.deleteData(CheckOfficeStoreSpaceActivity.this, bean);
							}
						}
					}
					return null;
				}

				@Override
				protected void onProgressUpdate(Integer... values) {
					int vlaue = values[0];
					mProgressBar.setProgress(vlaue);
					if (num == 1) {
						num += 1;
						mDeletingDotTv.setText(".");
					} else if (num == 2) {
						num += 1;
						mDeletingDotTv.setText("..");
					} else if (num == 3) {
						num = 1;
						mDeletingDotTv.setText("...");
					}
				}

				@Override
				protected void onPostExecute(Void aVoid) {
					super.onPostExecute(aVoid);
					mDeleting = false;
					// After onDestroy the views are not touched; the total is posted here because
					// onDestroy skipped it while mDeleting was true.
					if (mDestroyed) {
						if (mTotalFileSize > 0L) {
							EventBus.getDefault().post(new CleanCacheEvent(mTotalFileSize));
						}
						return;
					}
					if ((mDialog != null) && mDialog.isShowing()) {
						mDialog.dismiss();
					}
					// Not destroyed: the total stays for onDestroy, and the list is reloaded with
					// a success dialog.
					refreshAdapter();
				}
			}.execute();

		}
	}

	/***************************************
	 * 加载进度条Dialog
	 *******************************************/
	private void showDeleteDialog() {
		// A new dialog each run; its progress views are stored in fields so onProgressUpdate can
		// reach them.
		mDialog = new Dialog(this, R.style.MyDialogStyleBottom2);
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setContentView(R.layout.alert_deleteloading_layout);
		mDeleteingTv = (TextView) mDialog.findViewById(R.id.clean_delteing_tv);
		mDeletingDotTv = (TextView) mDialog.findViewById(R.id.clean_delteingdot_tv);
		mProressTv = (TextView) mDialog.findViewById(R.id.clean_proress_tv);
		mProgressBar = (ProgressBar) mDialog.findViewById(R.id.clean_progress_horizontal);
		mDialog.show();
		mProgressBar.setMax(affixdatas.size());
		mProgressBar.setProgress(1);
	}

	/**
	 * Enables the delete bar (white text) and stores the formatted size for the later success
	 * message.
	 */
	private void isPromptTvShow(long size) {
		mCleanFileSize = Formatter.formatFileSize(this, size);
		mPromptTv.setVisibility(View.VISIBLE);
		mPromptTv.setText("可释放空间 ：" + mCleanFileSize);
		mDeleteTv.setTextColor(getResources().getColor(R.color.white));
		isDeleteOnClick = true;
	}

	private void isPromptTvHide() {
		// Also hides the whole bar when the list has become empty.
		hidePromptLayout();
		mPromptTv.setVisibility(View.GONE);
		mDeleteTv.setTextColor(getResources().getColor(R.color.checkoffice_on_selected));
		isDeleteOnClick = false;
		mCleanFileSize = "";
	}

	public void hidePromptLayout() {
		// Only hides; nothing here shows the bar or edit button again.
		if (affixdatas.isEmpty() || mAdapter.getTempAffixList().isEmpty()) {
			mCheckOfficeRl.setVisibility(View.GONE);
			mHeaderRightTv.setVisibility(View.GONE);
		}
	}

	private void refreshAdapter() {
		if (affixdatas != null) {
			affixdatas.clear();
		}
		// The synthetic row is re-added only if the cache still has content after deletion.
		affixdatas = CleanCacheUtil.getAffixdataListByOrder(this);
		if (Utils.FileUtils.getCleanCacheSize() > 0L) {
			Affix affix = new Affix();
			affix.filename = "other_clean_cache_files";
			affixdatas.add(affix);
		}
		// Must come before isPromptTvHide, which clears mCleanFileSize.
		showDialog("确定", "已成功清理" + mCleanFileSize + "的空间");
		mAdapter.setDataList(affixdatas);
		mAdapter.delFileSize();
		mAdapter.notifyDataSetChanged();
		isPromptTvHide();
		mAllSelectCb.setChecked(false);
	}

	private void findViews() {
		mCheckOfficeRl = (RelativeLayout) findViewById(R.id.checkoffice_button_rl);
		mAllSelectCb = (CheckBox) findViewById(R.id.checkoffice_allselect_cb);
		mPromptTv = (TextView) findViewById(R.id.checkoffice_prompt_tv);
		mDeleteLl = (LinearLayout) findViewById(R.id.checkoffice_delete_ll);
		mDeleteTv = (TextView) findViewById(R.id.checkoffice_delete_tv);
		mListView = (SlideDeleteListView) findViewById(R.id.checkoffice_list);

		// Only the delete bar and select-all are wired here; the edit text is reached through the
		// header listener.
		mDeleteLl.setOnClickListener(this);
		mAllSelectCb.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if ((mAdapter != null) && (mAdapter.mIsSelected != null)) {
			mAdapter.mIsSelected = null;
		}
		// Set before the check below so a task that ends later takes its own posting path.
		mDestroyed = true;
		// A CleanCacheEvent is posted only if something was freed, from the delete task or from
		// id-2 events. While the delete task still runs, it posts the event when it ends.
		if (!mDeleting && mTotalFileSize > 0L) {
			EventBus.getDefault().post(new CleanCacheEvent(mTotalFileSize));
		}
		EventBus.getDefault().unregister(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// In edit mode the back key leaves edit mode instead of closing the screen.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && isChecked) {
			onClick(mHeaderRightTv);
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
