/*
 * Builds a DiscussionMemberAdapter by setting its annotated fields directly. init_ gets the
 * LayoutInflater system service, the ApplicationBean and the context, then calls afterInject so
 * injection sees them. getInstance_ creates a new instance, and rebind redoes the same wiring for
 * another context.
 */
package com.lannonix.unicorn.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import com.lannonix.unicorn.bean.ApplicationBean_;

public final class DiscussionMemberAdapter_ extends DiscussionMemberAdapter {

    private Context context_;

    private DiscussionMemberAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static DiscussionMemberAdapter_ getInstance_(Context context) {
        return new DiscussionMemberAdapter_(context);
    }

    private void init_() {
        inflater = ((LayoutInflater) context_.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        applicationBean = ApplicationBean_.getInstance_(context_);
        context = context_;
        afterInject();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
