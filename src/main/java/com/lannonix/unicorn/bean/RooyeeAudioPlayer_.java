/*
 * Wraps RooyeeAudioPlayer as a process-wide singleton and routes its methods to the right threads.
 * play and stop run at once on the main thread or are posted to it, and download always runs on a
 * background executor. Because download's own play and stop calls go through these overrides, they
 * return to the UI thread on their own.
 */
package com.lannonix.unicorn.bean;

import android.content.Context;
import android.os.Looper;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RooyeeAudioPlayer_
    extends RooyeeAudioPlayer
{
    private Context context_;
    private static RooyeeAudioPlayer_ instance_;

    private RooyeeAudioPlayer_(Context context) {
        context_ = context;
    }

    public static RooyeeAudioPlayer_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new RooyeeAudioPlayer_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        applicationBean = ApplicationBean_.getInstance_(context_);
        context = context_;
        context = context_;
        afterInject();
    }

    @Override
    public void play(final String uri) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.play(uri);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    // super is reached through the outer class, so the task runs the base body
                    // instead of re-entering this override.
                    RooyeeAudioPlayer_.super.play(uri);
                }

            }, 0);
        }
    }

    @Override
    public void stop() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.stop();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    RooyeeAudioPlayer_.super.stop();
                }

            }, 0);
        }
    }

    @Override
    void download(final String uri) {
        // Queued with an empty id and no delay. Anything thrown inside download is handed to the
        // default uncaught exception handler rather than lost in the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    RooyeeAudioPlayer_.super.download(uri);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
