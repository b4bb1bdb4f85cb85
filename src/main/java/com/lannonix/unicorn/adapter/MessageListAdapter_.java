/*
 * Subclass of MessageListAdapter that sets up its fields and threading. getInstance_ creates an
 * instance whose init_ fills the inflater, rich-text string builder, application bean and context
 * from the given Context, then calls afterInject; rebind redoes this with another Context. The
 * refresh override always ends up running on the main thread, and reSend runs on the background
 * executor.
 */
package com.lannonix.unicorn.adapter;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;

import com.lannonix.unicorn.xmpp.interfaces.RyMessage;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class MessageListAdapter_
    extends MessageListAdapter
{
    private Context context_;

    private MessageListAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static MessageListAdapter_ getInstance_(Context context) {
        return new MessageListAdapter_(context);
    }

    private void init_() {
        inflater = ((LayoutInflater) context_.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        stringBuilder = com.lannonix.unicorn.bean.RichTextStringBuilder_.getInstance_(context_);
        applicationBean = com.lannonix.unicorn.bean.ApplicationBean_.getInstance_(context_);
        context = context_;
        afterInject();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    void refresh() {
        // A call already on the main thread refreshes at once; any other thread posts the refresh
        // to the UI thread with zero delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.refresh();
            return;
        }

        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MessageListAdapter_.super.refresh();
            }
        }

        , 0L);
    }

    @Override
    void reSend(final RyMessage message) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                // A Throwable raised while resending goes to the default uncaught exception
                // handler instead of being swallowed by the task.
                try {
                    MessageListAdapter_.super.reSend(message);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
