/*
 * Holds the single VisitorRoomBean_ instance, created lazily on the first getInstance_ call from
 * the application context. init_ sets the inherited context field and then runs afterInject, so
 * every getInstance_ caller shares one room map.
 */
package com.lannonix.unicorn.bean;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VisitorRoomBean_
        extends VisitorRoomBean {

    private static VisitorRoomBean_ instance_;
    private Context context_;

    private VisitorRoomBean_(Context context) {
        context_ = context;
    }

    public static VisitorRoomBean_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new VisitorRoomBean_(context.getApplicationContext());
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
