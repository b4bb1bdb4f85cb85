/*
 * Holds the single SystemBean_ instance, built lazily on the first getInstance_ call from the
 * application context. init_ fills each system-service field from that context and links the
 * shared ApplicationBean_ instance. It then sets the inherited context field and calls afterInject
 * last, so all of these fields are already set when afterInject runs.
 */
package com.lannonix.unicorn.bean;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.inputmethod.InputMethodManager;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SystemBean_
        extends SystemBean {

    private static SystemBean_ instance_;
    private Context context_;

    private SystemBean_(Context context) {
        context_ = context;
    }

    public static SystemBean_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is replaced by null while the bean is built, and
            // the previous notifier is restored afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new SystemBean_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        activityManager = ((ActivityManager) context_.getSystemService(Context.ACTIVITY_SERVICE));
        telephonyManager = ((TelephonyManager) context_.getSystemService(Context.TELEPHONY_SERVICE));
        // Unlike the other services, Wi-Fi is fetched through getApplicationContext() on context_.
        wifiManager = ((WifiManager) context_.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
        inputMethodManager = ((InputMethodManager) context_.getSystemService(Context.INPUT_METHOD_SERVICE));
        connectivityManager = ((ConnectivityManager) context_.getSystemService(Context.CONNECTIVITY_SERVICE));
        applicationBean = ApplicationBean_.getInstance_(context_);
        context = context_;
        afterInject();
    }

}
