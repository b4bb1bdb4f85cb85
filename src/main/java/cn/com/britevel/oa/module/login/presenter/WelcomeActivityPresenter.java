/*
 * Prepares the app after the welcome screen's update check, then sends the user to a login screen.
 * checkVersionAndLogin drives the sequence. When the update check reports no update, checkBaseData
 * runs on a pooled background thread. It copies the bundled base-data database when the version
 * recorded in shared preferences is missing or differs from the installed version name. Only after
 * that does it post checkHasLogin and reportDeviceInfo to the UI thread, so the copy finishes
 * before the next screen is opened.
 */
package cn.com.britevel.oa.module.login.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;

import cn.com.britevel.oa.module.login.FingerprintAuthenticationActivity;
import cn.com.britevel.oa.module.login.GeneralLoginActivity;
import cn.com.britevel.oa.module.login.PinLoginActivity;
import cn.com.britevel.oa.module.login.UserInfoBean;
import cn.com.britevel.oa.utils.ApkUpdateUtils;
import cn.com.britevel.oa.utils.MangoU;
import cn.com.britevel.oa.utils.ThreadManager;
import cn.com.britevel.oa.utils.UserInfoUtils;
import cn.com.britevel.oa.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import rx.SingleSubscriber;

public class WelcomeActivityPresenter implements WelcomeActivityContract.WelcomePresenter {
    private Context mContext;
    private static final String TAG = "WelcomeActivityPresente";
    private WelcomeActivityContract.WelcomeView mWelcomeView;

    public WelcomeActivityPresenter(WelcomeActivityContract.WelcomeView welcomeView) {
        mWelcomeView = welcomeView;
        // The application context, taken from the view's context, is the one used for package
        // info, preferences-free file paths, assets and database paths below.
        mContext = mWelcomeView.getContext().getApplicationContext();
    }

    @Override
    public void start() {

    }

    public void checkBaseData() {
        // Example: stored "1.2" with installed "1.3" triggers a fresh copy; equal values leave the
        // existing database alone.
        String init_basedata_version = (String) Utils.SharedPreferencesUtils.getParam("INIT_BASEDATA_VERSION", "");
        String versionName = "";
        try {
            // A failed package lookup is swallowed, and the comparison goes ahead with the
            // variable's initial value.
            versionName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (TextUtils.isEmpty(init_basedata_version)) {//初始化basedata库
            initBasedata(versionName);
        } else {
            if (!init_basedata_version.equals(versionName)) {//版本不一致时重新初始化
                initBasedata(versionName);
            }
        }
    }

    /**
     * Routing order for a saved user with a non-empty id: fingerprint if enabled, otherwise
     * gesture if enabled, otherwise the general login screen with the id filled in.
     */
    public void checkHasLogin() {
        Utils.L.d(TAG, "检查登录～");
        final UserInfoBean defaultUser = UserInfoUtils.getDefaultUserInfo();
        if (defaultUser != null && !TextUtils.isEmpty(defaultUser.getUserId())) {
            Utils.L.d("cursor", "默认用户：" + defaultUser.toString());
            // The saved user's id is set globally before any login screen is opened.
            MangoU.setUserId(defaultUser.getUserId());
            //有默认的账号，先判断指纹登录，再判断手势登录，最后再走常规登录
            if (defaultUser.getFingerFlag() == UserInfoBean.FINGER_FLAG_USE) { //指纹登录
               enterNewActivity(FingerprintAuthenticationActivity.class,null);
            } else if (defaultUser.getGestureFlag() == UserInfoBean.GESTURE_FLAG_USE) {//手势登录
                Bundle bundle = new Bundle();
                // Tells the gesture screen to verify an existing gesture.
                bundle.putInt("GESTURE_TYPE", PinLoginActivity.GESTURE_VERIFY);
                enterNewActivity(PinLoginActivity.class,bundle);
            } else {//常规登录
                Bundle mBundle=new Bundle();
                // Passes the saved user id under LOGINUSERNAME so the general login screen can
                // prefill it.
                mBundle.putString("LOGINUSERNAME", defaultUser.getUserId());
                enterNewActivity(GeneralLoginActivity.class,mBundle);
            }
        } else {
            Utils.L.d("cursor", "没有默认用户！");
            // Without a saved user, the general login screen opens with no extras.
            enterNewActivity(GeneralLoginActivity.class,null);
        }
    }

    public void reportDeviceInfo() {
        Utils.L.d(TAG, "上传设备信息");
        // The flag is set to false before the request is sent; here the result is only logged.
        Utils.SharedPreferencesUtils.setParam("has_report_device_info", false);
        MangoU.reportDeviceInfo(mContext).subscribe(new SingleSubscriber<Boolean>() {
            @Override
            public void onSuccess(Boolean value) {
                Utils.L.d(TAG, "设备信息搜集:" + value);
            }

            @Override
            public void onError(Throwable error) {
                Utils.L.d(TAG, "设备信息搜集失败:" + error.getLocalizedMessage());
                error.printStackTrace();
            }
        });
    }
    @Override
    public void checkVersionAndLogin() {
        // The view must itself be an Activity, since it is cast for both the update check and
        // runOnUiThread.
        new ApkUpdateUtils().cheakVersion(((Activity) (mWelcomeView)), new ApkUpdateUtils.UpdateListener() {
            @Override
            public void onCheckUpdate(boolean isUpdate) {
                // When an update is reported, nothing more happens in this presenter.
                if (!isUpdate) {
                    ThreadManager.getShortPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            // Runs off the UI thread because it may copy the whole database file
                            // from assets.
                            checkBaseData();
                            ((Activity) (mWelcomeView)).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Posted back to the UI thread because it opens the next
                                    // activity.
                                    checkHasLogin();
                                    reportDeviceInfo();
                                }
                            });
                        }
                    });

                }
            }
        });

    }

    private void enterNewActivity(Class<? extends Activity> activity, Bundle bundle) {
        mWelcomeView.enterNewActivity(activity, bundle);

    }

    private void initBasedata(String versionName) {
        if (mContext.getDatabasePath("basedata_mango.db").exists()) {
            // Any existing copy is deleted first, so the new file replaces it completely.
            new File(mContext.getDatabasePath("basedata_mango.db").getPath()).delete();
        }
        AssetManager assetManager = mContext.getAssets();
        try {
            InputStream in = assetManager.open("db" + File.separator + "basedata_mango.db");
            // Creates the database directory, which may not exist yet if no database has been
            // opened.
            mContext.getDatabasePath("basedata_mango.db").getParentFile().mkdirs();
            String newFileName = mContext.getDatabasePath("basedata_mango.db").getPath();
            OutputStream out = new FileOutputStream(newFileName);
            // Copies in 1024-byte chunks; for example, a 2500-byte asset is written as 1024, 1024
            // and 452 bytes.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.flush();
            out.close();
            // The version is recorded only after a full copy; an IOException skips this line, so
            // the next checkBaseData copies again.
            Utils.SharedPreferencesUtils.setParam("INIT_BASEDATA_VERSION", versionName);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
