/*
 * Builds a CommonContactNewAdapter from a context, setting its application bean and root context.
 * It also moves loadVCard onto the background executor, so onBindViewHolder can start a vCard load
 * without blocking the UI thread. getInstance_ returns a new adapter on each call.
 */
package com.lannonix.unicorn.adapter;

import android.content.Context;
import com.lannonix.unicorn.bean.ApplicationBean_;
import com.lannonix.unicorn.xmpp.interfaces.RyVCard;
import org.androidannotations.api.BackgroundExecutor;

public final class CommonContactNewAdapter_
    extends CommonContactNewAdapter
{
    private Context context_;

    private CommonContactNewAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static CommonContactNewAdapter_ getInstance_(Context context) {
        return new CommonContactNewAdapter_(context);
    }

    private void init_() {
        this.applicationBean = ApplicationBean_.getInstance_(context_);
        this.context = context_;
    }

    /**
     * Points the adapter at another context and fetches the application bean again through it.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    void loadVCard(final RyVCard vCard) {
        // The parent's loadVCard runs on a worker thread, and this method returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    CommonContactNewAdapter_.super.loadVCard(vCard);
                } catch (final Throwable e) {
                    // An error on the worker thread goes to the default uncaught-exception handler
                    // instead of being dropped.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }
}
