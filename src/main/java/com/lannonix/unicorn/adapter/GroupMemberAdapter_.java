/*
 * Creates GroupMemberAdapter for a context. init_ assigns the inflater, the ApplicationBean and
 * the context, then calls afterInject so RooyeeUI injection comes after them. rebind repeats the
 * whole setup for a new context.
 */
package com.lannonix.unicorn.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import com.lannonix.unicorn.bean.ApplicationBean_;

public final class GroupMemberAdapter_
    extends GroupMemberAdapter
{

    private Context context_;

    private GroupMemberAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static GroupMemberAdapter_ getInstance_(Context context) {
        return new GroupMemberAdapter_(context);
    }

    private void init_() {
        inflater = ((LayoutInflater) context_.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        applicationBean = ApplicationBean_.getInstance_(context_);
        context = context_;
        GroupMemberAdapter_.this.afterInject();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
