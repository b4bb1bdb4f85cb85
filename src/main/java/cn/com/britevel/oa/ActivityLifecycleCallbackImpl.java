/*
 * Counts started activities to tell when the whole app leaves the foreground, then asks for the
 * gesture password on the next start. onActivityStopped marks the app as in background once the
 * count reaches zero, unless the task's top activity is a registered exempt screen.
 * onActivityStarted clears the mark and opens PinLoginActivity in GESTURE_RESTORE mode, but only
 * if the started activity takes part and the signed-in user has the gesture enabled. All state
 * lives in the single instance registered by init.
 */
package cn.com.britevel.oa;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.List;

import cn.com.britevel.oa.module.login.PinLoginActivity;
import cn.com.britevel.oa.module.login.UserInfoBean;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.MangoC;
import cn.com.britevel.oa.utils.MangoU;
import cn.com.britevel.oa.utils.UserInfoUtils;

/**
 * 应用前后台切换监听：从后台回到应用时，已设置手势密码的用户需先验证手势（GESTURE_RESTORE）。
 * 由本应用启动、位于本任务栈顶的外部页面（MangoU.registerLifeCycleExceptActivity，如相机）不算进入后台。
 */
public class ActivityLifecycleCallbackImpl implements Application.ActivityLifecycleCallbacks {
    /**
     * Activities between onStart and onStop; 0 means none is visible.
     */
    private int startedCount;
    private boolean inBackground;

    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbackImpl());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        // The mark is cleared even when no lock is shown. So a return through a login page, or
        // with the gesture off, does not prompt on a later start.
        if (inBackground) {
            inBackground = false;
            if (isInLifeCycle(activity) && needGestureLock()) {
                Intent intent = new Intent(activity, PinLoginActivity.class);
                intent.putExtra(PinLoginActivity.GESTURE_TYPE, PinLoginActivity.GESTURE_RESTORE);
                activity.startActivity(intent);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        // A configuration change such as rotation stops and restarts the activity, so it is not
        // taken as leaving. A count that drops below 0 is reset to 0 here.
        if (startedCount <= 0 && !activity.isChangingConfigurations()) {
            startedCount = 0;
            // Checks the task's top activity at the moment the last activity stops. If that is an
            // exempt screen the app launched, the app does not count as in background.
            inBackground = !MangoU.getAllLifeCycleExceptActivities().contains(topActivityName(activity));
        }
    }

    /** 本应用的页面（登录相关页除外）及登记过的外部库页面参与手势验证 */
    private boolean isInLifeCycle(Activity activity) {
        String name = activity.getClass().getName();
        // Login pages, PinLoginActivity among them, are excluded, so the lock is never raised over
        // the login flow itself.
        if (name.startsWith("cn.com.britevel.oa.module.login.")) {
            return false;
        }
        return name.startsWith("cn.com.britevel.oa.")
                || MangoU.getAllLifeCycleActivities().contains(activity.getClass().getSimpleName());
    }

    private boolean needGestureLock() {
        // No lock when the bypass flag is set or nobody is signed in (empty user name).
        if (MangoC.is_ignore_pass || TextUtils.isEmpty(C.USER_NAME)) {
            return false;
        }
        UserInfoBean user = UserInfoUtils.getCurrentUserInfoBean();
        return user != null && user.getGestureFlag() == UserInfoBean.GESTURE_FLAG_USE;
    }

    /**
     * Reads the top activity of the most recent task. Any missing piece gives null, which the
     * caller then looks up in the exempt list.
     */
    private String topActivityName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am == null ? null : am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return null;
        }
        return tasks.get(0).topActivity.getClassName();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
