/*
 * Concrete subclass that supplies what the annotations on GroupAvatarSetterHelper require.
 * getInstance_ builds a new helper on every call, and init_ sets mAppBean and then runs
 * afterInject. Two methods are wrapped so they run on the right thread.
 */
package com.lannonix.unicorn.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.lannonix.unicorn.bean.ApplicationBean_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class GroupAvatarSetterHelper_
        extends GroupAvatarSetterHelper {

    private Context context_;

    private GroupAvatarSetterHelper_(Context context) {
        context_ = context;
        init_();
    }

    public static GroupAvatarSetterHelper_ getInstance_(Context context) {
        return new GroupAvatarSetterHelper_(context);
    }

    private void init_() {
        mAppBean = ApplicationBean_.getInstance_(context_);
        afterInject();
    }

    /**
     * Swaps the context and repeats initialisation, which fetches mAppBean again and reruns the
     * injector.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    void notifyListener(final Bitmap bitmap) {
        // Calls straight through when already on the main thread and posts to it otherwise, so
        // onAvatarCreate runs on the UI thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyListener(bitmap);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    GroupAvatarSetterHelper_.super.notifyListener(bitmap);
                }
            }, 0L);
        }
    }

    @Override
    void createDefaultGroupAvatar(final String jid) {
        // Queued under the serial key 'CreateGroupAvatar'. Any Throwable is passed to the default
        // uncaught-exception handler rather than being lost on the worker thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "CreateGroupAvatar") {
            @Override
            public void execute() {
                try {
                    GroupAvatarSetterHelper_.super.createDefaultGroupAvatar(jid);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
