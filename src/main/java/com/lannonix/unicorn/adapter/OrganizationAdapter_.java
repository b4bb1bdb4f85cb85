package com.lannonix.unicorn.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import com.lannonix.unicorn.bean.ApplicationBean_;

/**
 * Created through getInstance_. The inflater and application bean come from the context, and then
 * afterInject runs.
 */
public final class OrganizationAdapter_
        extends OrganizationAdapter
{

    private Context context_;

    private OrganizationAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static OrganizationAdapter_ getInstance_(Context context) {
        return new OrganizationAdapter_(context);
    }

    private void init_() {
        inflater = ((LayoutInflater) context_.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        applicationBean = ApplicationBean_.getInstance_(context_);
        afterInject();
    }

    /**
     * Swaps the context and refills every context-bound field, followed by a fresh afterInject
     * pass.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
