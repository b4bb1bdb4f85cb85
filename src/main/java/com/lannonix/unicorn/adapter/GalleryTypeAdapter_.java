/*
 * Builds a GalleryTypeAdapter from a context. The private constructor stores the context, then
 * init_ fills the context field and an ApplicationBean obtained for that context. rebind repeats
 * init_ with the new context.
 */
package com.lannonix.unicorn.adapter;

import android.content.Context;
import com.lannonix.unicorn.bean.ApplicationBean_;

public final class GalleryTypeAdapter_
    extends GalleryTypeAdapter
{
    private Context context_;

    private GalleryTypeAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static GalleryTypeAdapter_ getInstance_(Context context) {
        return new GalleryTypeAdapter_(context);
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
