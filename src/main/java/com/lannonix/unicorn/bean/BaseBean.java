/*
 * Base for the app's beans: afterInject passes the bean to RooyeeUI's injector to fill @Inject
 * fields such as eventBus.
 */
package com.lannonix.unicorn.bean;

import android.content.Context;

import com.lannonix.unicorn.RooyeeUI;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class BaseBean {

    @Inject
    EventBus eventBus;

    @RootContext
    Context context;

    protected void afterInject() {
        RooyeeUI.getInstance().inject(this);
    }

}
