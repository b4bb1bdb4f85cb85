/*
 * Subclass that binds a context, creates its ApplicationBean_ and runs afterInject, then reroutes
 * each annotated method onto the right thread. The String and download-URL overloads are posted to
 * the main thread with zero delay. The listener overload and download run on the background
 * executor, download under the "download" serial key. Throwables from background work go to the
 * default uncaught-exception handler.
 */
package com.lannonix.unicorn.helper;

import android.app.Activity;
import android.content.Context;

import com.lannonix.unicorn.bean.ApplicationBean_;
import com.lannonix.unicorn.xmpp.interfaces.RyRTPApplication;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class ApplicationHelper_
    extends ApplicationHelper
{

    private Context context_;

    private ApplicationHelper_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Each call builds a new helper, so instances share no state.
     */
    public static ApplicationHelper_ getInstance_(Context context) {
        return new ApplicationHelper_(context);
    }

    private void init_() {
        applicationBean = ApplicationBean_.getInstance_(context_);
        afterInject();
    }

    /**
     * Rebinding replaces the context, creates a fresh bean and reruns injection.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void startApplication(Activity activity, RyRTPApplication application, String url) {
        // Posts the superclass call to the UI thread without delay, so callers on any thread can
        // use it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ApplicationHelper_.super.startApplication(activity, application, url);
            }

        }
        , 0L);
    }

    @Override
    public void startApplication(Activity activity, RyRTPApplication application, String url, String downloadUrl) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ApplicationHelper_.super.startApplication(activity, application, url, downloadUrl);
            }

        }
        , 0L);
    }

    @Override
    public void startApplication(final Activity activity, final RyRTPApplication application, final StartApplicationListener listener) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ApplicationHelper_.super.startApplication(activity, application, listener);
                } catch (Throwable e) {
                    // Forwards failures to the process-wide handler instead of losing them on the
                    // executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void download(final Activity activity, final String downloadUrl) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "download") {


            @Override
            public void execute() {
                try {
                    ApplicationHelper_.super.download(activity, downloadUrl);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
