package com.lannonix.unicorn.adapter;

import android.content.Context;
import android.view.LayoutInflater;

public final class OrganizationTitleAdapterHolder_
        extends OrganizationTitleAdapterHolder {


    private Context context_;

    private OrganizationTitleAdapterHolder_(Context context) {
        context_ = context;
        init_();
    }

    public static OrganizationTitleAdapterHolder_ getInstance_(Context context) {
        return new OrganizationTitleAdapterHolder_(context);
    }

    /**
     * context is assigned before afterInject so the root context is set when injection runs.
     * rebind repeats this, which also recreates an empty data list.
     */
    private void init_() {
        inflater = ((LayoutInflater) context_.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        context = context_;
        afterInject();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
