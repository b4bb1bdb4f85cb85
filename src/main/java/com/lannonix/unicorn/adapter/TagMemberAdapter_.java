/*
 * Builds TagMemberAdapter objects tied to a Context. getInstance_ constructs one, and init_ sets
 * the inflater, application bean and root context, then runs afterInject so the remaining fields
 * are injected.
 */
package com.lannonix.unicorn.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import com.lannonix.unicorn.bean.ApplicationBean_;

public final class TagMemberAdapter_
    extends TagMemberAdapter
{

    private Context context_;

    private TagMemberAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static TagMemberAdapter_ getInstance_(Context context) {
        return new TagMemberAdapter_(context);
    }

    private void init_() {
        inflater = ((LayoutInflater) context_.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        applicationBean = ApplicationBean_.getInstance_(context_);
        context = context_;
        afterInject();
    }

    /**
     * Runs the whole setup again against a new Context: it replaces the inflater and bean and
     * injects again.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
