/*
 * Subclass of DiscussionSettingActivity that binds the discussion settings screen: before the
 * parent's onCreate it loads four strings, five injected instances and the jid extra, then it sets
 * the activity_discussion_setting layout itself, which triggers onViewChanged to find views,
 * attach click handlers and call afterView. Several parent methods are overridden only to change
 * the thread they run on. refreshView and finishMyself go to the main thread, while handleData,
 * clearMessagesAndSession, quitDiscussion, createDiscussionRoom, inviteDiscussion and
 * clearDiscussionHeadCache go to a background executor, with any throwable passed to the default
 * uncaught exception handler. Results for request code 1 go to onResultContactChooser, and
 * IntentBuilder_ carries the jid extra.
 */
package com.lannonix.unicorn.activity;

import java.util.List;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;
import com.lannonix.unicorn.adapter.MemberViewAdapter_;
import com.lannonix.unicorn.bean.ApplicationBean_;
import com.lannonix.unicorn.bean.DiscussionBean_;
import com.lannonix.unicorn.bean.SessionBean_;
import com.lannonix.unicorn.bean.SettingBean_;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.widget.HorizontalListView;
import com.lannonix.unicorn.widget.SwitchButton;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DiscussionSettingActivity_
    extends DiscussionSettingActivity
    implements HasViews, OnViewChangedListener
{

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
    /**
     * Per-instance notifier; this activity registers on it in init_, and setContentView fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bundle key shared by injectExtras_ and the builder's jid setter.
     */
    public final static String JID_EXTRA = "jid";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier only around init_ and the parent's onCreate, so the
        // listener registration in init_ lands here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the previous notifier is restored, but the listener still fires
        // because notifyViewChanged uses this instance's notifier directly. So onViewChanged and
        // afterView run only after the parent's onCreate has returned, and the parent's onCreate
        // cannot rely on the view fields.
        setContentView(R.layout.activity_discussion_setting);
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();

        // Registration must happen while this instance's notifier is current; onCreate guarantees
        // that by calling init_ inside the swap.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.chat_setting_person = resources_.getString(R.string.chat_setting_person);
        this.chat_setting_discuss_member = resources_.getString(R.string.chat_setting_discuss_member);
        // The field name and the resource name differ here: chat_setting_quit_discuss is loaded
        // from discussion_setting_quit.
        this.chat_setting_quit_discuss = resources_.getString(R.string.discussion_setting_quit);
        this.warning_create_discussion_failure = resources_.getString(R.string.warning_create_discussion_failure);
        // The adapter and beans come from their getInstance_ factories with this activity as
        // context, before the parent's onCreate, so its setup can use them.
        this.adapter = MemberViewAdapter_.getInstance_(this);
        this.mSettingBean = SettingBean_.getInstance_(this);
        this.mSessionBean = SessionBean_.getInstance_(this);
        this.applicationBean = ApplicationBean_.getInstance_(this);
        this.discussionBean = DiscussionBean_.getInstance_(this);
        // Extras are read last; jid is assigned only when its key is present.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Fires after the parent attaches the layout, which leads to onViewChanged; the other two
        // overloads behave the same way.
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

    public static DiscussionSettingActivity_.IntentBuilder_ intent(Context context) {
        return new DiscussionSettingActivity_.IntentBuilder_(context);
    }

    public static DiscussionSettingActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new DiscussionSettingActivity_.IntentBuilder_(fragment);
    }

    public static DiscussionSettingActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new DiscussionSettingActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are assigned from the layout just set. A view missing from the layout leaves its
        // field null, and a cast fails if an id refers to a different widget type.
        this.listView = ((HorizontalListView) hasViews.findViewById(R.id.listView));
        this.textChatName = ((TextView) hasViews.findViewById(R.id.text_chat_setting_name));
        this.textMemberNum = ((TextView) hasViews.findViewById(R.id.text_chat_setting_member));
        this.textMemberType = ((TextView) hasViews.findViewById(R.id.text_chat_setting_type));
        this.toChange = hasViews.findViewById(R.id.to_change_icon);
        this.viewChatAdd = hasViews.findViewById(R.id.chat_add);
        this.noDistuibButton = ((SwitchButton) hasViews.findViewById(R.id.switch_chat_setting_no_disturb));
        this.quit = ((Button) hasViews.findViewById(R.id.chat_setting_join_quit));
        // These six views are kept only as locals, because they are needed just to attach click
        // handlers.
        View view_chat_setting_history = hasViews.findViewById(R.id.chat_setting_history);
        View view_chat_setting_picture = hasViews.findViewById(R.id.chat_setting_picture);
        View view_chat_setting_clear = hasViews.findViewById(R.id.chat_setting_clear);
        View view_chat_setting_member = hasViews.findViewById(R.id.chat_setting_member);
        View view_view_chat_setting_no_disturb = hasViews.findViewById(R.id.view_chat_setting_no_disturb);
        View view_view_chat_setting_name = hasViews.findViewById(R.id.view_chat_setting_name);

        // Each handler is attached only when its view exists, so a layout without one of these ids
        // skips that handler instead of throwing.
        if (this.viewChatAdd!= null) {
            this.viewChatAdd.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    DiscussionSettingActivity_.this.clickAddChat();
                }
            }
            );
        }
        if (view_chat_setting_history!= null) {
            view_chat_setting_history.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    DiscussionSettingActivity_.this.viewHistory();
                }
            }
            );
        }
        if (view_chat_setting_picture!= null) {
            view_chat_setting_picture.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    DiscussionSettingActivity_.this.viewPicture();
                }
            }
            );
        }
        if (view_chat_setting_clear!= null) {
            view_chat_setting_clear.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    DiscussionSettingActivity_.this.onClearClick();
                }
            }
            );
        }
        if (view_chat_setting_member!= null) {
            view_chat_setting_member.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    DiscussionSettingActivity_.this.viewMember();
                }
            }
            );
        }
        if (this.quit!= null) {
            this.quit.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The quit button calls showTipQuitDiscussion, not quitDiscussion;
                    // quitDiscussion is the background-dispatched override further down.
                    DiscussionSettingActivity_.this.showTipQuitDiscussion();
                }
            }
            );
        }
        if (view_view_chat_setting_no_disturb!= null) {
            // The click goes to the no-disturb row's container view, not to the SwitchButton bound
            // above.
            view_view_chat_setting_no_disturb.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    DiscussionSettingActivity_.this.clickNoDisturb();
                }
            }
            );
        }
        if (view_view_chat_setting_name!= null) {
            view_view_chat_setting_name.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    DiscussionSettingActivity_.this.changeGroupName();
                }
            }
            );
        }
        // Called last, so every field and handler is in place before the parent's afterView runs.
        afterView();
    }

    private void injectExtras_() {
        // With no extras or no jid key, jid keeps whatever value it already had.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(JID_EXTRA)) {
                this.jid = extras_.getString(JID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads jid after the new intent is stored, so getIntent returns the new one.
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only request code 1 is forwarded, to onResultContactChooser; other codes reach just
            // the parent call above.
            case  1 :
            {
                DiscussionSettingActivity_.this.onResultContactChooser(resultCode, data);
                break;
            }
        }
    }

    @Override
    void refreshView() {
        // Runs inline when already on the main thread, so the refresh is done before this call
        // returns; from any other thread it is posted with no delay and runs later.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            DiscussionSettingActivity_.super.refreshView();
            return;
        }
        // Empty id and zero delay: the runnable is posted to the main thread straight away,
        // outside any named group.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                DiscussionSettingActivity_.super.refreshView();
            }
        }
        , 0L);
    }

    @Override
    void finishMyself() {
        // Always posted, even from the main thread, so the parent's finishMyself runs after the
        // current call stack unwinds rather than at once.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                DiscussionSettingActivity_.super.finishMyself();
            }
        }
        , 0L);
    }

    @Override
    void handleData() {
        // Runs on the library's background executor with no id, no delay and no serial key, so
        // separate calls may run at the same time, and this method returns before the work starts.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    DiscussionSettingActivity_.super.handleData();
                } catch (final Throwable e) {
                    // Any throwable from the parent is handed to the default uncaught exception
                    // handler on the worker thread; the original caller never sees it.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    void clearMessagesAndSession() {
        // Same background dispatch and error routing as handleData.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    DiscussionSettingActivity_.super.clearMessagesAndSession();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    void quitDiscussion() {
        // Same background dispatch as handleData; the confirmation step is shown from the quit
        // button's handler, not here.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    DiscussionSettingActivity_.super.quitDiscussion();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * jids is captured by reference and read only when the task runs, so changes the caller makes
     * to the list afterwards are seen by the parent method.
     */
    @Override
    void createDiscussionRoom(final List<String> jids) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    DiscussionSettingActivity_.super.createDiscussionRoom(jids);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Both arguments are captured for the background task; as with createDiscussionRoom, the list
     * is not copied before the task runs.
     */
    @Override
    void inviteDiscussion(final String jid, final List<String> jids) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    DiscussionSettingActivity_.super.inviteDiscussion(jid, jids);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    void clearDiscussionHeadCache() {
        // Same background dispatch and error routing as handleData.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    DiscussionSettingActivity_.super.clearDiscussionHeadCache();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<DiscussionSettingActivity_.IntentBuilder_>
    {
        private android.app.Fragment fragment_;
        /**
         * Set only when the builder is made from a support fragment, which then launches ahead of
         * the platform fragment and the context.
         */
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, DiscussionSettingActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), DiscussionSettingActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), DiscussionSettingActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch order is support fragment, then platform fragment, then Activity context; the
            // support fragment path passes no lastOptions.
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
                        // A non-Activity context starts the activity without a request code, so no
                        // result comes back.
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
        public DiscussionSettingActivity_.IntentBuilder_ jid(String jid) {
            // Stored under jid and read back into the jid field by injectExtras_.
            return super.extra(JID_EXTRA, jid);
        }
    }
}
