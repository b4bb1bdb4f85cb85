/*
 * Holds the single ContactBean, built once from the application context with the view notifier
 * suspended. init_ sets the context and then runs afterInject, which injects contactManager.
 */
package com.lannonix.unicorn.bean;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContactBean_
        extends ContactBean {

    private Context context_;
    private static ContactBean_ instance_;

    private ContactBean_(Context context) {
        context_ = context;
    }

    /**
     * Only the first call's context is used, and later arguments are ignored.
     */
    public static ContactBean_ getInstance_(Context context) {
        if (instance_ == null) {
            Context context_ = context.getApplicationContext();
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ContactBean_(context_);
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        context = context_;
        context = context_;
        afterInject();
    }

}
