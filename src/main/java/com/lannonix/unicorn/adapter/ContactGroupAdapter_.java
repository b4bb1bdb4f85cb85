/*
 * Builds the contact group adapter for a context and routes its two view helpers to the UI thread.
 * init_ fills applicationBean and context before afterInject, and rebind reruns it. setImageView
 * and setTextView are overridden to post the base version through UiThreadExecutor instead of
 * running it on the calling thread.
 */
package com.lannonix.unicorn.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannonix.unicorn.bean.ApplicationBean_;

import org.androidannotations.api.UiThreadExecutor;

public final class ContactGroupAdapter_
    extends ContactGroupAdapter
{

    private Context context_;

    private ContactGroupAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static ContactGroupAdapter_ getInstance_(Context context) {
        return new ContactGroupAdapter_(context);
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

    @Override
    void setImageView(final ImageView view, final Drawable drawable) {
        // Posts with an empty id and zero delay, so the base setter runs on the main thread as
        // soon as it can, and it still sees the context check there.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ContactGroupAdapter_.super.setImageView(view, drawable);
            }
        }
        , 0L);
    }

    @Override
    void setTextView(final TextView textView, final CharSequence text) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ContactGroupAdapter_.super.setTextView(textView, text);
            }
        }
        , 0L);
    }

}
