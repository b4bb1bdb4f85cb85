/*
 * Creates GroupMemberSearchAdapter for a given context. init_ fills the system LayoutInflater, the
 * ApplicationBean and the context field, then calls afterInject, which adds the RooyeeUI-injected
 * fields. rebind runs this whole setup again, and so replaces the ApplicationBean as well.
 */
package com.lannonix.unicorn.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import com.lannonix.unicorn.bean.ApplicationBean_;

public final class GroupMemberSearchAdapter_
    extends GroupMemberSearchAdapter
{

    private Context context_;

    private GroupMemberSearchAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static GroupMemberSearchAdapter_ getInstance_(Context context) {
        return new GroupMemberSearchAdapter_(context);
    }

    private void init_() {
        inflater = ((LayoutInflater) context_.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        applicationBean = ApplicationBean_.getInstance_(context_);
        context = context_;
        GroupMemberSearchAdapter_.this.afterInject();
    }

    /**
     * Points the adapter at a new context and rebuilds its inflater and ApplicationBean from it.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
