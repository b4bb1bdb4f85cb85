/*
 * Creates a MemberViewAdapter for a context. init_ sets the ApplicationBean for that context and
 * the root context, then calls afterInject for RooyeeUI injection. rebind repeats init_ with a new
 * context.
 */
package com.lannonix.unicorn.adapter;

import android.content.Context;
import com.lannonix.unicorn.bean.ApplicationBean_;

public final class MemberViewAdapter_
    extends MemberViewAdapter
{
    private Context context_;

    private MemberViewAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static MemberViewAdapter_ getInstance_(Context context) {
        return new MemberViewAdapter_(context);
    }

    private void init_() {
        this.applicationBean = ApplicationBean_.getInstance_(context_);
        this.context = context_;
        afterInject();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
