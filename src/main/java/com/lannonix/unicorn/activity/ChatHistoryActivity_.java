/*
 * Adds the wiring for the paged chat history screen. onCreate injects the history adapter, the
 * application bean and the "jid" extra. Setting the layout then triggers onViewChanged, which
 * binds the page counter, the list and the page-number field, attaches six click handlers and
 * calls afterViews. Each overridden method has a fixed thread: position lookup, page counting,
 * page loading, row selection after load and clearing run on a background executor, while pager
 * UI, list updates, adapter notification, row selection and message location run on the main
 * thread. A result coming back with request code 1 goes to onResultSearch.
 */
package com.lannonix.unicorn.activity;

import java.util.Collection;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.lannonix.unicorn.adapter.ChatHistoryAdapter_;
import com.lannonix.unicorn.bean.ApplicationBean_;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyMessage;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChatHistoryActivity_
    extends ChatHistoryActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Public override that lets this activity serve as the HasViews passed to onViewChanged.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
    /**
     * Notifier owned by this activity. Firing it after each setContentView makes the registered
     * listeners rebind views from the new layout.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Name of the extra that carries jid. The builder writes it and injectExtras_ reads it.
     */
    public final static String JID_EXTRA = "jid";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers listeners with the static current notifier, so this activity's notifier
        // has to be current first. The one it replaces is saved.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // The adapter, the bean and jid are assigned before this call, so the parent's onCreate
        // never sees them unset.
        super.onCreate(savedInstanceState);
        // The previous notifier is put back once creation is done. Later notifications use the
        // instance field directly.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call triggers onViewChanged. Until then the list, counter and page field are null
        // and no click handler is attached.
        setContentView(R.layout.activity_chat_history);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.adapter = ChatHistoryAdapter_.getInstance_(this);
        this.applicationBean = ApplicationBean_.getInstance_(this);
        // Extras are read after the beans, so jid is set from the launching intent before
        // super.onCreate.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after every layout change rebinds all view fields and listeners and runs
        // afterViews again.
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

    public static ChatHistoryActivity_.IntentBuilder_ intent(Context context) {
        return new ChatHistoryActivity_.IntentBuilder_(context);
    }

    public static ChatHistoryActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ChatHistoryActivity_.IntentBuilder_(fragment);
    }

    public static ChatHistoryActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ChatHistoryActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null, and its button gets no listener,
        // without raising an error.
        this.countPagerText = ((TextView) hasViews.findViewById(R.id.pagerCount));
        this.chatHistoryListView = ((ListView) hasViews.findViewById(R.id.chat_history));
        this.currentPagerNumEditText = ((EditText) hasViews.findViewById(R.id.current_pager));
        View view_clear_message = hasViews.findViewById(R.id.clear_message);
        View view_search = hasViews.findViewById(R.id.search);
        View view_previous_pager = hasViews.findViewById(R.id.previous_pager);
        View view_next_pager = hasViews.findViewById(R.id.next_pager);
        View view_to_end = hasViews.findViewById(R.id.to_end);
        View view_to_start = hasViews.findViewById(R.id.to_start);

        // A listener is attached only when its view exists, so a layout that lacks one of these
        // buttons still loads.
        if (view_clear_message!= null) {
            view_clear_message.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    ChatHistoryActivity_.this.onChatHistoryClick();
                }
            }
            );
        }
        if (view_search!= null) {
            view_search.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    ChatHistoryActivity_.this.startSearch();
                }
            }
            );
        }
        if (view_previous_pager!= null) {
            view_previous_pager.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    ChatHistoryActivity_.this.previousPager();
                }
            }
            );
        }
        if (view_next_pager!= null) {
            view_next_pager.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    ChatHistoryActivity_.this.nextPager();
                }
            }
            );
        }
        if (view_to_end!= null) {
            view_to_end.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    ChatHistoryActivity_.this.toEnd();
                }
            }
            );
        }
        if (view_to_start!= null) {
            view_to_start.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    ChatHistoryActivity_.this.toStart();
                }
            }
            );
        }
        // Called last, once every field and click handler is in place, so afterViews can use all
        // the bound views.
        afterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Missing extras or a missing "jid" key leave jid unchanged rather than clearing it.
        if (extras_!= null) {
            if (extras_.containsKey(JID_EXTRA)) {
                this.jid = extras_.getString(JID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Setting a new intent re-reads jid. If the new intent has no "jid", the old value
        // remains.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is dispatched, passing the result code and the returned intent to
        // onResultSearch. Any other code is handled by the parent alone.
        switch (requestCode) {
            case  1 :
            {
                ChatHistoryActivity_.this.onResultSearch(resultCode, data);
                break;
            }
        }
    }

    @Override
    void locationMessagePosition(final int locationPager, final int locationItem) {
        // Always posted to the main thread, even when called there, so the parent code runs on a
        // later turn of the main loop and not inline. The arguments are captured by value.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ChatHistoryActivity_.super.locationMessagePosition(locationPager, locationItem);
            }
        }
        , 0L);
    }

    @Override
    void selectRow(final int row) {
        // Posted the same way as locationMessagePosition, so the row is selected after this call
        // has returned, never during it.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ChatHistoryActivity_.super.selectRow(row);
            }
        }
        , 0L);
    }

    @Override
    void initPagerUI() {
        // On the main thread the parent runs inline, so the pager UI is updated by the time this
        // returns. From any other thread the work is posted and the caller continues first.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            ChatHistoryActivity_.super.initPagerUI();
            return;
        }
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ChatHistoryActivity_.super.initPagerUI();
            }
        }
        , 0L);
    }

    @Override
    void updateMessageList(final Collection<RyMessage> messages) {
        // Uses the same inline-or-post rule as initPagerUI. The collection reference is handed to
        // the posted task as given, with no copy made in this method.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            ChatHistoryActivity_.super.updateMessageList(messages);
            return;
        }
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ChatHistoryActivity_.super.updateMessageList(messages);
            }
        }
        , 0L);
    }

    @Override
    void notifyAdapterChanged() {
        // Always posted, even from the main thread, so the adapter notification happens after the
        // current main-thread work.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ChatHistoryActivity_.super.notifyAdapterChanged();
            }
        }
        , 0L);
    }

    @Override
    void getMessagePosition(final long messageId) {
        // The four tasks named "ChatHistoryActivity" (position lookup, page count, page load and
        // row selection after load) share a serial. The executor runs them one after another in
        // submission order, so a later one starts only after the earlier one ends.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "ChatHistoryActivity") {

            @Override
            public void execute() {
                try {
                    ChatHistoryActivity_.super.getMessagePosition(messageId);
                } catch (final Throwable e) {
                    // Failures go to the default uncaught-exception handler instead of
                    // disappearing in the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    void initPagerNum() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "ChatHistoryActivity") {

            @Override
            public void execute() {
                try {
                    ChatHistoryActivity_.super.initPagerNum();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    void showMessageByPager(final int pagerNum) {
        // Returns at once. The page number is captured when the call is made, and the load starts
        // once any earlier task in the same serial has finished.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "ChatHistoryActivity") {

            @Override
            public void execute() {
                try {
                    ChatHistoryActivity_.super.showMessageByPager(pagerNum);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    void selectRowAfterLoad(final int row) {
        // It shares the serial with showMessageByPager. When queued after a page load, this task
        // starts only once that load has completed.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "ChatHistoryActivity") {

            @Override
            public void execute() {
                try {
                    ChatHistoryActivity_.super.selectRowAfterLoad(row);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    void clearMessageAndSession() {
        // Clearing runs off the main thread, and this call returns before the clearing is done.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    ChatHistoryActivity_.super.clearMessageAndSession();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Builds the intent that opens this activity, with jid as the only extra offered.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ChatHistoryActivity_.IntentBuilder_>
    {
        /**
         * Set only by the matching fragment constructor, and at most one of the two. They steer
         * startForResult so the result returns to that fragment.
         */
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ChatHistoryActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's activity becomes the context, so the fragment must be attached when
            // the builder is created.
            super(fragment.getActivity(), ChatHistoryActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ChatHistoryActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Tried in order: support fragment, framework fragment, Activity context. The first
            // one present starts the activity.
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
                        // A context that is not an Activity cannot get a result back, so the
                        // activity is started without the request code.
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
        public ChatHistoryActivity_.IntentBuilder_ jid(String jid) {
            // Stored under JID_EXTRA, where injectExtras_ looks for it.
            return super.extra(JID_EXTRA, jid);
        }
    }
}
