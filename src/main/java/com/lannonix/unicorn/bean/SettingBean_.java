/*
 * Holds the single SettingBean_ instance, created lazily on the first getInstance_ call from the
 * application context so that it can outlive any activity; init_ copies that context into the
 * inherited field before afterInject runs.
 */
package com.lannonix.unicorn.bean;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingBean_
        extends SettingBean {

    private static SettingBean_ instance_;
    private Context context_;

    private SettingBean_(Context context) {
        context_ = context;
    }

    public static SettingBean_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new SettingBean_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        context = context_;
        afterInject();
    }

}
