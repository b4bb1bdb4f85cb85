/*
 * Creates a CoworkerAdapter for a context: init_ sets applicationBean and mContext before
 * afterInject runs, and rebind repeats that sequence with a new context.
 */
package com.lannonix.unicorn.adapter;

import android.content.Context;

import com.lannonix.unicorn.bean.ApplicationBean_;

public final class CoworkerAdapter_
    extends CoworkerAdapter
{

    private Context context_;

    private CoworkerAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static CoworkerAdapter_ getInstance_(Context context) {
        return new CoworkerAdapter_(context);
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
