/*
 * Subclass created through getInstance_. init_ stores the context and application bean before
 * calling afterInject, and rebind repeats the whole sequence with a new context. refreshGroups and
 * refreshUi run inline when already on the main thread and are posted there otherwise. The view
 * setters and showLayoutAction are always posted with no delay, and delayNotifyDataChange is
 * posted with a 1000 ms delay.
 */
package com.lannonix.unicorn.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannonix.unicorn.bean.ApplicationBean_;

import org.androidannotations.api.UiThreadExecutor;

public final class ContactListAdapter_
    extends ContactListAdapter
{

    private Context context_;

    private ContactListAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static ContactListAdapter_ getInstance_(Context context) {
        return new ContactListAdapter_(context);
    }

    /**
     * The fields must be set before afterInject, because its refreshGroups call returns early
     * while context is null.
     */
    private void init_() {
        applicationBean = ApplicationBean_.getInstance_(context_);
        context = context_;
        afterInject();
    }

    /**
     * Re-runs all of init_, including afterInject and its event-bus registration.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void refreshGroups() {
        // Compares the current thread with the main looper's thread to decide between running
        // inline and posting.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
              super.refreshGroups();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    ContactListAdapter_.super.refreshGroups();
                }
            }, 0L);
        }

    }

    @Override
    void showLayoutAction(final View actionLayout, final int visibility) {
        // Posted even when called on the main thread, so the change applies after the current
        // binding finishes.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ContactListAdapter_.super.showLayoutAction(actionLayout, visibility);
            }
        }, 0L);
    }

    @Override
    void setImageView(final ImageView view, final Drawable drawable) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ContactListAdapter_.super.setImageView(view, drawable);
            }
        }, 0L);
    }

    @Override
    void setVisible(final View view, final int visible) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ContactListAdapter_.super.setVisible(view, visible);
            }
        }, 0L);
    }

    @Override
    void setChecked(final ImageView select, final boolean checked) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ContactListAdapter_.super.setChecked(select, checked);
            }
        }, 0L);
    }

    @Override
    void setTextView(final TextView textView, final CharSequence text) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ContactListAdapter_.super.setTextView(textView, text);
            }
        }, 0L);
    }

    @Override
    void refreshUi(final boolean refreshGroups) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.refreshUi(refreshGroups);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    ContactListAdapter_.super.refreshUi(refreshGroups);
                }
            }, 0L);
        }
    }

    @Override
    void delayNotifyDataChange() {
        // The 1000 ms post gives refreshUi(false) its one-second coalescing window.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ContactListAdapter_.super.delayNotifyDataChange();
            }
        }, 1000L);
    }

}
