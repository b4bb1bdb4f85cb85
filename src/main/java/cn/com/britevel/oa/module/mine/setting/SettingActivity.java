/*
 * Settings hub: each row records an operation through OperationModel and opens its sub-screen, and
 * the logout button opens a bottom list dialog. The activity registers with EventBus in onCreate
 * and unregisters in onDestroy, handling DelFinishEvent and FinishSettingEvent in between. Logout
 * runs as a chain: a dialog choice calls MangoU.logout with or without data deletion and posts a
 * DelFinishEvent tagged with this class name. The matching handler then clears cached user data,
 * closes the dialogs and routes to a login or welcome screen. Back paths post SettingDestroyEvent
 * so other screens can react to this one closing.
 */
package cn.com.britevel.oa.module.mine.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.ui.BaseActivity;
import cn.com.britevel.oa.http.model.OperationModel;
import cn.com.britevel.oa.module.login.GeneralLoginActivity;
import cn.com.britevel.oa.module.login.WelcomeActivity;
import cn.com.britevel.oa.module.mine.setting.event.DelFinishEvent;
import cn.com.britevel.oa.module.mine.setting.event.FinishSettingEvent;
import cn.com.britevel.oa.old_main.FinishMainEvent;
import cn.com.britevel.oa.old_main.SettingDestroyEvent;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.EmpUtils;
import cn.com.britevel.oa.utils.L;
import cn.com.britevel.oa.utils.MangoU;
import cn.com.britevel.oa.utils.SharePreferencesUtils;
import cn.com.britevel.oa.utils.U;
import cn.com.britevel.oa.utils.Utils;
import cn.com.britevel.oa.view.HeaderBar;
import cn.com.britevel.oa.view.MineBusinessItem;
import cn.com.britevel.oa.view.imageselected.LogoutAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends BaseActivity implements View.OnClickListener, HeaderBar.HeaderBackListener {

    private MineBusinessItem mAccount;
    private MineBusinessItem mPrivacy;
    private MineBusinessItem mScript;
    private MineBusinessItem mDataclean;
    private MineBusinessItem mMsgNoftifi;
    private MineBusinessItem mAbout;
    private MineBusinessItem mDownloadManager;
    private Button mBtnLogout;
    private String tempUserName;
    private Context appContext;
    private double fileSize;
    private MineBusinessItem mShare;
    private AlertDialog logoutDialog;
    /**
     * Labels in dialog order; each entry's index is the "which" value the dialog listener switches
     * on, so reordering here changes what each row does.
     */
    private List<String> logoutList;
    private ProgressDialog delDataDialog;
    /**
     * Set when a logout choice is taken and cleared only in the DelFinishEvent handler, so dialog
     * taps during a running logout are ignored.
     */
    private boolean isDeleting = false;
    /**
     * Time of the last accepted click, used by onClick to drop rapid repeats.
     */
    private long firstTime = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Registered here so the DelFinishEvent and FinishSettingEvent handlers are in place
        // before any logout can post.
        EventBus.getDefault().register(this);
        findViews();
        logoutList = new ArrayList<String>();
        logoutList.add(U.getString(R.string.logout_deledata));
        logoutList.add(U.getString(R.string.logout_only));
        logoutList.add(U.getString(R.string.logout_cancel));

        appContext = getApplicationContext();
        HeaderBar headerBar = new HeaderBar(this, "设置");
        headerBar.addHeaderBackListener(this);
    }

    private void initData() {
        SharePreferencesUtils.getInstance().getBooleanValue(SettingActivity.this, "SETTING_DOWNLOAD_FLAG" + C.USER_NAME);//从sp中判断下载模式
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void findViews() {
        mAccount = (MineBusinessItem) findViewById(R.id.mbi_setting_account);
        mPrivacy = (MineBusinessItem) findViewById(R.id.mbi_setting_privacy);
        mScript = (MineBusinessItem) findViewById(R.id.mbi_setting_script);
        mDataclean = (MineBusinessItem) findViewById(R.id.mbi_setting_dataclean);
        mMsgNoftifi = (MineBusinessItem) findViewById(R.id.mbi_setting_msgNotifi);
        mAbout = (MineBusinessItem) findViewById(R.id.mbi_setting_about);
        mDownloadManager = (MineBusinessItem) findViewById(R.id.mbi_setting_downmanager);
        mBtnLogout = (Button) findViewById(R.id.btn_setting_logout);
        mAccount.setOnClickListener(this);
        mPrivacy.setOnClickListener(this);
        mScript.setOnClickListener(this);
        mDataclean.setOnClickListener(this);
        mMsgNoftifi.setOnClickListener(this);
        mAbout.setOnClickListener(this);
        mBtnLogout.setOnClickListener(this);
        mDownloadManager.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // A click is handled only if more than 1000 ms passed since the last accepted one:
        // accepted at 5000, ignored at 5600 (firstTime stays 5000), accepted at 6100. The one
        // timestamp covers all rows, so a tap on one row also blocks the others for a second.
        long temp = System.currentTimeMillis();
        if (temp - firstTime > 1000) {
            firstTime = temp;
        } else {
            return;
        }
        // Each case records the operation first, then opens the matching screen or, for logout,
        // the choice dialog.
        switch (v.getId()) {
            case R.id.mbi_setting_account:
                OperationModel.getInstance().operationAccount();
                launchActivity(AccountAndSecurityActivity.class);
                break;
            case R.id.mbi_setting_privacy:
                OperationModel.getInstance().operationUserPrivacy();
                launchActivity(UserPrivacyActivity.class);
                break;
            case R.id.mbi_setting_script:
                OperationModel.getInstance().operationScriptSize();
                launchActivity(ScriptSizeActivity.class);
                break;
            case R.id.mbi_setting_dataclean:
                OperationModel.getInstance().operationDataClean();
                launchActivity(DataCleanActivity.class);
                break;
            case R.id.mbi_setting_downmanager:
                OperationModel.getInstance().operationDownloadManager();
                launchActivity(SettingDownloadManagerActivity.class);
                break;
            case R.id.mbi_setting_msgNotifi:
                OperationModel.getInstance().operationMessageNotifi();
                launchActivity(MessageNotificationActivity.class);
                break;
            case R.id.mbi_setting_about:
                OperationModel.getInstance().operationAboutRun();
                launchActivity(AboutRunActivity.class);
                break;
            case R.id.btn_setting_logout:
                OperationModel.getInstance().operationLogout();
                showLogoutAlert();
                break;

        }
    }

    @Override
    public void onHeaderBackButton(View v) {
        // Same close path as onBackPressed.
        animFinish();
        EventBus.getDefault().post(new SettingDestroyEvent());
    }

    /**
     * 显示退出提示
     */
    private void showLogoutAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        LogoutAdapter logoutAdapter = new LogoutAdapter(this);
        logoutAdapter.setDataList(logoutList);
        builder.setAdapter(logoutAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // While a logout is running every row is ignored, including cancel.
                if (!isDeleting) {
                    switch (which) {
                        case 0://退出并删除
                            isDeleting = true;
                            // true asks MangoU.logout to delete local data, while case 1 passes
                            // false to keep it; both then post the same DelFinishEvent, handled on
                            // the main thread below.
                            MangoU.logout(SettingActivity.this, true);
                            EventBus.getDefault().post(new DelFinishEvent(SettingActivity.class.getName()));
                            break;
                        case 1://退出但保留数据
                            isDeleting = true;
                            MangoU.logout(SettingActivity.this, false);
                            EventBus.getDefault().post(new DelFinishEvent(SettingActivity.class.getName()));
                            break;
                        case 2://取消
                            logoutDialog.dismiss();
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        logoutDialog = builder.create();
        // The dialog cannot be dismissed by touch outside or back, so the cancel row is the only
        // way to close it without logging out.
        logoutDialog.setCanceledOnTouchOutside(false);
        logoutDialog.setCancelable(false);
        logoutDialog.setInverseBackgroundForced(true);
        logoutDialog.setOnCancelListener(null);
        logoutDialog.show();
        // Window styling is applied after show(): padding removed, white background, bottom slide
        // animation, and full width anchored to the bottom.
        Window win = logoutDialog.getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        win.setBackgroundDrawableResource(R.color.white);
        win.setWindowAnimations(R.style.AnimBottom);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        win.setAttributes(lp);
    }

    // 退出finish
    public void onEventMainThread(DelFinishEvent event) {
        // Only events tagged with this class name are handled, so DelFinishEvents posted by other
        // screens pass through.
        if (event.getId().equals(SettingActivity.class.getName())) {
            // 重置EmpUtils中的数据
            EmpUtils.resetData();
            // 清空SharePreference中的用户自定义资料
            SharePreferencesUtils.getInstance().save(Utils.context, "USER_CUSTOM_INFO_MAP" + C.USER_NAME, "");
            isDeleting = false;// logout确定处理完毕后，改变flag值，解除提交锁
            // Either dialog may already be gone or never created, hence the null and isShowing
            // checks.
            if (logoutDialog != null && logoutDialog.isShowing()) {
                logoutDialog.dismiss();
            }
            if (delDataDialog != null && delDataDialog.isShowing()) {
                delDataDialog.dismiss();
            }
            gotoInitActivity();
        }
    }

    /**
     * 跳转引导页
     */
    private void gotoInitActivity() {
        Intent intent;
        // When U.isNetworkAvailable reports true the user goes to GeneralLoginActivity, otherwise
        // to WelcomeActivity.
        if (U.isNetworkAvailable(this)) {
            intent = new Intent(this, GeneralLoginActivity.class);
        } else {
            intent = new Intent(this, WelcomeActivity.class);
        }
        startActivity(intent);
        // 发送关闭MainActivity事件
        EventBus.getDefault().post(new FinishMainEvent());
        L.d("cursor", "注销了当前账户：" + C.USER_NAME);
        // Finishes only after the next screen is started and FinishMainEvent is posted.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling with the base animation plus SettingDestroyEvent;
        // onDestroy posts the event again, so subscribers can receive it more than once per close.
        animFinish();
        EventBus.getDefault().post(new SettingDestroyEvent());
    }

    @Override
    protected void onDestroy() {
        // Dismissed before destruction so the dialog's window does not stay attached to a finished
        // activity.
        if (logoutDialog != null && logoutDialog.isShowing()) {
            logoutDialog.dismiss();
        }
        EventBus.getDefault().post(new SettingDestroyEvent());
        // Unregistered after the final post, and before the super call.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Lets another screen close settings by posting FinishSettingEvent.
     */
    public void onEventMainThread(FinishSettingEvent event) {
        finish();
    }

    /**
     * Starts the given screen with a plain intent that carries no extras.
     */
    private void launchActivity(Class clazz) {
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
    }
}
