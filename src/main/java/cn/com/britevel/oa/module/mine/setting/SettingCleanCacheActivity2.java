/*
 * Shows how device storage splits between this app, other apps and free space as a pie chart, and
 * deletes a list of attachments with a progress dialog. On create, a background task sums the
 * sizes under the app's files directory, advancing the chart's progress per file, then hands three
 * slices to the chart. Deletion runs in another background task whose success dialog posts a
 * CleanCacheEvent with the freed bytes. This activity is itself registered on EventBus, so it
 * receives that event in onEventMainThread and rebuilds the slices. The same event can also come
 * from other screens.
 */
package cn.com.britevel.oa.module.mine.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.ui.BaseActivity;
import cn.com.britevel.oa.db.databases.userdata.Affix;
import cn.com.britevel.oa.module.mine.setting.event.CleanCacheEvent;
import cn.com.britevel.oa.module.mine.setting.utils.CleanCacheUtil;
import cn.com.britevel.oa.utils.U;
import cn.com.britevel.oa.utils.Utils;
import cn.com.britevel.oa.view.HeaderBar;
import cn.com.britevel.oa.view.PieChartView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 设置界面-数据清理界面
 * 包含饼状图--Canvas
 */
public class SettingCleanCacheActivity2 extends BaseActivity implements View.OnClickListener {

    /**
     * 用来判断点击时间关系
     */
    private long firstTime;

    /**
     * 删除进度中省略点动画的计数
     */
    private int num = 1;

    /**
     * 进度条使用
     */
    private TextView mDeleteingTv, mDeletingDotTv, mProressTv;

    private Dialog mDialog;

    private ProgressBar mProgressBar;

    /**
     * 一键清理所选择删除文件的 List
     */
    private List<Affix> affixdataList;

    /**
     * 饼状图使用的集合
     */
    private List<PieChartView.CakeViewValue> cakeViewValues = new ArrayList<PieChartView.CakeViewValue>();

    /**
     * 初始化加载提示 Dialog
     */
    private AlertDialog alert;

    /**
     * 判断是否在初始化数据时创建 计算文件大小的 dialog
     */
    private Boolean isInitLoading = true;

    /**
     * 清理文件总和
     */
    private long cleanSize = 0;

    /**
     * 自定义饼状图
     */
    private PieChartView mCleanPiecharView;

    /**
     * 检查办公存储空间
     */
    private LinearLayout mCleanCheckOfficeLi;

    /**
     * 一键清理
     */
    private LinearLayout mCleanOnKeyCleanLi;

    /**
     * 整个手机存储总量
     */
    private long totalSize;

    /**
     * 本应用占用的空间
     */
    private long oaSize;

    /**
     * 可用空间
     */
    private long availSize;

    /**
     * getFilesDir() 下的文件列表
     */
    private List<File> mFileList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_clean2);
        new HeaderBar(this, "数据清理");
        // findViews must run before initData, because the loading task reads mCleanPiecharView in
        // onPreExecute.
        findViews();
        initData();
        EventBus.getDefault().register(this);
    }

    /**
     * 能获取到的存储空间数据
     * 1.OA空间大小
     * 2.其他已使用空间大小
     * 3.可用空间大小
     * 4.总空间大小
     */
    private void initData() {
        // 获取应用文件目录下的文件
        mFileList = Utils.FileUtils.getAutoFileSize(getFilesDir().getAbsolutePath());

        // When the directory yields a null or empty list, no task runs and the chart never
        // receives slice data.
        if (mFileList != null && mFileList.size() > 0) {
            new AsyncTask<Void, Float, Void>() {
                protected void onPreExecute() {
                    super.onPreExecute();
                    // The maximum is the file count, and doInBackground publishes the one-based
                    // count of measured files. With 3 files the chart gets 1, 2 and 3 against a max of 3.
                    mCleanPiecharView.setMax(mFileList.size());
                    mCleanPiecharView.invalidate();
                }

                protected Void doInBackground(Void... params) {
                    try {
                        // The sum starts at 1 rather than 0, so the app slice is one byte larger
                        // than the measured files.
                        oaSize = 1;
                        for (int i = 0; i < mFileList.size(); i++) {
                            oaSize = oaSize + Utils.FileUtils.getAutoFileOrFilesSize2(mFileList.get(i).getAbsolutePath());
                            publishProgress((float) ((i + 1) * 1.0));
                            // The 5 ms pause per file lets each progress step show on the chart
                            // before the next file is measured.
                            Thread.sleep(5);
                        }
                        // 总空间大小
                        totalSize = Utils.SystemUtils.getTotalSize(SettingCleanCacheActivity2.this);
                        // 可用空间大小
                        availSize = Utils.SystemUtils.getAvailSize(SettingCleanCacheActivity2.this);
                        cakeViewValues.add(mCleanPiecharView.new CakeViewValue(getResources().getString(R.string.app_name), oaSize));
                        // The other-apps slice is whatever is neither this app nor free. With
                        // total 32 GB, app 1 GB and free 10 GB, it is 21 GB.
                        cakeViewValues.add(mCleanPiecharView.new CakeViewValue("其他应用", totalSize - oaSize - availSize));
                        cakeViewValues.add(mCleanPiecharView.new CakeViewValue("可用空间", availSize));
                    } catch (Exception e) {
                        // An exception here is only printed, so cakeViewValues can reach the chart
                        // with fewer than three slices.
                        e.printStackTrace();
                    }
                    return null;
                }

                protected void onProgressUpdate(Float... values) {
                    super.onProgressUpdate(values);
                    mCleanPiecharView.setProgress(values[0]);
                }

                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // The flag is cleared before isInitLoading() runs, so that call takes its
                    // dismiss branch and closes any loading prompt still showing.
                    isInitLoading = false;
                    isInitLoading();
                    mCleanPiecharView.setData(cakeViewValues);
                }
            }.execute();
        }
    }

    /**
     * 检查办公存储空间提示,一键清理 dialog
     *
     * @param str     通过判断 str 区别展示 dialog
     * @param tishStr 提示内容
     */
    private void showDialog(String str, String tishStr) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog alert = builder.create();
        alert.setMessage(tishStr);
        // The str argument picks the buttons. "删除" asks for confirmation before deleting, "确定"
        // reports the result, and any other value gives a dialog with only the message.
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
            alert.setButton(DialogInterface.BUTTON_NEUTRAL, "确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    alert.dismiss();
                    // 发送通知改变主界面UI
                    if (cleanSize > 0) {
                        // This instance is a subscriber, so the post also reaches its own
                        // onEventMainThread. cleanSize is then zeroed so a later deletion reports
                        // only its own bytes.
                        EventBus.getDefault().post(new CleanCacheEvent(cleanSize));
                        cleanSize = 0;
                    }
                }
            });
        }
        alert.show();
    }

    /**
     * 初始化数据时弹出提示
     */
    private Boolean isInitLoading() {
        // The prompt is kept in the field alert, not the local one in showDialog, so it can be
        // dismissed later from outside its own button.
        if (isInitLoading == false && alert != null && alert.isShowing()) {
            alert.dismiss();
        } else if (isInitLoading) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            alert = builder.create();
            alert.setMessage(U.getString(R.string.clean_init_loading));
            alert.setButton(DialogInterface.BUTTON_NEUTRAL, "确认", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    alert.dismiss();
                }
            });
            alert.show();
        }
        return isInitLoading;
    }

    @Override
    public void onClick(View v) {
        // 防止在指定时间内重复点击
        long secondTime = System.currentTimeMillis();
        // firstTime only moves forward when more than 1000 ms have passed since the last accepted
        // click, so quicker repeats are not counted as new clicks.
        if (secondTime - firstTime > 1000) {
            firstTime = secondTime;
        }
    }

    /**
     * 接收清理完成的通知，更新饼图数据
     *
     * @param cleanCacheEvent
     */
    public void onEventMainThread(CleanCacheEvent cleanCacheEvent) {
        // The freed bytes come off the app slice. If more is reported than the slice held, it is
        // reset to 10 MiB (10485760 bytes) so the slice stays positive.
        oaSize = oaSize - cleanCacheEvent.getCleanSize();
        if (oaSize < 0) {
            oaSize = 1024 * 1024 * 10;
        }
        // The list is cleared first so the chart always gets exactly three slices. availSize is
        // re-read, so the bytes removed from the app slice move into 可用空间.
        availSize = Utils.SystemUtils.getAvailSize(SettingCleanCacheActivity2.this);
        cakeViewValues.clear();
        cakeViewValues.add(mCleanPiecharView.new CakeViewValue(getResources().getString(R.string.app_name), oaSize));
        cakeViewValues.add(mCleanPiecharView.new CakeViewValue("其他应用", totalSize - oaSize - availSize));
        cakeViewValues.add(mCleanPiecharView.new CakeViewValue("可用空间", availSize));
        mCleanPiecharView.setData(cakeViewValues);
    }

    private void findViews() {
        mCleanCheckOfficeLi = (LinearLayout) findViewById(R.id.clean_check_office);
        mCleanOnKeyCleanLi = (LinearLayout) findViewById(R.id.clean_onkey_clean);
        mCleanPiecharView = (PieChartView) findViewById(R.id.clean_piecharview);
        mCleanCheckOfficeLi.setOnClickListener(this);
        mCleanOnKeyCleanLi.setOnClickListener(this);
    }

    /**
     * 删除一键清理列表中的附件
     */
    private void deleteFile() {
        // affixdataList must be non-null here, and an empty list starts no task and shows no
        // dialog.
        if (!affixdataList.isEmpty()) {
            new AsyncTask<Void, Integer, Void>() {
                protected void onPreExecute() {
                    super.onPreExecute();
                    showDeleteDialog();
                }

                protected Void doInBackground(Void... params) {
                    for (int i = 0; i < affixdataList.size(); i++) {
                        // Progress is the zero-based index published before each deletion, so the
                        // bar trails by one item until the next update.
                        publishProgress(i);
                        Affix bean = affixdataList.get(i);
                        // getSize() must hold a decimal byte count, because Long.parseLong rejects
                        // anything else.
                        cleanSize = cleanSize + Long.parseLong(bean.getSize());
                        CleanCacheUtil.deleteData(SettingCleanCacheActivity2.this, bean);
                    }
                    return null;
                }

                protected void onProgressUpdate(Integer... values) {
                    int vlaue = values[0];
                    mProgressBar.setProgress(vlaue);
                    // num cycles 1→2→3→1, so the dots shown go ".", "..", "..." and repeat, one
                    // step per deleted item.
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
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    // The total is formatted before the "确定" dialog resets cleanSize, so the
                    // message and the posted event both use the full sum.
                    showDialog("确定", "已成功清理" + Formatter.formatFileSize(SettingCleanCacheActivity2.this, cleanSize) + "的空间");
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
        // The child views are looked up only after setContentView, because until then the dialog
        // has no layout to search.
        mDeleteingTv = (TextView) mDialog.findViewById(R.id.clean_delteing_tv);
        mDeletingDotTv = (TextView) mDialog.findViewById(R.id.clean_delteingdot_tv);
        mProressTv = (TextView) mDialog.findViewById(R.id.clean_proress_tv);
        mProgressBar = (ProgressBar) mDialog.findViewById(R.id.clean_progress_horizontal);
        mDialog.show();
        // The maximum is the full list size, matching the indices published by deleteFile.
        mProgressBar.setMax(affixdataList.size());
        mProgressBar.setProgress(1);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops EventBus from delivering events to this destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
