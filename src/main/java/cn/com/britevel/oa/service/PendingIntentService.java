/*
 * Started service that brings the app to the front when its start intent carries a non-empty
 * launch-source string. onStartCommand reads that string from a bundle extra and scans the running
 * tasks for one whose base activity is MainActivity. It then does one of three things: nothing
 * when the most recent task is already the app's, bring MainActivity forward when the app's task
 * sits behind others, or launch the app fresh when no such task exists. Notifications are cleared
 * before either jump.
 */
package cn.com.britevel.oa.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.com.britevel.oa.MainActivity;
import cn.com.britevel.oa.utils.U;
import cn.com.britevel.oa.utils.Utils;

import java.util.List;

/**
 * 根据传入的启动参数唤起本应用。
 */
public class PendingIntentService extends Service {
    /**
     * Reset at the start of each command, because the service instance and this field outlive a
     * single start.
     */
    private boolean isContainAPP = false;
    private ActivityManager.RunningTaskInfo myInfo;

    public PendingIntentService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Utils.L.d("service", "onBind...");
        // Returning null means clients cannot bind; the service is only driven through start
        // commands.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        isContainAPP = false;
        Utils.L.d("service", "onStartCommand...");
        String params = "";
        // The intent or the bundle may be missing. In that case params stays empty, and the jump
        // below is skipped.
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("initParams");
            if (bundle != null) {
                params = bundle.getString("startAPPFromWhere");//启动来源参数
                Utils.L.d("service", "收到参数：" + params);
            } else {
                Utils.L.d("service", "bundle为空");
            }
        } else {
            Utils.L.d("service", "Intent为空");
        }

        //打印当前运行的任务栈
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Lists at most 100 tasks with the most recent first, so index 0 used below is the
        // foreground task.
        List<ActivityManager.RunningTaskInfo> runningTasks = manager.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo mRunningTask : runningTasks) {
            Utils.L.d("service", "底部界面：" + mRunningTask.baseActivity.getClassName() + "顶部界面：" + mRunningTask.topActivity.getClassName());
            if (mRunningTask.baseActivity.getClassName().equals(MainActivity.class.getName())) {
                isContainAPP = true;
                myInfo = mRunningTask;
            }
        }
        //进行跳转
        if (!TextUtils.isEmpty(params)) {
            U.cancelAllNotification(PendingIntentService.this);
            //先判断应用是否已经开启，如果已经开启则跳转
            if (isContainAPP) {
                //判断当前栈顶应用是否是本应用
                if (runningTasks.get(0).baseActivity.getClassName().equals(MainActivity.class.getName())) {
                    //当前应用在栈顶，不处理
                    Utils.L.d("service", "当前栈顶应用是本应用");
                } else {
                    //当前应用不在栈顶，跳转
                    Utils.L.d("service", "不在栈顶，跳转");
                    Intent mChainIntent = new Intent(this, MainActivity.class);
                    // CLEAR_TOP with SINGLE_TOP reuses the existing MainActivity and drops
                    // activities above it instead of creating a second copy. NEW_TASK is required
                    // to start an activity from a service context.
                    mChainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(mChainIntent);
                }
            } else {
                Utils.L.d("service", "应用没有开启，启动");
                // Uses the launcher intent of this package when no task has MainActivity as its
                // base.
                Intent mIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mIntent);
            }
        }
        // Returns the base Service's default restart mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Utils.L.d("service", "onDestroy...");
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        Utils.L.d("service", "onCreate...");
        super.onCreate();
    }
}
