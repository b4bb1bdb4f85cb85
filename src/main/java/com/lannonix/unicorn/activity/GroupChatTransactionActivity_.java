/*
 * Wires the base group-chat activity to its beans, its "jid" extra and its views, and moves some
 * base methods onto the right thread. onCreate installs this instance's OnViewChangedNotifier,
 * injects beans and extras, runs the base onCreate, restores the previous notifier, then inflates
 * the layout. Inflating fires onViewChanged, which binds the avatar, name, member-count and join
 * views, hooks the join click and finally calls afterViews. showConfirmDialog and
 * backToSessionList run the base code on the main thread, while onJoinButtonClick and
 * joinGroupChat run it on a background executor. IntentBuilder_ builds the launching intent and
 * carries jid under the key injectExtras_ reads.
 */
package com.lannonix.unicorn.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;
import com.lannonix.unicorn.bean.ApplicationBean_;
import com.lannonix.unicorn.bean.ContactBean_;
import com.lannonix.unicorn.bean.GroupChatBean_;
import com.lannonix.unicorn.uicomponent.R;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GroupChatTransactionActivity_
    extends GroupChatTransactionActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Plain delegation, declared so this class satisfies HasViews and the notifier can look up
     * views through the activity.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
    /**
     * Per-instance notifier; listeners registered while it is the current notifier are called each
     * time any setContentView overload runs.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    public final static String JID_EXTRA = "jid";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current so the registerOnViewChangedListener call inside
        // init_ attaches to it; the notifier that was current before is kept for restoring.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection happens before the base onCreate, so base code already sees the beans and jid.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the earlier notifier so later registrations made elsewhere do not attach to
        // this activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after the base onCreate; this call fires onViewChanged, so view fields and
        // afterViews are only ready from here on.
        setContentView(R.layout.activity_group_chat_transaction);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.mAppBean = ApplicationBean_.getInstance_(this);
        this.mGroupChatBean = GroupChatBean_.getInstance_(this);
        this.mContactBean = ContactBean_.getInstance_(this);
        injectExtras_();
    }

    /**
     * Each overload notifies after the content is set, so view fields are rebound and afterViews
     * runs again whenever content is replaced.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Static entry points; the Fragment overloads let startForResult deliver the result to that
     * fragment instead of its activity.
     */
    public static GroupChatTransactionActivity_.IntentBuilder_ intent(Context context) {
        return new GroupChatTransactionActivity_.IntentBuilder_(context);
    }

    public static GroupChatTransactionActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new GroupChatTransactionActivity_.IntentBuilder_(fragment);
    }

    public static GroupChatTransactionActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new GroupChatTransactionActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null when the layout lacks an id, and casting null succeeds, so
        // fields may be null; hence the check before attaching the listener.
        this.mImgAvatar = ((ImageView) hasViews.findViewById(R.id.img_avatar));
        this.mTxtName = ((TextView) hasViews.findViewById(R.id.txt_name));
        this.mTxtMemberCount = ((TextView) hasViews.findViewById(R.id.txt_member_count));
        this.mBtnJoin = ((TextView) hasViews.findViewById(R.id.btn_join));
        if (this.mBtnJoin!= null) {
            this.mBtnJoin.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Goes through the overriding onJoinButtonClick below, so the base click logic
                    // runs off the main thread.
                    GroupChatTransactionActivity_.this.onJoinButtonClick();
                }
            }
            );
        }
        // Called last, after every field has been assigned.
        afterViews();
    }

    /**
     * jid is written only when the key is present; with no extras or no "jid" key it keeps its
     * previous value.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(JID_EXTRA)) {
                this.jid = extras_.getString(JID_EXTRA);
            }
        }
    }

    /**
     * Re-reads extras so jid follows the replacement intent; a new intent without the key leaves
     * the old jid in place.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * On the main thread the base method runs synchronously; from any other thread it is posted
     * with zero delay, so the caller returns before the dialog appears.
     */
    @Override
    void showConfirmDialog(final String jid) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            GroupChatTransactionActivity_.super.showConfirmDialog(jid);
            return;
        }
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                GroupChatTransactionActivity_.super.showConfirmDialog(jid);
            }
        }
        , 0L);
    }

    /**
     * Same thread rule as showConfirmDialog: direct call on the main thread, otherwise posted to
     * it.
     */
    @Override
    void backToSessionList() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            GroupChatTransactionActivity_.super.backToSessionList();
            return;
        }
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                GroupChatTransactionActivity_.super.backToSessionList();
            }
        }
        , 0L);
    }

    /**
     * The base handler runs on a background thread, so it must not touch views directly; any
     * Throwable is passed to the default uncaught-exception handler instead of being dropped by
     * the executor.
     */
    @Override
    void onJoinButtonClick() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    GroupChatTransactionActivity_.super.onJoinButtonClick();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Same background pattern as onJoinButtonClick; jid and confirm are final so the task can
     * capture them.
     */
    @Override
    void joinGroupChat(final String jid, final String confirm) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    GroupChatTransactionActivity_.super.joinGroupChat(jid, confirm);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Builds an intent targeting this activity and records which fragment, if any, should receive
     * the result.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<GroupChatTransactionActivity_.IntentBuilder_>
    {
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, GroupChatTransactionActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // Uses the fragment's host activity as the context, so the fragment must be attached
            // when this is called.
            super(fragment.getActivity(), GroupChatTransactionActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), GroupChatTransactionActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Launcher priority: support fragment, then platform fragment, then an Activity context
         * via ActivityCompat; any other context gets plain startActivity, where requestCode is
         * ignored and no result returns. The support-fragment path does not pass lastOptions.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * @param jid
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public GroupChatTransactionActivity_.IntentBuilder_ jid(String jid) {
            // Writes under JID_EXTRA, the same key injectExtras_ reads in the started activity.
            return super.extra(JID_EXTRA, jid);
        }
    }
}
