/*
 * Logs the "reason" extra of each close-system-dialogs broadcast and ignores intents with any
 * other action.
 */
package cn.com.britevel.oa.utils.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.britevel.oa.utils.L;

/**
 * 监听 Home 键、最近任务键与锁屏（系统关闭系统对话框的广播），记录原因
 */
public class HomeWatcherReceiver extends BroadcastReceiver {
    private static final String TAG = "HomeWatcher";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            // If the extra is absent, the log shows "reason:null".
            L.d(TAG, "reason:" + intent.getStringExtra("reason"));
        }
    }
}
