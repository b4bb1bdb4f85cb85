package com.lannonix.unicorn.adapter;

import android.content.Context;

import com.lannonix.unicorn.bean.ApplicationBean_;

public final class PublishDynamicAdapter_
        extends PublishDynamicAdapter {


    private Context context_;

    private PublishDynamicAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static PublishDynamicAdapter_ getInstance_(Context context) {
        return new PublishDynamicAdapter_(context);
    }

    /**
     * Only the application bean comes from the context, and afterInject then does the remaining
     * injection. rebind repeats both steps.
     */
    private void init_() {
        mAppBean = ApplicationBean_.getInstance_(context_);
        afterInject();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
