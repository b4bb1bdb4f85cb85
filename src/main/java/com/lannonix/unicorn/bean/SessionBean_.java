/*
 * Keeps one SessionBean for the whole process, built lazily on the first getInstance_ call from
 * the application context, with its context set and afterInject run once before any caller
 * receives it.
 */
package com.lannonix.unicorn.bean;

import android.content.Context;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SessionBean_
    extends SessionBean
{
    private Context context_;
    private static SessionBean_ instance_;

    private SessionBean_(Context context) {
        context_ = context;
    }

    public static SessionBean_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current notifier is cleared while the bean is built, so nothing registered
            // during init_ attaches to a screen being set up; the previous notifier is put back
            // afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new SessionBean_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        this.context = context_;
        afterInject();
    }
}
