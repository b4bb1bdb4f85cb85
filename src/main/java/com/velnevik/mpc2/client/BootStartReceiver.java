/*
 * Defers starting the push service: any broadcast except its own delayed action sets a one-shot
 * alarm that sends this receiver again, and that second delivery shows a toast and starts the
 * service.
 */
package com.velnevik.mpc2.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.os.SystemClock;
import android.widget.Toast;

public class BootStartReceiver extends BroadcastReceiver
{
    private static final String ACTION_DELAYED_START = "com.velnevik.mpc2.client.action.DELAYED_START";

    /**
     * 延迟一分钟后启动推送服务
     */
    @Override
    public void onReceive(final Context context, Intent intent)
    {
        if (ACTION_DELAYED_START.equals(intent.getAction()))
        {
            Toast.makeText(context, "推送服务已启动", Toast.LENGTH_SHORT).show();
            MessagePushManager.startMpc2Service(context);
            return;
        }
        // An alarm delivers this receiver again after 60000 ms, one minute, and the service
        // starts then.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent delayed = new Intent(context, BootStartReceiver.class);
        delayed.setAction(ACTION_DELAYED_START);
        // Request code 0 and the same action give a matching PendingIntent each time, so a
        // repeated broadcast replaces the pending alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, delayed,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 60000, pendingIntent);
    }

}
