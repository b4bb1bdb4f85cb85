/*
 * Wraps RooyeeVideoPlayer so that play and stop run on the main thread and download runs on a
 * background thread. init_ sets the ApplicationBean and the context for the given context before
 * calling afterInject. play and stop run at once when called on the main thread. From any other
 * thread they queue the superclass call through UiThreadExecutor with zero delay, and the caller
 * does not wait. download hands the superclass call to BackgroundExecutor and routes any throwable
 * to the default uncaught exception handler.
 */
package com.lannonix.unicorn.bean;

import android.content.Context;
import android.os.Looper;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class RooyeeVideoPlayer_
    extends RooyeeVideoPlayer
{
    private Context context_;

    private RooyeeVideoPlayer_(Context context) {
        context_ = context;
        init_();
    }

    public static RooyeeVideoPlayer_ getInstance_(Context context) {
        return new RooyeeVideoPlayer_(context);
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

    @Override
    public void play(final String uri) {
        // Already on the main thread, the call runs directly, keeping its order with the caller's
        // other main-thread work.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            RooyeeVideoPlayer_.super.play(uri);
            return;
        }
        // Queued with no delay; the superclass play runs once the main thread reaches it, after
        // this method has returned.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                RooyeeVideoPlayer_.super.play(uri);
            }
        }
        , 0L);
    }

    @Override
    public void stop() {
        // Same dispatch as play: direct on the main thread, queued otherwise.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            RooyeeVideoPlayer_.super.stop();
            return;
        }
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                RooyeeVideoPlayer_.super.stop();
            }
        }
        , 0L);
    }

    @Override
    void download(final String uri) {
        // Runs with no delay on a background executor, so the caller returns before the download
        // starts.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    RooyeeVideoPlayer_.super.download(uri);
                } catch (final Throwable e) {
                    // Any throwable from the download is passed to the default handler rather than
                    // lost on the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }
}
