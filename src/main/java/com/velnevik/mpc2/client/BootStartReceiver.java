package com.velnevik.mpc2.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

public class BootStartReceiver extends BroadcastReceiver
{

    /**
     * 延迟一分钟后启动推送服务
     */
    @Override
    public void onReceive(final Context context, Intent intent)
    {
        // The Handler uses the looper of the thread running onReceive, and the service starts
        // after 60000 ms, one minute.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(context, "推送服务已启动", Toast.LENGTH_SHORT).show();
                MessagePushManager.startMpc2Service(context);
            }
        }, 60000);
    }

}
