/*
 * Lazily creates one process-wide DraftBean_ bound to the application context rather than the
 * caller's. It copies that context into the inherited context field and runs afterInject once, so
 * later calls return the same initialized instance.
 */
package com.lannonix.unicorn.bean;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DraftBean_
    extends DraftBean
{
    private Context context_;
    private static DraftBean_ instance_;

    private DraftBean_(Context context) {
        context_ = context;
    }

    public static DraftBean_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new DraftBean_(context.getApplicationContext());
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
