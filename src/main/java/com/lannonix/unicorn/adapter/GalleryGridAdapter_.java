/*
 * Builds a GalleryGridAdapter from a context. The private constructor stores the context, then
 * init_ fills the context field and an ApplicationBean obtained for that context. rebind runs
 * init_ again, so both fields follow the new context.
 */
package com.lannonix.unicorn.adapter;

import android.content.Context;
import com.lannonix.unicorn.bean.ApplicationBean_;

public final class GalleryGridAdapter_
    extends GalleryGridAdapter
{
    private Context context_;

    private GalleryGridAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static GalleryGridAdapter_ getInstance_(Context context) {
        return new GalleryGridAdapter_(context);
    }

    private void init_() {
        this.applicationBean = ApplicationBean_.getInstance_(context_);
        this.context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
