/*
 * Holds the single DiscussionBean, built once from the application context. init_ first resolves
 * the three strings from resources, then takes the shared ApplicationBean_ and sets the context.
 * afterInject runs last, so every field is set before injection.
 */
package com.lannonix.unicorn.bean;

import android.content.Context;
import android.content.res.Resources;

import com.lannonix.unicorn.uicomponent.R;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DiscussionBean_
        extends DiscussionBean {

    private Context context_;
    private static DiscussionBean_ instance_;

    private DiscussionBean_(Context context) {
        context_ = context;
    }

    /**
     * Later calls return the first instance and ignore their context argument.
     */
    public static DiscussionBean_ getInstance_(Context context) {
        if (instance_ == null) {
            Context context_ = context.getApplicationContext();
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new DiscussionBean_(context_);
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        Resources resources_ = context_.getResources();
        discussion = resources_.getString(R.string.discussion);
        discuss_create_success = resources_.getString(R.string.discuss_create_success);
        warning_create_discussion_failure = resources_.getString(R.string.warning_create_discussion_failure);
        applicationBean = ApplicationBean_.getInstance_(context_);
        context = context_;
        context = context_;
        afterInject();
    }

}
