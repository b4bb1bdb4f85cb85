/*
 * Turns each incoming chat message event into sound, vibration and one status-bar notification,
 * once a chain of filters has let the message through. afterInject prepares a main-looper handler
 * and subscribes to the event bus. onEvent then checks read state, configuration flags, quiet
 * hours, per-jid disturb settings and the token jid before it vibrates, rings and builds the title
 * and text for showNotification. A playable flag, shared by onEvent and the handler, throttles
 * alerts: firing an alert clears it, and it is set again two seconds later.
 */
package com.lannonix.unicorn.bean;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.storage.interfaces.RyConfiguration;
import com.lannonix.unicorn.tools.VersionUtils;
import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;
import com.lannonix.unicorn.xmpp.interfaces.RyMessage;
import com.lannonix.unicorn.xmpp.interfaces.RyMessageManager;

import java.util.Calendar;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.SystemService;

@EBean(scope = EBean.Scope.Singleton)
public class NotificationCenter extends BaseBean {

    @SystemService
    AlarmManager alarmManager;

    @SystemService
    NotificationManager notificationManager;

    @SystemService
    Vibrator vibrator;

    @Bean
    SettingBean settingBean;

    @Bean
    SessionBean sessionBean;

    @Bean
    ApplicationBean mApplicationBean;

    @Inject
    RyJidProperty property;

    @Inject
    RyConfiguration configuration;

    @Inject
    ImageLoader imageLoader;

    /**
     * Every notification uses this one id, taken from the package name hash in afterInject, so
     * each showNotification replaces the previous notification and clearNotification removes it.
     */
    private int notificationId;

    /**
     * Milliseconds after an alert before playable is set back to true. Messages that pass the
     * filters inside this window get no sound, vibration or notification update.
     */
    private static final int TIME_INTERVAL = 2000;

    private boolean playable = true;

    private Handler handler;

    private String tokenJid;

    @AfterInject
    @Override
    protected void afterInject() {
        super.afterInject();
        notificationId = context.getPackageName().hashCode();
        // Bound to the main looper, so the 0x123 message that re-enables alerts is handled on the
        // main thread; any other message code is ignored.
        handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0x123)
                    playable = true;
            }
        };
        eventBus.register(this);
    }

    public void release() {
        eventBus.unregister(this);
    }

    @TargetApi(11)
    public void vibrate() {
        // hasVibrator exists only from API 11, so older devices vibrate for one second without
        // checking.
        if (!VersionUtils.hasHoneycomb() || vibrator.hasVibrator()) {
            vibrator.vibrate(1000);
        }
    }

    /**
     * 获取头像
     */
    @TargetApi(11)
    private Bitmap getNotificationLargerIcon(String jid) {
        int height = 0;
        int width = 0;
        // API 11 and later read the platform's large-icon dimensions, and older versions read the
        // app's own resources. Only the width is passed on as the avatar size.
        if (VersionUtils.hasHoneycomb()) {
            height = (int)context.getResources().getDimension(android.R.dimen.notification_large_icon_height);
            width = (int)context.getResources().getDimension(android.R.dimen.notification_large_icon_width);
        } else {
            height = (int)context.getResources().getDimension(R.dimen.notification_large_icon_height);
            width = (int)context.getResources().getDimension(R.dimen.notification_large_icon_width);
        }

        return mApplicationBean.getHeadImageBitmap(jid, width);
    }

    public void showNotification(String jid, String title, String text, RyMessage.Type messageType) {
        Bitmap bitmap = null;
        Intent notifyIntent = null;
        // headline, normal and notice messages get the app logo and a notice intent. Every other
        // type opens the chat and falls back to the sender's avatar below.
        switch (messageType) {
            case headline:
            case normal:
            case notice:
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_oa_logo);
                notifyIntent = RooyeeIntentBuilder.buildNotice2(context, jid);
                break;
            default:
                notifyIntent = RooyeeIntentBuilder.buildChat(context, jid);
                break;
        }

        if (bitmap == null) {
            bitmap = getNotificationLargerIcon(jid);
        }

        if (notifyIntent != null) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_status_push).setLargeIcon(bitmap)
                .setContentTitle(title).setContentText(text).setAutoCancel(true).setWhen(System.currentTimeMillis()).setTicker(text);

            // FLAG_UPDATE_CURRENT makes a matching existing pending intent take this intent's
            // extras instead of keeping the old ones.
            PendingIntent notifyPendingIntent = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(notifyPendingIntent);
            notificationManager.notify(notificationId, builder.build());
        }
    }

    public void playNotification() {
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // The ringtone plays only when sys_sound_on is set. Any exception from lookup or
            // playback is caught and printed, so onEvent still goes on to show the notification.
            boolean stateSoundOn = configuration.getBoolean("sys_sound_on");

            if (stateSoundOn) {
                Ringtone r = RingtoneManager.getRingtone(context, notification);
                r.play();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearNotification() {
        notificationManager.cancel(notificationId);
    }

    public void clearAllNotification() {
        notificationManager.cancelAll();
    }

    public String getTokenJid() {
        return tokenJid;
    }

    public void setTokenJid(String tokenJid) {
        this.tokenJid = tokenJid;
    }

    public void onEvent(RyMessageManager.RyEventMessageReceived event) {
        // Dropped while a previous alert's two-second window is open, and also for messages
        // already marked read.
        if (!playable || event.getMessage().isRead()) {
            return;
        }

        RyJidProperty.Type jidType = property.getType(event.getJid());

        if (!configuration.getBoolean("user_new_message_remind")) {
            // 不提醒新消息
            return;
        }

        // Quiet hours cover hour values 22, 23 and 0 through 8. With sys_night_disturb on, a
        // message at 08:59 is silent and one at 09:00 alerts.
        boolean stateNightDisturbOn = configuration.getBoolean("sys_night_disturb");
        if (stateNightDisturbOn) {
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            if (hour >= 22 || hour <= 8) {
                return;
            }
        }

        // Discussion chats and group chats each have their own off switch, checked against the
        // type looked up for the event jid.
        if ((jidType == RyJidProperty.Type.discuss && configuration.getBoolean("user_discussion_message_off"))
            || (jidType == RyJidProperty.Type.groupchat && configuration.getBoolean("user_group_message_off"))) {
            // 不提醒新讨论组群组
            return;
        }

        if (settingBean.isDisturb(event.getJid())) {
            // 不提醒新消息
            return;
        }

        if (XMPPUtils.sameJid(event.getJid(), getTokenJid(), false)) {
            return;
        }

        // Cleared only after every filter has passed, so ignored messages never open the throttle
        // window; the delayed handler message at the end reopens it.
        playable = false;
        boolean stateVibrateOn = configuration.getBoolean("sys_vibrate_on");
        if (stateVibrateOn) {
            vibrate();
        }

        playNotification();

        RyMessage message = event.getMessage();
        RyMessage.Type type = message.getType();
        String title = null;
        // SessionBean may not have counted this message yet, so its session is counted here once.
        int sessionCount = 1;
        // Example: sessions A, B and C all have unread messages and the event is from B. A and C
        // add one each, giving 3 and the unread-count title. If only B had unread messages, the
        // count stays 1 and the title is B's nickname.
        for (SessionBean.Session session : sessionBean.getSessions()) {
            if (session.getUnReadCount() > 0 && !XMPPUtils.sameJid(session.getJid(), event.getJid(), false)) {
                sessionCount++;
            }
        }
        if (sessionCount > 1) {
            title = String.format(context.getString(R.string.you_got_unread_message), sessionCount);
        } else {
            title = property.getNickName(event.getJid());
        }
        String text = null;

        // With sys_show_content_notification on, the text is nickname:body, using the resource
        // part as the sender for group and discussion chats. Otherwise a fixed new-message string
        // hides the content.
        if (configuration.getBoolean("sys_show_content_notification")) {
            if (property.getType(event.getJid()) == RyJidProperty.Type.groupchat || property.getType(event.getJid()) == RyJidProperty.Type.discuss) {
                // 群组显示发送者
                text = String.format("%s:%s", property.getNickName(event.getResource()), event.getMessage().getBody());
            } else {
                // 单聊显示联系人昵称
                text = String.format("%s:%s", property.getNickName(event.getJid()), event.getMessage().getBody());
            }
        } else {
            text = context.getString(R.string.msg_get_new_msg);
        }

        showNotification(event.getJid(), title, text, type);

        handler.sendEmptyMessageDelayed(0x123, TIME_INTERVAL);
    }
}
