/*
 * Builds OfficialAccountAdapter for a context: it fetches the layout inflater system service, the
 * application bean and the context, then calls afterInject. rebind switches to a new context and
 * reruns that setup, so the inflater then comes from the new context.
 */
package com.lannonix.unicorn.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import com.lannonix.unicorn.bean.ApplicationBean_;

public final class OfficialAccountAdapter_
    extends OfficialAccountAdapter
{

    private Context context_;

    private OfficialAccountAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static OfficialAccountAdapter_ getInstance_(Context context) {
        return new OfficialAccountAdapter_(context);
    }

    private void init_() {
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
