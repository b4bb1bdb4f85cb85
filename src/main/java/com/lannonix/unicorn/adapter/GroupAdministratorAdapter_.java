/*
 * Creates a GroupAdministratorAdapter for a context. init_ sets the ApplicationBean for that
 * context and the root context, then calls afterInject so RooyeeUI injection runs after those
 * fields are set. rebind runs the same steps for a new context, calling afterInject again.
 */
package com.lannonix.unicorn.adapter;

import android.content.Context;
import com.lannonix.unicorn.bean.ApplicationBean_;

public final class GroupAdministratorAdapter_
    extends GroupAdministratorAdapter
{
    private Context context_;

    private GroupAdministratorAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static GroupAdministratorAdapter_ getInstance_(Context context) {
        return new GroupAdministratorAdapter_(context);
    }

    private void init_() {
        this.applicationBean = ApplicationBean_.getInstance_(context_);
        this.context = context_;
        afterInject();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
