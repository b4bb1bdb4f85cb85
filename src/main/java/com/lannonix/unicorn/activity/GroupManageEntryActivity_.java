/*
 * Connects the group-management entry screen to the application bean, the "jid" extra, its views
 * and its worker threads. onCreate injects the bean and extras while this instance's notifier is
 * current, restores the previous notifier, then inflates the layout, which fires onViewChanged.
 * onViewChanged keeps the set-administrator and delete-member views as fields, looks up the
 * edit-profile and settings views only locally, attaches four click handlers and then calls
 * afterViews. Room-type loading and saving run on named serial background tasks, and showing the
 * room-type dialog is forced onto the main thread. IntentBuilder_ passes jid under the key that
 * injectExtras_ reads.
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
import android.widget.TextView;
import com.lannonix.unicorn.bean.ApplicationBean_;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyGroupChat.GroupChatType;
import com.lannonix.unicorn.xmpp.interfaces.RyGroupChatManager.RyGroupChatInfo.RyRoomType;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GroupManageEntryActivity_
    extends GroupManageEntryActivity
    implements HasViews, OnViewChangedListener
{

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
    /**
     * Per-instance notifier; the listener registered in init_ is called whenever a setContentView
     * overload runs.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    public final static String JID_EXTRA = "jid";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier current so init_'s registration attaches to it; the earlier one is
        // kept for restoring.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before the base onCreate so the base code already sees mAppBean and jid.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the earlier notifier so later registrations elsewhere do not land on this
        // activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflated after the base onCreate; this fires onViewChanged, so view fields and click
        // handlers exist only from this point.
        setContentView(R.layout.activity_group_manage_entry);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.mAppBean = ApplicationBean_.getInstance_(this);
        injectExtras_();
    }

    /**
     * Each overload notifies after the content is set, so fields and listeners are rebound
     * whenever the content changes.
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
     * Static entry points; with a Fragment overload, startForResult delivers the result to that
     * fragment.
     */
    public static GroupManageEntryActivity_.IntentBuilder_ intent(Context context) {
        return new GroupManageEntryActivity_.IntentBuilder_(context);
    }

    public static GroupManageEntryActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new GroupManageEntryActivity_.IntentBuilder_(fragment);
    }

    public static GroupManageEntryActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new GroupManageEntryActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These two views are kept as fields while the other two are only local, so base code can
        // reach only these two later; any may be null if the layout lacks its id.
        this.mTxtSetAdministrator = ((TextView) hasViews.findViewById(R.id.txt_set_administrator));
        this.mTxtDeleteMember = ((TextView) hasViews.findViewById(R.id.txt_delete_member));
        View view_txt_edit_group_profile = hasViews.findViewById(R.id.txt_edit_group_profile);
        View view_txt_group_settings = hasViews.findViewById(R.id.txt_group_settings);

        // Each listener is attached only when its view exists, so a layout without one of these
        // ids simply has no handler for it.
        if (view_txt_edit_group_profile!= null) {
            view_txt_edit_group_profile.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    GroupManageEntryActivity_.this.onEditGroupProfileClick();
                }
            }
            );
        }
        if (this.mTxtSetAdministrator!= null) {
            this.mTxtSetAdministrator.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    GroupManageEntryActivity_.this.onSetAdministratorClick();
                }
            }
            );
        }
        if (this.mTxtDeleteMember!= null) {
            this.mTxtDeleteMember.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    GroupManageEntryActivity_.this.onDeteleMemberClick();
                }
            }
            );
        }
        if (view_txt_group_settings!= null) {
            view_txt_group_settings.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    GroupManageEntryActivity_.this.onGroupSettingsClick();
                }
            }
            );
        }
        // Called after all four handlers are attached.
        afterViews();
    }

    /**
     * jid is overwritten only when the key is present; otherwise the previous value stays.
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
     * Keeps jid in step with a replacement intent; one without the key leaves the old jid.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Runs the base method at once on the main thread; from other threads it is posted with zero
     * delay, so the caller returns before the dialog shows.
     */
    @Override
    void showRoomTypeDialog(final RyRoomType currentRoomType) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            GroupManageEntryActivity_.super.showRoomTypeDialog(currentRoomType);
            return;
        }
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                GroupManageEntryActivity_.super.showRoomTypeDialog(currentRoomType);
            }
        }
        , 0L);
    }

    /**
     * The serial key makes tasks submitted with "loadRoomTypeDialog" run one at a time in order,
     * so overlapping requests do not load in parallel; a Throwable goes to the default
     * uncaught-exception handler.
     */
    @Override
    void loadRoomTypeDialog() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "loadRoomTypeDialog") {

            @Override
            public void execute() {
                try {
                    GroupManageEntryActivity_.super.loadRoomTypeDialog();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Runs the base save on its own serial queue, separate from the loading queue, so two saves do
     * not overlap; roomType is final so the task can capture it.
     */
    @Override
    void saveRoomType(final GroupChatType roomType) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "saveRoomType") {

            @Override
            public void execute() {
                try {
                    GroupManageEntryActivity_.super.saveRoomType(roomType);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Builds the launching intent and remembers which fragment, if any, receives the result.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<GroupManageEntryActivity_.IntentBuilder_>
    {
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, GroupManageEntryActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // Needs an attached fragment, since the context comes from its activity.
            super(fragment.getActivity(), GroupManageEntryActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), GroupManageEntryActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Launcher order: support fragment, platform fragment, Activity context via
         * ActivityCompat; a non-Activity context uses startActivity, so requestCode is ignored and
         * no result comes back.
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
        public GroupManageEntryActivity_.IntentBuilder_ jid(String jid) {
            // Uses JID_EXTRA, the key injectExtras_ in the started activity reads.
            return super.extra(JID_EXTRA, jid);
        }
    }
}
