/*
 * Keeps one shared GroupChatBean_ per process. The first getInstance_ call builds it with the
 * application context, assigns that context to the inherited field and calls afterInject; later
 * calls skip all of this and return the cached instance.
 */
package com.lannonix.unicorn.bean;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GroupChatBean_
    extends GroupChatBean
{
    private Context context_;
    private static GroupChatBean_ instance_;

    private GroupChatBean_(Context context) {
        context_ = context;
    }

    public static GroupChatBean_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new GroupChatBean_(context.getApplicationContext());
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
