/*
 * Creates NewsPagerAdapter instances for a context: it sets the application bean and context
 * fields, then calls afterInject. rebind switches to a new context and repeats the whole setup,
 * including afterInject.
 */
package com.lannonix.unicorn.adapter;

import android.content.Context;

import com.lannonix.unicorn.bean.ApplicationBean_;

public final class NewsPagerAdapter_
    extends NewsPagerAdapter
{

    private Context context_;

    private NewsPagerAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static NewsPagerAdapter_ getInstance_(Context context) {
        return new NewsPagerAdapter_(context);
    }

    private void init_() {
        mApplicationBean = ApplicationBean_.getInstance_(context_);
        mContext = context_;
        afterInject();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
