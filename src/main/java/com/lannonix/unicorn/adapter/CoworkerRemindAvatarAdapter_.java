/*
 * Builds a CoworkerRemindAvatarAdapter by setting its annotated fields directly. getInstance_
 * creates a new instance for a context. init_ sets the ApplicationBean and the context before
 * calling afterInject, so the injection step sees both fields set.
 */
package com.lannonix.unicorn.adapter;

import android.content.Context;

import com.lannonix.unicorn.bean.ApplicationBean_;

public final class CoworkerRemindAvatarAdapter_
        extends CoworkerRemindAvatarAdapter {

    private Context context_;

    private CoworkerRemindAvatarAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static CoworkerRemindAvatarAdapter_ getInstance_(Context context) {
        return new CoworkerRemindAvatarAdapter_(context);
    }

    private void init_() {
        mApplicationBean = ApplicationBean_.getInstance_(context_);
        mContext = context_;
        afterInject();
    }

    /**
     * Repeats the full wiring for a new context, including a fresh ApplicationBean lookup and a
     * second afterInject call.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
