/*
 * Creates MoreApplicationAdapter instances through getInstance_, setting applicationBean and
 * context from the given Context before running afterInject for the other injected fields; rebind
 * reruns that setup with a new Context.
 */
package com.lannonix.unicorn.adapter;

import android.content.Context;

public final class MoreApplicationAdapter_
    extends MoreApplicationAdapter
{
    private Context context_;

    private MoreApplicationAdapter_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public static MoreApplicationAdapter_ getInstance_(Context context) {
        return new MoreApplicationAdapter_(context);
    }

    private void init_() {
        applicationBean = com.lannonix.unicorn.bean.ApplicationBean_.getInstance_(context_);
        context = context_;
        afterInject();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
