/*
 * Builds the horizontal chooser adapter for a context. init_ fills the inflater, applicationBean
 * and context before calling afterInject, and rebind repeats all of this for a new context.
 */
package com.lannonix.unicorn.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import com.lannonix.unicorn.bean.ApplicationBean_;

public final class ContactChooseHorizontalAdapter_
    extends ContactChooseHorizontalAdapter
{

    private Context context_;

    private ContactChooseHorizontalAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static ContactChooseHorizontalAdapter_ getInstance_(Context context) {
        return new ContactChooseHorizontalAdapter_(context);
    }

    private void init_() {
        // The inflater comes from the context's system service, so rows inflate with that
        // context's theme.
        inflater = ((LayoutInflater) context_.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        applicationBean = ApplicationBean_.getInstance_(context_);
        context = context_;
        afterInject();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
