/*
 * Builds a TargetCoworkerAdapter bound to a Context. Each getInstance_ call makes a new object,
 * and both construction and rebind store the context, take applicationBean from the shared
 * ApplicationBean_, set mContext and then run afterInject.
 */
package com.lannonix.unicorn.adapter;

import android.content.Context;

import com.lannonix.unicorn.bean.ApplicationBean_;

public final class TargetCoworkerAdapter_
        extends TargetCoworkerAdapter
{

    private Context context_;

    private TargetCoworkerAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static TargetCoworkerAdapter_ getInstance_(Context context) {
        return new TargetCoworkerAdapter_(context);
    }

    private void init_() {
        applicationBean = ApplicationBean_.getInstance_(context_);
        mContext = context_;
        afterInject();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
