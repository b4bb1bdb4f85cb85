/*
 * Runs doInBackground on a shared cached thread pool and delivers progress and the final callback
 * on the main thread through one main-looper Handler. Both a normal finish and cancel post a
 * finish runnable, and the finished flag lets only the first of them act. That runnable picks
 * onCancelled if the cancelled flag is set by then, and onPostExecute otherwise. onPreExecute runs
 * synchronously inside execute, before the work is submitted.
 */
package com.velnevik.base.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 与 AsyncTask 用法相同，但各任务在线程池中并行执行。
 * onPreExecute 在调用 execute 的线程执行，其余回调在主线程；取消后以 onCancelled 代替 onPostExecute。
 */
public abstract class ParallelAsyncTask<Params, Progress, Result> {
    /**
     * The cached pool adds a thread whenever none is idle, so tasks never queue behind one
     * another.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Atomic because cancel may run on any thread while the worker and the main thread read it.
     */
    private final AtomicBoolean cancelled = new AtomicBoolean();
    /**
     * Flipped once, on the main thread, by the first finish runnable that runs. Later finish
     * runnables do nothing.
     */
    private final AtomicBoolean finished = new AtomicBoolean();
    private Future<?> future;

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled() {
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    /**
     * Cancelling before execute, or after the work has ended, still posts a finish, so onCancelled
     * runs if nothing has finished yet. The result is false when there is no future or it could
     * not be cancelled.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        cancelled.set(true);
        boolean result = future != null && future.cancel(mayInterruptIfRunning);
        postFinish(null);
        return result;
    }

    @SafeVarargs
    protected final void publishProgress(final Progress... values) {
        // Progress published after cancel is dropped. Progress that passed this check just before
        // a cancel may still run after onCancelled.
        if (!isCancelled()) {
            HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    onProgressUpdate(values);
                }
            });
        }
    }

    @SafeVarargs
    public final ParallelAsyncTask<Params, Progress, Result> execute(final Params... params) {
        onPreExecute();
        future = EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // A result that arrives after cancel still posts a finish. The finished check
                    // then leads either to onCancelled or to nothing.
                    postFinish(doInBackground(params));
                } catch (final RuntimeException e) {
                    HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            throw e;
                        }
                    });
                }
            }
        });
        return this;
    }

    private void postFinish(final Result result) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (finished.compareAndSet(false, true)) {
                    if (isCancelled()) {
                        onCancelled();
                    } else {
                        onPostExecute(result);
                    }
                }
            }
        });
    }
}
