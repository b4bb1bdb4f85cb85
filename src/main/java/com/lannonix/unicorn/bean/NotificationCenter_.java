/*
 * Builds the single NotificationCenter_ on first request, bound to the application context. init_
 * fills in the vibrator, notification and alarm services and the setting, application and session
 * bean singletons. It sets context and calls afterInject last, because afterInject reads the
 * package name and main looper from context and subscribes to the event bus.
 */
package com.lannonix.unicorn.bean;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Vibrator;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NotificationCenter_
    extends NotificationCenter
{
    private Context context_;
    private static NotificationCenter_ instance_;

    private NotificationCenter_(Context context) {
        context_ = context;
    }

    public static NotificationCenter_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new NotificationCenter_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        vibrator = ((Vibrator) context_.getSystemService(Context.VIBRATOR_SERVICE));
        notificationManager = ((NotificationManager) context_.getSystemService(Context.NOTIFICATION_SERVICE));
        alarmManager = ((AlarmManager) context_.getSystemService(Context.ALARM_SERVICE));
        // Each dependency comes from its own getInstance_, so all callers share the same
        // SettingBean_, ApplicationBean_ and SessionBean_ instances.
        settingBean = SettingBean_.getInstance_(context_);
        mApplicationBean = ApplicationBean_.getInstance_(context_);
        sessionBean = SessionBean_.getInstance_(context_);
        context = context_;
        afterInject();
    }

}
