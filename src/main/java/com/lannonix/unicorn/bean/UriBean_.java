/*
 * Keeps one UriBean for the process, built lazily from the application context like the other
 * beans. join and addContact are overridden so that the parent's logic runs on a
 * BackgroundExecutor thread and the caller returns at once. A Throwable raised there goes to the
 * default uncaught exception handler instead of dying silently on the worker thread.
 */
package com.lannonix.unicorn.bean;

import android.content.Context;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UriBean_
    extends UriBean
{
    private Context context_;
    private static UriBean_ instance_;

    private UriBean_(Context context) {
        context_ = context;
    }

    public static UriBean_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is stored rather than the one passed in, so the long-lived
            // instance keeps no reference to an Activity.
            instance_ = new UriBean_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        this.context = context_;
        afterInject();
    }

    @Override
    void join(final String uri) {
        // The task runs with no delay; the parent's join has not finished when this method
        // returns, so callers cannot rely on its effects right after the call.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    UriBean_.super.join(uri);
                } catch (final Throwable e) {
                    // The throwable is passed to the default handler so the failure is reported
                    // like an uncaught crash.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    void addContact(final String uri) {
        // Runs the parent's addContact on the background executor in the same way as join, with
        // the uri captured as a final value for the task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    UriBean_.super.addContact(uri);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }
}
