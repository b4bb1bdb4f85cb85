/*
 * Builds the contact search adapter for a given context: the constructor and rebind both run
 * init_, which sets applicationBean and context before calling afterInject, so the injection step
 * always sees those fields filled.
 */
package com.lannonix.unicorn.adapter;

import android.content.Context;

import com.lannonix.unicorn.bean.ApplicationBean_;

public final class CommonSearchContactAdapter_
    extends CommonSearchContactAdapter
{

    private Context context_;

    private CommonSearchContactAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static CommonSearchContactAdapter_ getInstance_(Context context) {
        return new CommonSearchContactAdapter_(context);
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
