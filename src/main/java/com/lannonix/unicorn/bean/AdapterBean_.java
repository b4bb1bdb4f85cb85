/*
 * Wraps AdapterBean so its refresh methods always run on the main thread. Public entry points run
 * the superclass code at once when called on the main thread, and otherwise post it with zero
 * delay. The notify methods are always posted, after 1000 ms or 500 ms. This gives the
 * superclass's refreshCount time to rise with later calls before each delayed decrement runs.
 * init_ does nothing, so the bean has no injected state beyond its context.
 */
package com.lannonix.unicorn.bean;

import android.content.Context;
import android.os.Looper;
import android.widget.BaseAdapter;

import com.lannonix.unicorn.adapter.RyBaseAdapter;

import java.util.Collection;

import org.androidannotations.api.UiThreadExecutor;

public final class AdapterBean_
        extends AdapterBean
{

    private Context context_;

    private AdapterBean_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Each call returns a fresh bean with its own refreshCount, so coalescing only covers calls
     * made on the same instance.
     */
    public static AdapterBean_ getInstance_(Context context) {
        return new AdapterBean_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    public void refreshView(final BaseAdapter targetAdapter, final boolean delay) {
        // Comparing with the main looper's thread lets main-thread callers finish synchronously,
        // so refreshCount is already raised when the call returns. Callers on other threads return
        // before the post runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.refreshView(targetAdapter, delay);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    AdapterBean_.super.refreshView(targetAdapter, delay);
                }

            }, 0L);
        }
    }

    public<T> void refreshView(final RyBaseAdapter<T> targetAdapter, final boolean delay, final Collection<T> t) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.refreshView(targetAdapter, delay, t);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    AdapterBean_.super.refreshView(targetAdapter, delay, t);
                }

            }, 0L);
        }
    }

    <T> void notifyDataSetChanged(final RyBaseAdapter<T> targetAdapter, final Collection<T> t) {
        // Posted even from the main thread. The superclass decrement runs a second later, after
        // any refreshView calls made in that second have raised refreshCount.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                AdapterBean_.super.notifyDataSetChanged(targetAdapter, t);
            }

        }, 1000L);
    }

    /**
     * The two-argument shortDelayRefreshView in the superclass calls this overload, so it also
     * gets the main-thread dispatch.
     */
    public void shortDelayRefreshView(final BaseAdapter targetAdapter) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.shortDelayRefreshView(targetAdapter);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    AdapterBean_.super.shortDelayRefreshView(targetAdapter);
                }

            }, 0L);
        }
    }

    /**
     * Same as the one-second variant, but with 500 ms.
     */
    void notifyDataSetChangedShort(final BaseAdapter targetAdapter) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                AdapterBean_.super.notifyDataSetChangedShort(targetAdapter);
            }

        }, 500L);
    }

    void notifyDataSetChanged(final BaseAdapter targetAdapter) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                AdapterBean_.super.notifyDataSetChanged(targetAdapter);
            }

        }, 1000L);
    }

}
