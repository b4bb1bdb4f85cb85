/*
 * Creates a BaseBean for a context. The private constructor stores the context and init_ copies it
 * into the bean's context field; rebind does the same with a new context.
 */
package com.lannonix.unicorn.bean;

import android.content.Context;

public final class BaseBean_
    extends BaseBean
{
    private Context context_;

    private BaseBean_(Context context) {
        context_ = context;
        init_();
    }

    public static BaseBean_ getInstance_(Context context) {
        return new BaseBean_(context);
    }

    private void init_() {
        this.context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
