/*
 * Creates an OrgVCardAdapter through the private constructor behind getInstance_, which stores the
 * context in context_; rebind replaces that stored context.
 */
package com.lannonix.unicorn.adapter;

import android.content.Context;

public final class OrgVCardAdapter_
    extends OrgVCardAdapter
{
    private Context context_;

    private OrgVCardAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static OrgVCardAdapter_ getInstance_(Context context) {
        return new OrgVCardAdapter_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
