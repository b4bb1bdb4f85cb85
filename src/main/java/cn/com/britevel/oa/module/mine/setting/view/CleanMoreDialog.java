/*
 * Shows a cache-cleaning choice dialog with three actions: clean by a fixed day offset, clean all,
 * and cancel. The constructor computes mSize once through CleanCacheUtil.addCache. The day-offset
 * action opens a follow-up alert chosen by mSize, either a delete confirmation or a plain "好"
 * notice. Confirming runs delCache, which loads every Affix row from the user database, deletes
 * the qualifying ones on an AsyncTask behind a progress dialog, and then shows the notice. The
 * notice's button posts a CleanCacheEvent carrying mSize, while the clean-all action only posts a
 * CLEANCACHE_CLEANALL event and leaves this dialog open.
 */
package cn.com.britevel.oa.module.mine.setting.view;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.db.databases.userdata.Affix;
import cn.com.britevel.oa.db.dbManager.DBManager;
import cn.com.britevel.oa.module.mine.setting.event.CleanCacheEvent;
import cn.com.britevel.oa.module.mine.setting.utils.CleanCacheUtil;
import cn.com.britevel.oa.utils.U;
import cn.com.britevel.oa.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.xutils.ex.DbException;

public class CleanMoreDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private View mView;
    private TextView mCleanAll, mCleanCancel, mCleanThreeMonth;
    /**
     * Holds the value CleanCacheUtil.addCache returned for day; it picks the follow-up alert in
     * onClick and is the payload of the posted CleanCacheEvent, and it is reset to 0 by dismiss.
     */
    private long mSize = 0;
    private Dialog mDialog;
    /**
     * Filled by delCache and read by the AsyncTask callbacks, so it must stay unchanged while a
     * deletion task is running.
     */
    private List<Affix> mList;
    private TextView mDeleteingTv, mDeletingDotTv, mProressTv;
    private ProgressBar mProgressBar;
    /**
     * Cycles 1, 2, 3 to animate the dots in the progress dialog; as a field it keeps its phase
     * across deletion runs.
     */
    private int num = 1;
    /**
     * The single offset used both when computing mSize and when deciding which rows delCache
     * removes, so the prompt and the deletion use the same window.
     */
    private int day = -90;

    public CleanMoreDialog(Context context, int style) {
        super(context, style);
        mContext = context;
        mView = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.pop_window_clean_more, null);
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(mView);
        // initData runs before findViews, so mSize is already set when the first click can arrive.
        initData();
        findViews();
    }

    /**
     * Runs only from the constructor, so mSize is computed once per instance.
     */
    private void initData() {
        mSize = CleanCacheUtil.addCache(mContext, day);
    }

    /**
     * The type string picks the layout mode: "删除" shows the cancel/confirm pair and "确定" shows the
     * single "好" button; any other value shows the alert with no buttons wired and no size set.
     */
    private void showDialog(String type, String content) {
        final Dialog alert = new Dialog(mContext,
                R.style.MyDialogStyleNoBg);
        alert.setCanceledOnTouchOutside(false);
        alert.setCancelable(false);
        alert.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        View view = View.inflate(mContext,
                R.layout.data_clean_empty_style_dialog, null);
        TextView title = (TextView) view
                .findViewById(R.id.tv_data_clean_empty_dialog_title);
        LinearLayout content1 = (LinearLayout) view
                .findViewById(R.id.ll_data_clean_empty_dialog_content);
        TextView button = (TextView) view
                .findViewById(R.id.tv_data_clean_empty_dialog_button);
        TextView cancle = (TextView) view
                .findViewById(R.id.tv_data_clean_empty_dialog_cancle_button);
        TextView confirm = (TextView) view
                .findViewById(R.id.tv_data_clean_empty_dialog_confirm_button);
        alert.setContentView(view);
        alert.show();
        // These attributes are changed per mode below and written back to the window at the end of
        // the method.
        WindowManager.LayoutParams attributes = alert.getWindow()
                .getAttributes();
        if (type.equals("删除")) {
            content1.setVisibility(View.VISIBLE);
            button.setVisibility(View.GONE);
            title.setText(content);
            cancle.setText("取消");
            cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                    // Cancelling closes both the alert and this dialog, so no cleaning happens.
                    dismiss();
                }
            });
            confirm.setText("删除");
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                    // The confirmation alert is already closed here; if delCache finds no rows, no
                    // further dialog appears and this dialog stays open.
                    delCache(day);
                }
            });
            attributes.width = Utils.UIUtils.getResources()
                    .getDimensionPixelSize(R.dimen.x600);
        } else if (type.equals("确定")) {
            content1.setVisibility(View.GONE);
            button.setVisibility(View.VISIBLE);
            title.setText(content);
            button.setText("好");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                    // The event must be posted before dismiss(), because dismiss() sets mSize to
                    // 0; when mSize is 0 or less, as in the nothing-to-remove notice, no event is
                    // posted.
                    if (mSize > 0) {
                        EventBus.getDefault().post(new CleanCacheEvent(mSize));
                    }
                    dismiss();
                }
            });
            attributes.width = Utils.UIUtils.getResources()
                    .getDimensionPixelSize(R.dimen.x500);
            attributes.height = Utils.UIUtils.getResources().getDimensionPixelOffset(R.dimen.x200);
        }
        alert.getWindow().setAttributes(attributes);
    }

    /**
     * Builds a non-cancellable progress dialog and caches its views in fields, so the AsyncTask
     * callbacks can update them; onPreExecute must call this before touching mProgressBar.
     */
    private void showDeleteDialog() {
        mDialog = new Dialog(mContext, R.style.MyDialogStyleBottom2);
        mDialog.setCancelable(false);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setContentView(R.layout.alert_deleteloading_layout);
        mDeleteingTv = (TextView) mDialog.findViewById(R.id.clean_delteing_tv);
        mDeletingDotTv = (TextView) mDialog.findViewById(R.id.clean_delteingdot_tv);
        mProressTv = (TextView) mDialog.findViewById(R.id.clean_proress_tv);
        mProgressBar = (ProgressBar) mDialog.findViewById(R.id.clean_progress_horizontal);
        mDialog.show();
    }

    /**
     * 删除缓存
     *
     * @param day
     */
    private void delCache(final int day) {
        // If the query throws, the exception is only printed and mList keeps its earlier value,
        // which is null on the first run.
        try {
            mList = DBManager.newInstance().getUserDB().selector(Affix.class).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        // A null or empty list starts no task, so no progress dialog or completion notice is
        // shown.
        if (mList != null && !mList.isEmpty()) {
            new AsyncTask<Void, Integer, Void>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showDeleteDialog();
                    // The bar's maximum is the row count; the loop then publishes each index
                    // before handling that row, so with 5 rows the published values are 0 through
                    // 4.
                    mProgressBar.setMax(mList.size());
                    mProgressBar.setProgress(1);
                }

                @Override
                protected Void doInBackground(Void... params) {
                    for (int i = 0; i < mList.size(); i++) {
                        publishProgress(new Integer[]{i});
                        Affix bean = mList.get(i);
                        String time = bean.getTimestamp();
                        if (!TextUtils.isEmpty(time)) {
                            // Rows with an empty or null timestamp are skipped; the others must
                            // hold a decimal long, which U.compareTime checks against day to
                            // decide whether CleanCacheUtil.deleteData removes the row.
                            boolean isDel = U.compareTime(Long.valueOf(time), day);
                            if (isDel) {
                                CleanCacheUtil.deleteData(mContext, bean);
                            }
                        }
                    }
                    return null;
                }

                @Override
                protected void onProgressUpdate(Integer... values) {
                    // Each update also advances the dot text through ".", "..", "..." and back to
                    // ".", one step per published index.
                    int value = values[0];
                    mProgressBar.setProgress(value);
                    if (num == 1) {
                        num = num + 1;
                        mDeletingDotTv.setText(".");
                    } else if (num == 2) {
                        num = num + 1;
                        mDeletingDotTv.setText("..");
                    } else if (num == 3) {
                        num = 1;
                        mDeletingDotTv.setText("...");
                    }
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // The progress dialog is closed only if it is still showing, and then the "确定"
                    // notice reports completion.
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    showDialog("确定", U.getString(R.string.remove));
                }
            }.execute();
        }
    }

    @Override
    public void onClick(View v) {
        // Debounces clicks: firstTime starts at 0 so the first click passes; after an accepted
        // click at 5000 ms, a click at 5800 ms is ignored and one at 6001 ms is accepted.
        long secondTime = System.currentTimeMillis();
        if (secondTime - firstTime > 1000) {
            firstTime = secondTime;

            switch (v.getId()) {
                // With mSize 0 or less, only the notice is shown; otherwise the user must confirm
                // before delCache runs.
                case R.id.tv_pop_clean_three_month:
                    if (mSize <= 0) {
                        showDialog("确定", U.getString(R.string.clean_no_remove));
                    } else {
                        showDialog("删除", U.getString(R.string.clean_remove_prompt));
                    }

                    break;
                case R.id.tv_pop_clean_all:
                    // Cleaning everything is left to whoever handles this event; this dialog posts
                    // it and stays open.
                    EventBus.getDefault().post(new CleanCacheEvent(false, 0, CleanCacheEvent.CLEANCACHE_CLEANALL));
                    break;
                case R.id.tv_clean_data_cancel:
                    dismiss();
            }
        }
    }

    /**
     * Time of the last accepted click in milliseconds, read and updated only by onClick.
     */
    private long firstTime;

    private void findViews() {
        mCleanAll = (TextView) mView.findViewById(R.id.tv_pop_clean_all);
        mCleanCancel = (TextView) mView.findViewById(R.id.tv_clean_data_cancel);
        mCleanThreeMonth = (TextView) mView.findViewById(R.id.tv_pop_clean_three_month);
        mCleanAll.setOnClickListener(this);
        mCleanCancel.setOnClickListener(this);
        mCleanThreeMonth.setOnClickListener(this);

        // Emulates an outside tap: an ACTION_UP whose y lies above the top of pop_ll_main
        // dismisses the dialog.
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = mView.findViewById(R.id.pop_ll_main).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Every touch on the root view is consumed, including those below pop_ll_main that
                // do not dismiss.
                return true;
            }
        });
    }

    /**
     * Because initData runs only in the constructor, showing this same instance again after
     * dismiss leaves mSize at 0, so the day-offset action then shows the nothing-to-remove notice.
     */
    @Override
    public void dismiss() {
        mSize = 0;
        super.dismiss();
    }
}
