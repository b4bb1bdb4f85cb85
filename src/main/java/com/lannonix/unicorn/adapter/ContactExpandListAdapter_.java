/*
 * Builds the expandable contact adapter for a context; init_ sets applicationBean and context, and
 * rebind reruns it for a new context.
 */
package com.lannonix.unicorn.adapter;

import android.content.Context;

import com.lannonix.unicorn.bean.ApplicationBean_;

public final class ContactExpandListAdapter_
    extends ContactExpandListAdapter
{

    private Context context_;

    private ContactExpandListAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static ContactExpandListAdapter_ getInstance_(Context context) {
        return new ContactExpandListAdapter_(context);
    }

    private void init_() {
        applicationBean = ApplicationBean_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
