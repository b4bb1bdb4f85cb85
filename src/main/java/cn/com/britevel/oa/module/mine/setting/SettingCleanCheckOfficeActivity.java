/*
 * Lists the stored attachments in the order CleanCacheUtil returns them, so the user can select
 * some or all of them and delete them. CheckOfficeAdapter keeps one flag per row in mIsSelected,
 * and the code here reads those flags by the same index as affixdatas. The adapter reports changes
 * through CheckOfficeEvent. Id 0 is a selection change, id 1 opens a file's detail screen, and id
 * 2 is a single row removed. Freed bytes collect in mTotalFileSize and are posted once as a
 * CleanCacheEvent for the cleanup screen. The post happens in onDestroy, or after the deletion
 * task ends if the activity was destroyed while deleting.
 */
package cn.com.britevel.oa.module.mine.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CheckBox;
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
import cn.com.britevel.oa.view.HeaderBar;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 设置界面-清理办公空间界面
 */
public class SettingCleanCheckOfficeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 用来判断点击时间关系
     */
    private long firstTime;

    /**
     * 删除进度中省略点动画的计数
     */
    private int num = 1;

    /**
     * 控制底部删除文案点击颜色；大小,底部布局隐藏使用
     */
    private TextView mDeleteTv, mPromptTv;

    /**
     * 全选按钮
     */
    private CheckBox mAllSelectCb;

    /**
     * 左右滑动ListView
     */
    private SlideDeleteListView mListView;

    private CheckOfficeAdapter mAdapter;

    /**
     * 进度条使用
     */
    private TextView mDeleteingTv, mDeletingDotTv, mProressTv;

    private Dialog mDialog;

    private ProgressBar mProgressBar;

    /**
     * 底部删除按钮
     */
    private LinearLayout mDeleteLl;

    /**
     * 无数据时隐藏的底部布局
     */
    private RelativeLayout mCheckOfficeRl;

    /**
     * 附件数据列表
     */
    private List<Affix> affixdatas;

    /**
     * true:有选中项,可点击删除;false:无选中项,不可删除
     */
    private Boolean isDeleteOnClick = false;

    /**
     * 记录已选选中项文件大小
     */
    private String mCleanFileSize = "";

    /**
     * 已释放空间总和
     */
    private long mTotalFileSize = 0;

    /**
     * True while the deletion task runs. onDestroy checks it to leave the CleanCacheEvent post to
     * onPostExecute.
     */
    private boolean mDeleting;

    /**
     * Set in onDestroy, so a deletion that finishes later skips all UI work.
     */
    private boolean mDestroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_clean_checkoffice);
        new HeaderBar(this, "移动办公存储空间");
        findViews();
        initData();
        // 注册Event事件监听
        EventBus.getDefault().register(this);
    }

    /**
     * 初始化数据,获取所有附件数据
     */
    private void initData() {
        affixdatas = CleanCacheUtil.getAffixdataListByOrder(this);
        // hidePromptLayout calls isEmpty on affixdatas, so the list must be non-null when it is
        // loaded here.
        hidePromptLayout();
        mAdapter = new CheckOfficeAdapter(this, mListView);
        mAdapter.setDataList(affixdatas);
        mListView.setAdapter(mAdapter);
    }

    /**
     * 底部删除提示、删除文件确认dialog
     *
     * @param str     通过判断 str 区别展示 dialog
     * @param tishStr 提示内容
     */
    private void showDialog(String str, String tishStr) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog alert = builder.create();
        alert.setMessage(tishStr);
        if (str.equals("删除")) {
            alert.setButton(DialogInterface.BUTTON_POSITIVE, "删除", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    alert.dismiss();
                    deleteFile();
                }
            });
            alert.setButton(DialogInterface.BUTTON_NEUTRAL, "取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    alert.dismiss();
                }
            });
        } else if (str.equals("确定")) {
            // Unlike the cleanup screen, the "确定" button here only closes the dialog. Freed space
            // is reported when the activity is destroyed.
            alert.setButton(DialogInterface.BUTTON_NEUTRAL, "确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    alert.dismiss();
                }
            });
        }
        alert.show();
    }

    /**
     * 根据全选框状态全选或取消全选
     */
    private void isAllSelected() {
        if (mAdapter != null && mAdapter.mIsSelected != null) {
            // The checkbox has already toggled when its click arrives, so an unchecked state means
            // the user just cleared select-all.
            if (!mAllSelectCb.isChecked()) {
                // 全部取消选中
                for (int i = 0; i < mAdapter.mIsSelected.size(); i++) {
                    mAdapter.mIsSelected.set(i, false);
                }
                // 清空已选文件大小
                mAdapter.delFileSize();
                isPromptTvHide();
            } else {
                long cleanSize = 0;
                for (int i = 0; i < mAdapter.mIsSelected.size(); i++) {
                    // 数组状态全部为true
                    mAdapter.mIsSelected.set(i, true);
                    // 记录所有AffixSize大小
                    cleanSize = cleanSize + Long.parseLong(affixdatas.get(i).getSize());
                }
                // 记录多条数据的大小总和
                mAdapter.addFileSize(cleanSize);
                isPromptTvShow(cleanSize);
            }
            // 前台界面刷新
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (mDeleteLl == v) {
            // 删除
            if (isDeleteOnClick) {
                long secondTime = System.currentTimeMillis();
                // Delete clicks are accepted only when something is selected and more than 1000 ms
                // after the last accepted delete click.
                if (secondTime - firstTime > 1000) {
                    firstTime = secondTime;
                    showDialog("删除", U.getString(R.string.checkoffice_deletefile));
                }
            }
        } else if (mAllSelectCb == v) {
            // 全选
            if (affixdatas != null && affixdatas.size() > 0) {
                isAllSelected();
            } else {
                // With no attachments, select-all is turned back off so the box never shows as
                // checked over an empty list.
                mAllSelectCb.setChecked(false);
            }
        }
    }

    /**
     * 接收点击事件的通知，改变主界面的ui
     *
     * @param checkOfficeEvent
     */
    public void onEventMainThread(CheckOfficeEvent checkOfficeEvent) {
        L.d("接收到数据：" + Formatter.formatFileSize(this, checkOfficeEvent.getCleanSize()));
        if (checkOfficeEvent.getId() == 0) {
            long size = checkOfficeEvent.getCleanSize();
            mAllSelectCb.setChecked(checkOfficeEvent.getIsAllSelected());
            // A zero size means nothing is selected, so the prompt is hidden and delete is
            // disabled. The all-selected checkbox is synced to the event either way.
            if (size > 0) {
                isPromptTvShow(size);
            } else {
                isPromptTvHide();
            }
        } else if (1 == checkOfficeEvent.getId()) {
            int postion = checkOfficeEvent.getPostion();
            Affix affixdata = affixdatas.get(postion);
            Intent intent = new Intent(this, SettingCleanFileDetailedActivity.class);
            intent.putExtra("unid", affixdata.getFileunid());
            intent.putExtra("position", checkOfficeEvent.getPostion());
            startActivity(intent);
        } else if (2 == checkOfficeEvent.getId()
                && mAdapter != null && mAdapter.mIsSelected != null && mAdapter.mIsSelected.size() > 0
                && affixdatas != null && affixdatas.size() > 0) {
            // The row at the event's position has already been deleted elsewhere, so only the list
            // and the running total are updated here.
            affixdatas.remove(checkOfficeEvent.getPostion());
            mAdapter.setDataList(affixdatas);
            mAdapter.delFileSize();
            mAdapter.notifyDataSetChanged();
            hidePromptLayout();
            // The bytes are added to the total reported on destroy, the same as for a bulk
            // deletion.
            mTotalFileSize = mTotalFileSize + checkOfficeEvent.getCleanSize();
        }
    }

    /**
     * 删除选中的附件
     */
    private void deleteFile() {
        if (mAdapter != null && mAdapter.mIsSelected != null) {
            new AsyncTask<Void, Integer, Void>() {
                protected void onPreExecute() {
                    super.onPreExecute();
                    mDeleting = true;
                    showDeleteDialog();
                }

                protected Void doInBackground(Void... params) {
                    // The flag list is captured once, so the loop keeps its reference even after
                    // onDestroy sets the adapter's field to null.
                    final List<Boolean> selected = mAdapter.mIsSelected;
                    for (int i = 0; i < selected.size(); i++) {
                        if (selected.get(i)) {
                            publishProgress(i);
                            Affix bean = affixdatas.get(i);
                            // Each selected attachment's size is added before the file is deleted,
                            // so the total counts every item the loop processed.
                            mTotalFileSize = mTotalFileSize + Long.parseLong(bean.getSize());
                            CleanCacheUtil.deleteData(SettingCleanCheckOfficeActivity.this, bean);
                        }
                    }
                    return null;
                }

                protected void onProgressUpdate(Integer... values) {
                    int vlaue = values[0];
                    mProgressBar.setProgress(vlaue);
                    if (num == 1) {
                        num++;
                        mDeletingDotTv.setText(".");
                    } else if (num == 2) {
                        num++;
                        mDeletingDotTv.setText("..");
                    } else if (num == 3) {
                        num = 1;
                        mDeletingDotTv.setText("...");
                    }
                }

                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    mDeleting = false;
                    // After destruction, onDestroy skipped the post because mDeleting was true, so
                    // the event is sent here instead. The method then returns without touching any
                    // views.
                    if (mDestroyed) {
                        if (mTotalFileSize > 0) {
                            EventBus.getDefault().post(new CleanCacheEvent(mTotalFileSize));
                        }
                        return;
                    }

                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    refreshAdapter();
                }
            }.execute();
        }
    }

    /**
     * 显示正在删除文件的dialog
     */
    private void showDeleteDialog() {
        mDialog = new Dialog(this, R.style.MyDialogStyleBottom2);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setContentView(R.layout.alert_deleteloading_layout);
        mDeleteingTv = (TextView) mDialog.findViewById(R.id.clean_delteing_tv);
        mDeletingDotTv = (TextView) mDialog.findViewById(R.id.clean_delteingdot_tv);
        mProressTv = (TextView) mDialog.findViewById(R.id.clean_proress_tv);
        mProgressBar = (ProgressBar) mDialog.findViewById(R.id.clean_progress_horizontal);
        mDialog.show();
        // The maximum is the count of all attachments, not only the selected ones, because the
        // published progress values are row indices.
        mProgressBar.setMax(affixdatas.size());
        mProgressBar.setProgress(1);
    }

    /**
     * 底部删除提示显示
     */
    private void isPromptTvShow(long size) {
        // The formatted size is kept so refreshAdapter can show it in the success message after
        // the deletion.
        mCleanFileSize = Formatter.formatFileSize(this, size);
        mPromptTv.setVisibility(View.VISIBLE);
        mPromptTv.setText("可释放空间 ：" + mCleanFileSize);
        mDeleteTv.setTextColor(getResources().getColor(R.color.checkoffice_selected));
        isDeleteOnClick = true;
    }

    /**
     * 隐藏底部删除提示
     */
    private void isPromptTvHide() {
        hidePromptLayout();
        mPromptTv.setVisibility(View.GONE);
        mDeleteTv.setTextColor(getResources().getColor(R.color.checkoffice_on_selected));
        // Delete clicks are ignored until isPromptTvShow enables them again.
        isDeleteOnClick = false;
        mCleanFileSize = "";
    }

    /**
     * 无附件数据时隐藏底部布局
     */
    private void hidePromptLayout() {
        // The bottom bar is only ever hidden here, never shown again, once the list is empty.
        if (affixdatas.isEmpty()) {
            mCheckOfficeRl.setVisibility(View.GONE);
        }
    }

    private void refreshAdapter() {
        if (affixdatas != null) {
            affixdatas.clear();
        }
        // The list is reloaded from storage so the rows match what the deletion left behind.
        affixdatas = CleanCacheUtil.getAffixdataListByOrder(this);
        // The message must be built before isPromptTvHide clears mCleanFileSize, or it would show
        // an empty size.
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
        mDeleteLl.setOnClickListener(this);
        mAllSelectCb.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAdapter != null && mAdapter.mIsSelected != null) {
            // The flag list is dropped, so later selection logic here skips its work.
            mAdapter.mIsSelected = null;
        }
        mDestroyed = true;
        // 通知清理页面已释放的总大小
        if (!mDeleting && mTotalFileSize > 0) {
            EventBus.getDefault().post(new CleanCacheEvent(mTotalFileSize));
        }
        EventBus.getDefault().unregister(this);
    }
}
