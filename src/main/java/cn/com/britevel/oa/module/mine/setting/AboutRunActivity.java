/*
 * Shows the About screen: the installed version, a QR code for the app download page, links to the
 * function and version introductions, and a throttled manual update check. The check runs through
 * ApkUpdateUtils, whose listener posts a SetTextEvent on the default EventBus. The activity
 * receives that event back in onEventMainThread, because it registers itself in onCreate and
 * unregisters in onDestroy. A FinishSettingEvent on the same bus closes the screen.
 */
package cn.com.britevel.oa.module.mine.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.BaseApplication;
import cn.com.britevel.oa.base.ui.BaseActivity;
import cn.com.britevel.oa.module.mine.setting.event.FinishSettingEvent;
import cn.com.britevel.oa.module.mine.setting.event.SetTextEvent;
import cn.com.britevel.oa.old_main.SettingDestroyEvent;
import cn.com.britevel.oa.utils.ApkUpdateUtils;
import cn.com.britevel.oa.utils.MangoC;
import cn.com.britevel.oa.utils.U;
import cn.com.britevel.oa.utils.Utils;
import cn.com.britevel.oa.view.HeaderBar;
import cn.com.britevel.oa.view.XAlertDialog;

import de.greenrobot.event.EventBus;

/**
 * 关于Activity
 */

public class AboutRunActivity extends BaseActivity implements View.OnClickListener ,HeaderBar.HeaderBackListener ,DialogInterface.OnClickListener {

    // 版本检测
    private static final String VERSOIN_REQUEST_URL = "https://app.company.example/MDM_SERVICE/appInfoDetail/getAppInfo";
    private TextView mCurrent_version_tv, mUpdate_tv, mNew_version_tv;
    private RelativeLayout mUpdate_ll;
    private String mLocalVersion;
    private TextView mClick_update_tv;

    private ImageView mRunwork_qrcode;

    private String url;
    private AlertDialog downAlert;
    private TextView mTvFunction;
    private TextView mTvVersion;
    /**
     * Time in ms of the last update check that was let through; starting at 0 means the first tap
     * always passes the 5000 ms gate in onClick.
     */
    private long firstTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        EventBus.getDefault().register(this);
        initViews();
        initData();
    }

    private void initViews() {
        HeaderBar headerBar = new HeaderBar(this, "关于润工作");
        headerBar.addHeaderBackListener(this);

        mCurrent_version_tv = (TextView) findViewById(R.id.current_version_tv);
        mUpdate_ll = (RelativeLayout) findViewById(R.id.update_ll);
        mUpdate_tv = (TextView) findViewById(R.id.update_tv);

        mNew_version_tv = (TextView) findViewById(R.id.new_version_tv);
        mClick_update_tv = (TextView) findViewById(R.id.click_update_tv);
        mRunwork_qrcode = (ImageView) findViewById(R.id.iv_runwork_qrcode);
        mTvFunction = (TextView) findViewById(R.id.tv_aboutrun_func_introduce);
        mTvVersion = (TextView)findViewById(R.id.tv_aboutrun_version_introduce);
        mTvFunction.setOnClickListener(this);
        mTvVersion.setOnClickListener(this);
        mClick_update_tv.setClickable(true);
        mClick_update_tv.setOnClickListener(this);
    }

    private void initData() {

        mLocalVersion = U.getLocaleVersionName(this);
        String temp = "版本： V"+mLocalVersion;
        // When MangoC.isPrtEnvironment is false, a second line with a UI component timestamp is
        // appended below the version.
        if(!MangoC.isPrtEnvironment){
            temp += "\nUI组件更新时间：2017-01-12 21:00:53.791";
        }
        mCurrent_version_tv.setText(temp);

        //生成二维码
        String appDownloadUrl = "https://app.company.example/appstore/toScan.do?appID="+ getPackageName();
        // BaseApplication.ENVIRONMENT equal to 2 switches the QR code to the other app store host,
        // and any other value keeps the default one; the package name is the appID either way.
        if(2==BaseApplication.ENVIRONMENT){
            appDownloadUrl = "https://appstore.company.example/appstore/toScan.do?appID="+ getPackageName();
        }
        Bitmap qrCode = Utils.QRCodeUtils.createQRCode(appDownloadUrl);
        mRunwork_qrcode.setImageBitmap(qrCode);

    }

    public void checkUpdate(View v) {
        // The same EMAP version check as the welcome screen; its result goes to onEventMainThread.
        final ApkUpdateUtils apkUpdateUtils = new ApkUpdateUtils();
        apkUpdateUtils.cheakVersion(this, new ApkUpdateUtils.UpdateListener() {
            @Override
            public void onCheckUpdate(boolean hasUpdate) {
                // hasUpdate picks the event id that onEventMainThread checks. The event also
                // carries the local version and the new version read from apkUpdateUtils.
                EventBus.getDefault().post(new SetTextEvent(hasUpdate ? SetTextEvent.ABOUT_ACTIVITY_HAS_NEW : SetTextEvent.ABOUT_ACTIVITY,
                        mLocalVersion, apkUpdateUtils.newVersion));
            }
        });
    }

    /**
     * 事件接收
     *
     * @param event
     */
    public void onEventMainThread(SetTextEvent event) {
        // The two ids are checked separately. ABOUT_ACTIVITY_HAS_NEW fills in the new version and
        // rewrites the current version line, which drops any extra line initData appended.
        // ABOUT_ACTIVITY shows the update_version string instead.
        if (event.getId().equals(SetTextEvent.ABOUT_ACTIVITY_HAS_NEW)) {
            mNew_version_tv.setText("v" + event.getNewVersion());
            mCurrent_version_tv.setText("版本： V" + event.getLocalVersion());
        }

        if (event.getId().equals(SetTextEvent.ABOUT_ACTIVITY)) {
            mNew_version_tv.setText(U.getString(R.string.update_version));
        }
    }

    public void onEventMainThread(FinishSettingEvent event) {
        finish();
    }

    /**
     * 释放alertDialog
     */
    @Override
    public void finish() {
        // Dismissing a still-showing dialog before super.finish() keeps it from outliving the
        // activity's window.
        if(downAlert != null &&downAlert.isShowing()) {
            downAlert.dismiss();
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {

        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void launchActivity(Class clazz) {
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
    }

    /**
     * 点击检测
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // The switch opens the introduction screens and passes param1 to the function screen. The
        // update text is matched afterwards by reference, so a tap on it first falls through the
        // default case.
        switch (v.getId()) {
            case R.id.tv_aboutrun_func_introduce:
                Intent intent1 = new Intent(this, FunctionIntroduceActivity.class);
                intent1.putExtra("param1", "aboutrunactivity");
                startActivity(intent1);
                break;
            case R.id.tv_aboutrun_version_introduce:
                launchActivity(VersionIntroduceActivity.class);
                break;
            default:
                break;
        }
        if(mClick_update_tv == v) {
            // Without a network an error dialog is shown and no check starts. firstTime stays
            // unchanged, so the next tap after reconnecting is not throttled.
            if(!U.isNetworkAvailable(this)){
                XAlertDialog.Create.showOkDialog(this, "出错了", "网络有问题，版本检测失败").show();
            } else {
                long secondTime = System.currentTimeMillis();
                // Taps within 5000 ms of the last accepted one are dropped silently: with
                // firstTime at 10000, a tap at 13000 does nothing, and one at 16000 shows the
                // toast and runs checkUpdate.
                if (secondTime - firstTime > 5000) {
                    firstTime = secondTime;// 更新firstTime
                    Toast.makeText(this, "正在检测更新", Toast.LENGTH_SHORT).show();
                    checkUpdate(v);
                }
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    @Override
    public void onHeaderBackButton(View v) {
        // animFinish closes this screen, and SettingDestroyEvent is then posted for any subscriber
        // on the default bus.
        animFinish();
        EventBus.getDefault().post(new SettingDestroyEvent());
    }
}
