/*
 * Measures how much of the app's cached data can be cleared, shows it next to device storage
 * usage, and deletes cached attachment files on request. onCreate registers this activity on
 * EventBus and starts a background task that computes the sizes; clicks are ignored until that
 * task finishes. The one-key button opens a bottom dialog, and CleanCacheEvent messages arriving
 * on the main thread either start the delete-all flow or refresh the sizes. Deletion runs in a
 * second background task with a progress dialog, then a result dialog posts the freed byte count
 * back on the bus. cleanAllCache must fill affixdataList before deleteFile reads it.
 */
package cn.com.britevel.oa.module.mine.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.ui.BaseActivity;
import cn.com.britevel.oa.db.databases.userdata.Affix;
import cn.com.britevel.oa.module.mine.setting.event.CleanCacheEvent;
import cn.com.britevel.oa.module.mine.setting.utils.CleanCacheUtil;
import cn.com.britevel.oa.module.mine.setting.view.CleanMoreDialog;
import cn.com.britevel.oa.utils.U;
import cn.com.britevel.oa.utils.Utils;
import cn.com.britevel.oa.view.HeaderBar;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 清理缓存
 */
public class DataCleanActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both of these views are found in the popup layout held by mPopView, not in the activity
     * layout.
     */
    private TextView mCleanThreeMonthAgoData;
    private TextView mCleanAllCacheData;
    private TextView mTvRunworkCacheSize;//可清理的大小
    private TextView mTvRunworkUsedSize;//已经使用的大小
    private TextView mTvRunworksurplusSize;//剩余大小
    LinearLayout mllRunworDataCleanBottomContainer;
    TextView    mTvDatacleanCheckStorage;
    TextView    mTvDatacleanOnekeyClean;
    private TextView       mDeleteingTv;
    private TextView       mDeletingDotTv;
    private TextView       mProressTv;
    private ProgressBar    mProgressBar;
    private View           mPopView;
    private PopupWindow    mPopupWindow;
    private Dialog         mDialog;
    /**
     * Files listed under the app's internal files directory; their sizes, plus the separate clean
     * cache, make up oaSize.
     */
    private List<File>     mFileList;
    /**
     * Attachment records loaded by cleanAllCache; deleteFile, the progress bar maximum and the
     * delete loop all read this list, so it must be set first.
     */
    private List<Affix>    affixdataList;
    private CleanMoreDialog mCleanMoreDialog;
    /**
     * Position in the one-to-three dot animation of the delete dialog; it is not reset between
     * runs, so a new run continues the cycle.
     */
    private int num = 1;
    private List<File> mUnTodoFiels;//未处理的缓存文件路径
    private long totalSize; //手机总内存
    private long availSize;//剩余可用内存
    private long oaSize;//oa缓存的大小
    private long oaClearableSize;//可选择清除的缓存大小
    /**
     * True until the size task's onPostExecute runs; while true, clicks only show the loading
     * alert.
     */
    private Boolean isInitLoading = true;
    /**
     * Loading alert created by isInitLoading(); it is kept so it can be dismissed once the sizes
     * are ready.
     */
    private AlertDialog alert;
    private long cleanSize = 0;//清理的总的文件大小
    /**
     * Time of the last accepted click, used to drop clicks that come within one second; it starts
     * at 0, so the first click always passes.
     */
    private long firstTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dataclean);
        // Registration lets onEventMainThread receive CleanCacheEvent; onDestroy pairs it with
        // unregister.
        EventBus.getDefault().register(this);
        initView();
        initData();
        // Listeners are attached last because initView must have found the views first.
        initEvent();
    }

    /**
     * 初始化View
     */
    private void initView() {
        new HeaderBar(this, "数据清理");
        // Inflated once here and reused by every showPopwindow call.
        mPopView = View.inflate(this, R.layout.pop_window_onkey_clean, null);
        mTvRunworkCacheSize = (TextView) findViewById(R.id.tv_dataclean_runwork_cache_size);
        mTvRunworkUsedSize = (TextView) findViewById(R.id.tv_dataclean_runwork_used_size);
        mTvRunworksurplusSize = (TextView) findViewById(R.id.tv_dataclean_runwork_surplus_size);
        mCleanThreeMonthAgoData = (TextView) mPopView.findViewById(R.id.tv_dataclean_three_month_ago_cache_pop);
        mCleanAllCacheData = (TextView) mPopView.findViewById(R.id.tv_dataclean_all_cache_pop);
        mllRunworDataCleanBottomContainer = (LinearLayout) findViewById(R.id.ll_bottom_button);
        mTvDatacleanCheckStorage = (TextView) this.findViewById(R.id.tv_dataclean_check_storage);
        mTvDatacleanOnekeyClean = (TextView) this.findViewById(R.id.tv_dataclean_onekey_clean);
    }

    /**
     * 异步 初始化数据 显示
     */
    private void initData() {
        // Built from the ordered attachment list; cleanableCacheSize later replaces it with the
        // list from getAffixdataList.
        mUnTodoFiels = new ArrayList<>();
        List<Affix> affixdataListByOrder = CleanCacheUtil.getAffixdataListByOrder(this);
        for (Affix affix : affixdataListByOrder) {
            mUnTodoFiels.add(new File(affix.getFilepath()));
        }


        mFileList = Utils.FileUtils.getAutoFileSize(getFilesDir().getAbsolutePath());

        //获取oa的缓存大小
        new AsyncTask<Void, Long, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // If any size lookup throws, the trace is printed and publishProgress is skipped,
                // but onPostExecute still runs and shows whatever field values were reached.
                try {
                    oaSize = 1;
                    if (null != mFileList && mFileList.size() > 0) {
                        for (int i = 0; i < mFileList.size(); i++) {
                            oaSize += Utils.FileUtils.getAutoFileOrFilesSize2(mFileList.get(i).getAbsolutePath());
                        }
                    }
                    oaSize += Utils.FileUtils.getCleanCacheSize();
                    // Refreshes oaClearableSize, totalSize and availSize here on the worker
                    // thread, so initViewData can show them without more disk work.
                    cleanableCacheSize();
                    publishProgress(totalSize, oaSize, availSize, oaClearableSize);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Long... values) {
                super.onProgressUpdate(values);
                // Restores the large dark style once the sizes are known; the text itself is set
                // later by initViewData in onPostExecute.
                mTvRunworkCacheSize.setTextColor(Color.parseColor("#333333"));
                mTvRunworkCacheSize.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.x100));
                mTvRunworkUsedSize.setTextColor(Color.parseColor("#333333"));
                mTvRunworkUsedSize.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.x100));
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Shows small gray placeholder text and hides the free-space line until the sizes
                // are known.
                mTvRunworkCacheSize.setTextColor(Color.parseColor("#999999"));
                mTvRunworkCacheSize.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.x30));
                mTvRunworkUsedSize.setTextColor(Color.parseColor("#999999"));
                mTvRunworkUsedSize.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.x30));
                mTvRunworkCacheSize.setText("正在计算大小...");
                mTvRunworkUsedSize.setText("正在计算大小...");
                mTvRunworksurplusSize.setVisibility(View.GONE);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The flag must be cleared before the call so isInitLoading() dismisses the
                // loading alert instead of creating a new one.
                isInitLoading = false;
                isInitLoading();
                initViewData();
            }
        }.execute();
    }

    private void initViewData() {
        mTvRunworkCacheSize.setText(Formatter.formatFileSize(this, oaClearableSize));
        // Used space is derived as total minus available, e.g. 64 GB total and 20 GB free shows 44
        // GB.
        mTvRunworkUsedSize.setText(Formatter.formatFileSize(this, (totalSize - availSize)));
        mTvRunworksurplusSize.setVisibility(View.VISIBLE);
        mTvRunworksurplusSize.setText("剩余" + Formatter.formatFileSize(this, availSize) + "可用空间");
    }

    /**
     * 事件监听
     */
    private void initEvent() {
        mCleanThreeMonthAgoData.setOnClickListener(this);
        mCleanAllCacheData.setOnClickListener(this);
        mTvDatacleanCheckStorage.setOnClickListener(this);
        mTvDatacleanOnekeyClean.setOnClickListener(this);
    }

    /**
     * 按钮监听
     */
    @Override
    public void onClick(View v) {
        // Example: a click at 5000 ms with firstTime 4500 gives 500, which is not above 1000, so
        // it is dropped and firstTime stays at 4500.
        long secondTime = System.currentTimeMillis();
        if (secondTime - firstTime > 1000) {
            firstTime = secondTime;
        } else {
            //在一秒内禁止执行
            return;
        }
        // Runs after the debounce, so a click during loading still moves firstTime and also pops
        // the loading alert again.
        if (isInitLoading()) { //正在检查oa缓存
            return;
        }
        switch (v.getId()) {
            case R.id.tv_dataclean_check_storage://查看存储空间
                Intent intent = new Intent(this, CheckOfficeStoreSpaceActivity.class);
                startActivity(intent);
                break;

            case R.id.tv_dataclean_onekey_clean://一键清理
                // Moves firstTime back one second, so the next click passes the check as soon as
                // at least 1 ms has elapsed.
                firstTime = System.currentTimeMillis() - 1000;
                // This uses the stored value to choose the branch; the recount below only
                // refreshes the numbers shown beside the dialog.
                if (oaClearableSize > 0) {
                    cleanableCacheSize();
                    initViewData();
                    onekeyCleanDialog();
                } else {
                    showDialog("确定", U.getString(R.string.clean_no_remove));
                }
                break;
        }
    }

    /**
     * 获取可以清理的缓存文件的大小
     */
    private void cleanableCacheSize() {
        // Rebuilds the file list from getAffixdataList, so it reflects records added or removed
        // since the last count.
        mUnTodoFiels = new ArrayList<>();
        List<Affix> affixdataListByOrder = CleanCacheUtil.getAffixdataList(this);
        for (Affix affix : affixdataListByOrder) {
            mUnTodoFiels.add(new File(affix.getFilepath()));
        }
        oaClearableSize = 0;
        if (null != mUnTodoFiels && mUnTodoFiels.size() > 0) {
            for (int i = 0; i < mUnTodoFiels.size(); i++) {
                oaClearableSize += Utils.FileUtils.getAutoFileOrFilesSize2(mUnTodoFiels.get(i).getAbsolutePath());
            }
        }
        // The separate clean cache counts as clearable whether or not any attachment records
        // exist.
        oaClearableSize += Utils.FileUtils.getCleanCacheSize();
        // Storage totals are refreshed together with the clearable size so the three labels match.
        totalSize = Utils.SystemUtils.getTotalSize(this);
        availSize = Utils.SystemUtils.getAvailSize(this);
    }

    /**
     * 清理所有缓存
     */
    private void cleanAllCache() {
        // Stored in the field so deleteFile, after the user confirms, deletes exactly the records
        // counted here.
        affixdataList = CleanCacheUtil.getAffixdataList(this);

        // With no attachment records, a delete prompt still appears if the separate clean cache
        // holds bytes; otherwise an "nothing to remove" notice is shown.
        if (null == affixdataList || affixdataList.isEmpty()) {
            if (Utils.FileUtils.getCleanCacheSize() > 0) {
                showDialog("删除", U.getString(R.string.clean_onkey_cleanfile));
            } else {
                showDialog("确定", U.getString(R.string.clean_no_remove));
            }
        } else {
            showDialog("删除", U.getString(R.string.clean_onkey_cleanfile));
        }
    }

    /**
     * 一键清理dialpog
     */
    private void onekeyCleanDialog() {
        // Shown first so getWindow() has a decor view whose padding and layout params can be
        // changed.
        mCleanMoreDialog = new CleanMoreDialog(this, R.style.MyDialogStyleBottom);
        mCleanMoreDialog.show();
        Window win = mCleanMoreDialog.getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        // Dialog 宽度充满整个屏幕
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        win.setAttributes(lp);
    }

    /**
     * 弹出popwindow
     */
    private void showPopwindow() {
        mPopupWindow = new PopupWindow(this);
        mPopupWindow.setContentView(mPopView);
        // The popup takes the one-key button's width and a fixed height from resources.
        mPopupWindow.setWidth(mTvDatacleanOnekeyClean.getWidth());
        mPopupWindow.setHeight(getResources().getDimensionPixelOffset(R.dimen.y200));
        int[] location = new int[2];
        // Passing 0 for both specs measures the content unconstrained, so its natural size is
        // known before showing.
        mPopView.measure(0, 0);
        int popupWidth = mPopView.getMeasuredWidth();    //  获取测量后的宽度
        int popupHeight = mPopView.getMeasuredHeight();  //获取测量后的高度
        mTvDatacleanOnekeyClean.getLocationOnScreen(location);
        // 设置好参数之后再show
        mPopupWindow.setFocusable(true);
        // A non-null background is set together with outside-touchable so taps outside the popup
        // can dismiss it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        // Centers the popup above the button: with the button at x=100 and width 400 and a popup
        // 300 wide, x = 100 + 200 - 150 = 150, and y is the button's top minus the popup height.
        mPopupWindow.showAtLocation(mTvDatacleanOnekeyClean, Gravity.NO_GRAVITY, location[0] + mTvDatacleanOnekeyClean.getWidth() / 2 - popupWidth / 2, location[1] - popupHeight);
    }

    /**
     * Exposes the last popup created by showPopwindow; it is null until that method runs.
     */
    public PopupWindow getPopupWindow() {
        return mPopupWindow;
    }

    private void showDialog(String type, String prompt) {
        // type picks the layout: "删除" gives a cancel/delete pair, "确定" gives one acknowledge
        // button; other values get only the shared setup.
        final Dialog alert = new Dialog(DataCleanActivity.this, R.style.MyDialogStyleNoBg);
        alert.setCanceledOnTouchOutside(false);
        alert.setCancelable(false);
        alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View deleteLiftingLayout = View.inflate(DataCleanActivity.this, R.layout.data_clean_empty_style_dialog, null);
        TextView dialpogtitle = (TextView) deleteLiftingLayout.findViewById(R.id.tv_data_clean_empty_dialog_title);
        LinearLayout ll_empty = (LinearLayout) deleteLiftingLayout.findViewById(R.id.ll_data_clean_empty_dialog_content);
        TextView ll_empty_button = (TextView) deleteLiftingLayout.findViewById(R.id.tv_data_clean_empty_dialog_button);
        //删除缓存文件的dialog
        TextView mCancleButton = (TextView) deleteLiftingLayout.findViewById(R.id.tv_data_clean_empty_dialog_cancle_button);
        TextView mConfirmButton = (TextView) deleteLiftingLayout.findViewById(R.id.tv_data_clean_empty_dialog_confirm_button);
        alert.setContentView(deleteLiftingLayout);
        alert.show();
        // Layout params are read after show() so the width and height set below apply to the shown
        // window.
        WindowManager.LayoutParams params = alert.getWindow().getAttributes();
        if (type.equals("删除")) {
            ll_empty.setVisibility(View.VISIBLE);
            ll_empty_button.setVisibility(View.GONE);
            dialpogtitle.setText(prompt);
            mCancleButton.setText("取消");
            mCancleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                    // Cancelling also closes the bottom one-key dialog, ending the whole clean
                    // flow.
                    mCleanMoreDialog.dismiss();
                }
            });
            mConfirmButton.setText("删除");
            mConfirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                    // The prompt closes before deletion starts; deleteFile then shows its own
                    // progress dialog.
                    deleteFile();
                }
            });
            params.width = getResources().getDimensionPixelSize(R.dimen.x600);
        } else if (type.equals("确定")) {
            ll_empty.setVisibility(View.GONE);
            ll_empty_button.setVisibility(View.VISIBLE);
            dialpogtitle.setText(prompt);
            ll_empty_button.setText("好");
            ll_empty_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                    if (null != mCleanMoreDialog) {
                        mCleanMoreDialog.dismiss();
                    }
                    // The freed total is posted and reset only after the user acknowledges; this
                    // activity also receives that event and refreshes its sizes unless the event
                    // id equals CLEANCACHE_CLEANALL.
                    if (cleanSize > 0) {
                        EventBus.getDefault().post(new CleanCacheEvent(cleanSize));
                        cleanSize = 0;
                    }
                }
            });
            params.width = getResources().getDimensionPixelSize(R.dimen.x500);
            params.height = getResources().getDimensionPixelOffset(R.dimen.x200);
        }
        alert.getWindow().setAttributes(params);
        // Final state: the back key can close the dialog, but a touch outside it cannot.
        alert.setCanceledOnTouchOutside(false);
        alert.setCancelable(true);
    }

    /**
     * 初始化加载提示框  false 不显示 true 显示
     */
    private Boolean isInitLoading() {
        // Returns the flag unchanged; while loading, each call builds and shows a fresh alert, and
        // afterwards it only dismisses the stored one.
        if (!isInitLoading && alert != null && alert.isShowing()) {
            alert.dismiss();
        } else if (isInitLoading) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alert = alertBuilder.create();
            alert.setMessage(U.getString(R.string.clean_init_loading));
            alert.setButton(AlertDialog.BUTTON_NEUTRAL, "确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    alert.dismiss();
                }
            });
            alert.show();
        }
        return isInitLoading;
    }

    /**
     * The onEventMainThread name makes greenrobot EventBus deliver these events on the UI thread,
     * so views can be touched directly.
     */
    public void onEventMainThread(CleanCacheEvent cleanCacheEvent) {
        if (cleanCacheEvent.getId() == CleanCacheEvent.CLEANCACHE_CLEANALL) {//清理全部缓存
            cleanAllCache();
        } else {
            // Any other event id triggers a synchronous recount and a label update.
            cleanableCacheSize();
            initViewData();
        }
    }

    /**
     * 异步删除文件
     */
    private void deleteFile() {

        // Same condition that made cleanAllCache offer the delete prompt; if neither holds,
        // nothing runs and no dialog appears.
        if (!affixdataList.isEmpty() || Utils.FileUtils.getCleanCacheSize() > 0) {
            new AsyncTask<Void, Integer, Void>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showDeleteDialog();
                }

                @Override
                protected Void doInBackground(Void... params) {
                    for (int i = 0; i < affixdataList.size(); i++) {
                        // Progress is published before each delete, so the bar shows the index of
                        // the record being removed.
                        publishProgress(i);
                        Affix bean = affixdataList.get(i);
                        // Each record's stored size must be a decimal string, because
                        // Long.parseLong throws otherwise; the recorded size is counted, not a
                        // fresh measurement.
                        cleanSize += Long.parseLong(bean.getSize());
                        CleanCacheUtil.deleteData(DataCleanActivity.this, bean);
                    }
                    // Adds the bytes reported by deleteCleanFiles so the result dialog includes
                    // the separate cache.
                    cleanSize += Utils.FileUtils.deleteCleanFiles();
                    return null;
                }

                @Override
                protected void onProgressUpdate(Integer... values) {
                    int vlaue = values[0];
                    mProgressBar.setProgress(vlaue);
                    // Cycles the dots ".", "..", "..." once per published index, e.g. three
                    // records show one, two, then three dots.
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

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // The progress dialog is closed before the result dialog opens, so the two
                    // never show at once.
                    if (null != mDialog && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    showDialog("确定", "已成功清理" + Formatter.formatFileSize(DataCleanActivity.this, cleanSize) + "的空间");
                }
            }.execute();
        }
    }

    private void showDeleteDialog() {
        // Runs from onPreExecute on the UI thread, before any progress update uses mProgressBar or
        // mDeletingDotTv.
        mDialog = new Dialog(this, R.style.MyDialogStyleBottom2);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setContentView(R.layout.alert_deleteloading_layout);
        mDeleteingTv = (TextView) mDialog.findViewById(R.id.clean_delteing_tv);
        mDeletingDotTv = (TextView) mDialog.findViewById(R.id.clean_delteingdot_tv);
        mProressTv = (TextView) mDialog.findViewById(R.id.clean_proress_tv);
        mProgressBar = (ProgressBar) mDialog.findViewById(R.id.clean_progress_horizontal);
        mDialog.show();
        // The maximum equals the record count; the first progress update resets the bar to 0, and
        // the last one shows count minus one before the dialog closes.
        mProgressBar.setMax(affixdataList.size());
        mProgressBar.setProgress(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the bus would keep delivering events to a destroyed activity and keep a
        // reference to it.
        EventBus.getDefault().unregister(this);
    }
}
