/*
 * Splash screen that lets the user into the app only once runtime permissions are granted.
 * onCreate first clears one stored key when the installed version name matches one literal, then
 * requests five permissions through RxPermissions. If all are granted, or the system is below
 * Android 6.0, it caches a device id, creates the presenter and calls checkVersionAndLogin. The
 * view interface lets the presenter open the next screen through enterNewActivity. A refusal shows
 * a dialog whose settings button returns through onActivityResult with request code 101, and that
 * repeats the whole check; allPermissionGranted is shared across all these callbacks.
 */
package cn.com.britevel.oa.module.login;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.module.login.presenter.WelcomeActivityContract;
import cn.com.britevel.oa.module.login.presenter.WelcomeActivityPresenter;
import cn.com.britevel.oa.module.mine.setting.FunctionIntroduceActivity;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.SharePreferencesUtils;
import cn.com.britevel.oa.utils.Utils;
import cn.com.britevel.oa.view.XAlertDialog;

import com.tbruyelle.rxpermissions.Permission;
import com.tbruyelle.rxpermissions.RxPermissions;

import rx.Subscriber;

/**
 * 欢迎页
 */
public class WelcomeActivity extends FragmentActivity implements WelcomeActivityContract.WelcomeView {
    private final static String TAG = "WelcomeActivity";
    private Context mContext;
    private WelcomeActivityContract.WelcomePresenter mPresenter;
    private ImageView rotate;
    private Animation operatingAnim;
    private boolean mStartGuideActivity;
    /**
     * Created in onCreate before checkAllPermissions, which relies on it, and bound to this
     * activity.
     */
    private RxPermissions mRxPermissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_layout);
        mContext = this;
        mRxPermissions = new RxPermissions(this);
        fixBug_1_0_9();//清除1.0.0.73版本保存的userid
        checkAllPermissions();
    }

    /**
     * Sets C.IMEI once per install. The first run reads the device id, uses "000" when it is empty
     * and saves the result under SAVE_IMEI. Every later run reuses the saved value, so a saved
     * "000" is never replaced by a real id.
     */
    private void getIMEI() {
        if (TextUtils.isEmpty(SharePreferencesUtils.getInstance().getStringValue(this, "SAVE_IMEI"))) {
            if (TextUtils.isEmpty(Utils.AppUtils.getDeviceID())) {
                C.IMEI = "000";
            } else {
                C.IMEI = Utils.AppUtils.getDeviceID();
            }
            SharePreferencesUtils.getInstance().save(this, "SAVE_IMEI", C.IMEI);
        } else {
            C.IMEI = SharePreferencesUtils.getInstance().getStringValue(this, "SAVE_IMEI");
        }
    }

    /**
     * Any denied permission in onNext clears this, and only the settings button sets it back to
     * true, so one denial keeps entry blocked until the user takes that path.
     */
    boolean allPermissionGranted = true;//是否所有权限都已经被授予
    private String basePermissions = "android.permission.READ_PHONE_STATE," +
            "android.permission.WRITE_EXTERNAL_STORAGE," +
            "android.permission.READ_EXTERNAL_STORAGE," +
            "android.permission.CAMERA," +
            "android.permission.MOUNT_UNMOUNT_FILESYSTEMS," +
            "android.permission.WRITE_SETTINGS," +
            "android.permission.ACCESS_NETWORK_STATE";

    private void checkAllPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // requestEach emits one Permission per name and completes after the last one, so
            // onCompleted sees the combined outcome of all five requests.
            mRxPermissions.requestEach(
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.ACCESS_NETWORK_STATE
            ).subscribe(new Subscriber<Permission>() {
                // Entry goes ahead only if no onNext call cleared the flag. For example, granting
                // four permissions and denying CAMERA leaves it false and shows the dialog.
                @Override
                public void onCompleted() {
                    //处理请求完成操作
                    if (allPermissionGranted) {
                        getAllPermissionAndGoon();
                    } else {
                        Log.d(TAG, "onCompleted: 权限不全，不给进入");
                        showNoPermissionDialog();
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    throwable.printStackTrace();
                }

                @Override
                public void onNext(Permission permission) {
                    // 接收到权限请求信息，依次判断各权限状态
                    if (permission.granted) {
                        //用户已经同意该权限
                        Log.d(TAG, "call: 权限允许：" + permission.name);
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        // 用户拒绝了该权限，没有选择『不再提醒』
                        Log.d(TAG, "call: 权限拒绝，没点击不再提示：" + permission.name);
                        // Both kinds of denial block entry in the same way; the two branches
                        // differ only in the log text.
                        allPermissionGranted = false;
                    } else {
                        // 用户拒绝了该权限，并且选中『不再询问』
                        Log.d(TAG, "call: 权限拒绝，不再提示：" + permission.name);
                        allPermissionGranted = false;
                    }
                }
            });
        } else {
            //6.0以下系统默认通过
            getAllPermissionAndGoon();
        }
    }

    /**
     * 显示无权限的Dialog
     */
    private void showNoPermissionDialog() {
        XAlertDialog.Create.showOkCancelDialog(mContext, "权限申请", "")
                .setMessage("权限不完整，无法进入应用！")
                .setOkText("设置").setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens this app's system details page. Request code 101 is what onActivityResult
                // matches to run the permission check again.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivityForResult(intent, 101);
                // Reset before leaving for settings so the repeated check starts fresh; otherwise
                // the earlier denial would still block entry after the user grants everything.
                allPermissionGranted = true;
            }
        }).setCancelText("退出应用").setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        }).show();
    }

    /**
     * 获取所有权限之后创建Presenter对象，并给进入
     */
    private void getAllPermissionAndGoon() {
        // Runs before the presenter is created so C.IMEI is already set for whatever the presenter
        // does.
        getIMEI();
        mPresenter = new WelcomeActivityPresenter(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mPresenter.checkVersionAndLogin();
    }

    /**
     * 版本为1.0.0.73时清空CR_EMAP_CONFIG中保存的userid
     */
    private void fixBug_1_0_9() {
        String mVersionName = "";
        try {
            mVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(mVersionName) && TextUtils.equals(mVersionName, "1.0.0.73")) {
            try {
                SharedPreferences sp = getSharedPreferences("CR_EMAP_CONFIG", Context.MODE_PRIVATE);
                // The key is the Base64 form, without line wraps, of the UTF-8 bytes of "userid",
                // and its value becomes an empty string. Any encoding or storage error is only
                // printed.
                sp.edit().putString(Base64.encodeToString("userid".getBytes("UTF-8"), Base64.NO_WRAP), "").apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On the first call after an install or a version change, the class and bundle passed in are
     * ignored and the feature introduction screen opens instead, with a param1 extra. In every
     * case this screen finishes 500 ms after the start request.
     */
    @Override
    public void enterNewActivity(Class<? extends Activity> activity, Bundle bundle) {
        //进入新的activity, 并关闭当前的页面
        if (isStartGuideActivity()) {
            Intent intent = new Intent(this, FunctionIntroduceActivity.class);
            intent.putExtra("param1","welcomeactivity");
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, activity);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            startActivity(intent);
        }
        Utils.UIUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 500);

    }

    @Override
    protected void onDestroy() {
        // Stops any animation still running on the rotate view before teardown.
        if (rotate != null) {
            //清除动画
            rotate.clearAnimation();
        }
        super.onDestroy();
    }

    /**
     * Left empty because the presenter is built directly in getAllPermissionAndGoon; a presenter
     * passed in here is ignored.
     */
    @Override
    public void setPresenter(WelcomeActivityContract.WelcomePresenter presenter) {

    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * 判断应用当前版本是否是新安装或更新的应用
     *
     * @return true：新安装/更新应用    false: 不是新安装/更新应用
     */
    public boolean isStartGuideActivity() {
        // Calling this has a side effect. On a mismatch it saves the current version name, so only
        // the first call after a change returns true. With nothing saved yet, the default value
        // differs from the installed name, so the call saves that name and returns true; a second
        // call finds the two equal and returns false. If anything throws, the result falls back to
        // mStartGuideActivity.
        boolean statrstatus = false;
        try {
            String currentversionname = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            String preversionname = (String) Utils.SharedPreferencesUtils.getParam("currentversionname", "");
            if (!currentversionname.equals(preversionname)) {
                Utils.SharedPreferencesUtils.setParam("currentversionname", currentversionname);
                statrstatus = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            statrstatus = mStartGuideActivity;
        }
        return statrstatus;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the code used when the settings page was opened, so coming back from it always
        // runs the full permission check again, whatever the result code.
        if (requestCode == 101) {
            checkAllPermissions();
        }
    }
}
