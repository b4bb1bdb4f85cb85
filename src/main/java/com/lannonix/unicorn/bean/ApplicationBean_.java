/*
 * Holds the single shared ApplicationBean, built once from the application context. Image loading,
 * head images and toasts run directly on the main thread, or are posted there with zero delay from
 * other threads. afterConnected, startSipService, refreshApplication and handleInviteEvent always
 * run on a BackgroundExecutor worker. Each of them returns before its work starts, and any
 * Throwable from that work goes to the default uncaught-exception handler.
 */
package com.lannonix.unicorn.bean;

import android.content.Context;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.support.v7.app.ActionBar;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.lannonix.unicorn.xmpp.interfaces.RyInviteManager;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ApplicationBean_
        extends ApplicationBean {

    private Context context_;
    /**
     * Created on the first getInstance_ call and never reset here, so every later caller gets this
     * object.
     */
    private static ApplicationBean_ instance_;

    private ApplicationBean_(Context context) {
        context_ = context;
    }

    /**
     * Only the first call uses its argument, and only that argument's application context. Later
     * calls return the existing bean whatever context they pass, so no activity context is kept.
     */
    public static ApplicationBean_ getInstance_(Context context) {
        if (instance_ == null) {
            Context context_ = context.getApplicationContext();
            // The active view-change notifier is replaced with null while the bean is built and
            // restored afterwards. Any listener registered during init_ is therefore not attached
            // to the caller's notifier.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ApplicationBean_(context_);
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * mRoomBean and context are assigned before afterInject, so code running in afterInject sees
     * both set.
     */
    private void init_() {
        mRoomBean = VisitorRoomBean_.getInstance_(context_);
        context = context_;
        afterInject();
    }

    public void getResourceImage(final long resId) {
        // On the main thread the superclass runs immediately. Elsewhere the call is posted and
        // returns at once, so the image is requested later.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.getResourceImage(resId);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    ApplicationBean_.super.getResourceImage(resId);
                }

            }, 0L);
        }
    }

    public void loadResourceImage(final ImageView view, final long resId) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.loadResourceImage(view, resId);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    ApplicationBean_.super.loadResourceImage(view, resId);
                }

            }, 0L);
        }
    }

    public void loadResourceImage(final ImageView view, final long resId, final DisplayImageOptions displayImageOptions) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.loadResourceImage(view, resId, displayImageOptions);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    ApplicationBean_.super.loadResourceImage(view, resId, displayImageOptions);
                }

            }, 0L);
        }
    }

    /**
     * All five arguments are captured by the posted runnable, so the values passed are the ones
     * used when it runs.
     */
    public void loadHeadImage(final ImageView headImage, final String jid, final boolean isBitmap, final boolean isReset, final boolean isShortDelayRefreshView) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.loadHeadImage(headImage, jid, isBitmap, isReset, isShortDelayRefreshView);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    ApplicationBean_.super.loadHeadImage(headImage, jid, isBitmap, isReset, isShortDelayRefreshView);
                }

            }, 0L);
        }
    }

    public void loadHeadImage(final ActionBar actionBar, final String jid) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.loadHeadImage(actionBar, jid);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    ApplicationBean_.super.loadHeadImage(actionBar, jid);
                }

            }, 0L);
        }
    }

    public void showToast(final Context context, final String contentContext) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showToast(context, contentContext);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    ApplicationBean_.super.showToast(context, contentContext);
                }

            }, 0L);
        }
    }

    public void showToast(final Context context, final int stringResourceId) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showToast(context, stringResourceId);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    ApplicationBean_.super.showToast(context, stringResourceId);
                }

            }, 0L);
        }
    }

    /**
     * The varargs array is captured by reference. Changes the caller makes to it before the post
     * runs are seen when the string is formatted.
     */
    public void showToast(final Context context, @StringRes final int stringResId, final Object... stringResArgs) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showToast(context, stringResId, stringResArgs);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    ApplicationBean_.super.showToast(context, stringResId, stringResArgs);
                }

            }, 0L);
        }
    }

    /**
     * Runs on a worker even when called from the main thread, with zero delay. A Throwable from
     * the superclass is caught and passed to the default uncaught-exception handler.
     */
    void afterConnected() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    ApplicationBean_.super.afterConnected();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * The six arguments are copied into the task's captured finals. The caller gets no result or
     * error back, because the superclass call happens after this method returns.
     */
    void startSipService(final String userName, final String decryptBasePwd, final String realm, final String proxy, final int interval, final int timeout) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    ApplicationBean_.super.startSipService(userName, decryptBasePwd, realm, proxy, interval, timeout);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Same background dispatch as afterConnected, so the refresh completes at some point after
     * this returns.
     */
    void refreshApplication() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    ApplicationBean_.super.refreshApplication();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * The event is handled on a worker after this returns, so handling must not touch views
     * directly.
     */
    void handleInviteEvent(final RyInviteManager.RyEventInviteNew event) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    ApplicationBean_.super.handleInviteEvent(event);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
