/*
 * Creates OfficialItemAdapter through its context-taking constructor, then sets the application
 * bean and context fields and calls afterInject. rebind replaces the stored context and repeats
 * that setup without running the constructor again.
 */
package com.lannonix.unicorn.adapter;

import android.content.Context;

import com.lannonix.unicorn.bean.ApplicationBean_;

public final class OfficialItemAdapter_
    extends OfficialItemAdapter
{

    private Context context_;

    private OfficialItemAdapter_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public static OfficialItemAdapter_ getInstance_(Context context) {
        return new OfficialItemAdapter_(context);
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
