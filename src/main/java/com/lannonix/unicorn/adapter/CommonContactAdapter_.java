/*
 * Builds a CommonContactAdapter from a context, setting its application bean and root context;
 * getInstance_ returns a new adapter on each call.
 */
package com.lannonix.unicorn.adapter;

import android.content.Context;
import com.lannonix.unicorn.bean.ApplicationBean_;

public final class CommonContactAdapter_
    extends CommonContactAdapter
{
    private Context context_;

    private CommonContactAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static CommonContactAdapter_ getInstance_(Context context) {
        return new CommonContactAdapter_(context);
    }

    private void init_() {
        this.applicationBean = ApplicationBean_.getInstance_(context_);
        this.context = context_;
    }

    /**
     * Points the adapter at another context and fetches the application bean again through it.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
