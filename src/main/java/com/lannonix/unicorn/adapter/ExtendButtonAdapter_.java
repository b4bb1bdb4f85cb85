/*
 * Builds an ExtendButtonAdapter by setting its annotated fields directly. init_ gets the
 * LayoutInflater service, the ApplicationBean and the context before calling afterInject, so
 * injection runs with those set. getInstance_ creates a new instance, and rebind repeats the
 * wiring for another context.
 */
package com.lannonix.unicorn.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import com.lannonix.unicorn.bean.ApplicationBean_;

public final class ExtendButtonAdapter_ extends ExtendButtonAdapter {

    private Context context_;

    private ExtendButtonAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static ExtendButtonAdapter_ getInstance_(Context context) {
        return new ExtendButtonAdapter_(context);
    }

    private void init_() {
        inflater = ((LayoutInflater) context_.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        mApplicationBean = ApplicationBean_.getInstance_(context_);
        context = context_;
        afterInject();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
