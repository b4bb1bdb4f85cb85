/*
 * Creates InviteListAdapter instances through getInstance_, fills applicationBean and context from
 * the given Context, then runs afterInject to set the remaining injected fields; rebind repeats
 * this setup for a new Context.
 */
package com.lannonix.unicorn.adapter;

import android.content.Context;

import com.lannonix.unicorn.bean.ApplicationBean_;

public final class InviteListAdapter_
        extends InviteListAdapter {
    private Context context_;

    private InviteListAdapter_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public static InviteListAdapter_ getInstance_(Context context) {
        return new InviteListAdapter_(context);
    }

    private void init_() {
        applicationBean = ApplicationBean_.getInstance_(context_);
        context = context_;
        afterInject();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
