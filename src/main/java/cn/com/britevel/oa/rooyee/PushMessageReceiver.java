/*
 * Handles push broadcasts whose action is the fixed prefix joined to the app's package name. A
 * payload whose raw text contains silence triggers a business-data sync with no visible notice.
 * Any other payload is parsed as JSON, and its message field is shown as a system notification.
 */
package cn.com.britevel.oa.rooyee;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cn.com.britevel.oa.plug.syncdata.SyncDataHelper;
import cn.com.britevel.oa.utils.L;
import cn.com.britevel.oa.utils.MangoU;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageReceiver extends BroadcastReceiver {
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        L.d("msg", "收到推送");
        // The action is built per package, so for package a.b this receiver acts only on the
        // action ending in MESSAGE.a.b and ignores all others.
        String ACTION_SYS = "com.velnevik.intent.action.mpc2.MESSAGE." + context.getPackageName();
        if (intent.getAction().equals(ACTION_SYS)) {//收到单播消息
            String message = intent.getStringExtra("content");
            // This is a substring test on the whole raw content, so the word silence anywhere in
            // the payload, even inside a message text, selects the silent path.
            if (!message.contains("silence")) {
                L.d("PushMessage", "明文推送");
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    String content = jsonObject.getString("message");
                    // A missing message or badge field throws JSONException, which is caught
                    // below, so no notification is sent for that push.
                    int badge = jsonObject.getInt("badge");

                    // A message field that is present but empty falls back to the default
                    // to-do/to-read text.
                    if (TextUtils.isEmpty(content)) {
                        content = "您有新的待办/待阅";
                    }
                    MangoU.sendNotification(context, content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                L.d("PushMessage", "静默推送");
                SyncDataHelper.newInstance(context).syncBusinessData();
            }
            L.d("PushMessage","接收到推送信息：" + message);
        }
    }
}
