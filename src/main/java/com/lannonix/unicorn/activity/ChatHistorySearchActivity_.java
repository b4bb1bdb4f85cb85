/*
 * Adds the wiring for the chat history search screen. onCreate injects the history adapter, the
 * application and adapter beans and the "jid" extra. Setting the layout then triggers
 * onViewChanged, which binds the search field, the list and the empty layout, attaches the cancel
 * handler and calls afterView. searchMessage runs the parent's search on a background executor,
 * refreshView shows data on the main thread, and handleDelay runs the parent's code on the main
 * thread one second after it is called. A nested builder creates the launching intent.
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
import com.lannonix.unicorn.adapter.ChatHistoryAdapter_;
import com.lannonix.unicorn.bean.AdapterBean_;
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

public final class ChatHistorySearchActivity_
    extends ChatHistorySearchActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Public override required by HasViews so onViewChanged can look up views through this
     * activity.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
    /**
     * Fired by each setContentView overload so that views are rebound after any layout change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    public final static String JID_EXTRA = "jid";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers this activity with the static current notifier, so this notifier is made
        // current first and the old one is saved.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // The beans and jid are assigned before this call, so the parent's onCreate can use them.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call triggers onViewChanged. The search field, list and empty layout stay null
        // until it runs.
        setContentView(R.layout.activity_chat_history_search);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.adapter = ChatHistoryAdapter_.getInstance_(this);
        this.applicationBean = ApplicationBean_.getInstance_(this);
        this.adapterBean = AdapterBean_.getInstance_(this);
        // jid is read last in init_, still before the parent's onCreate.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the parent inflates the layout rebinds the fields and runs afterView for
        // each new layout.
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

    public static ChatHistorySearchActivity_.IntentBuilder_ intent(Context context) {
        return new ChatHistorySearchActivity_.IntentBuilder_(context);
    }

    public static ChatHistorySearchActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ChatHistorySearchActivity_.IntentBuilder_(fragment);
    }

    public static ChatHistorySearchActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ChatHistorySearchActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.searchEditText = ((EditText) hasViews.findViewById(R.id.search));
        this.listView = ((ListView) hasViews.findViewById(R.id.listView));
        // Kept as a plain View, since only the layout's presence is needed and not a specific
        // widget type.
        this.empty_layout = hasViews.findViewById(R.id.empty_layout);
        View view_cancel = hasViews.findViewById(R.id.cancel);

        // The cancel listener is attached only when that view exists, so its absence causes no
        // error.
        if (view_cancel!= null) {
            view_cancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    ChatHistorySearchActivity_.this.cancel();
                }
            }
            );
        }
        // Runs once all three fields and the cancel handler are set.
        afterView();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Without extras or a "jid" key, jid keeps its previous value.
        if (extras_!= null) {
            if (extras_.containsKey(JID_EXTRA)) {
                this.jid = extras_.getString(JID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A replacement intent refreshes jid. If the key is absent, the old value remains.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void refreshView(final Collection<RyMessage> data) {
        // On the main thread the parent runs inline. Otherwise it is posted, and the calling
        // thread returns before the view changes.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            ChatHistorySearchActivity_.super.refreshView(data);
            return;
        }
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ChatHistorySearchActivity_.super.refreshView(data);
            }
        }
        , 0L);
    }

    @Override
    void handleDelay(final String keyword) {
        // Always posted, with a delay of 1000 ms. For example, a call made while typing runs the
        // parent's code on the main thread about one second later with the keyword captured at
        // call time.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ChatHistorySearchActivity_.super.handleDelay(keyword);
            }
        }
        , 1000L);
    }

    @Override
    void searchMessage(final String highlightStr) {
        // The search runs on a background thread and this call returns at once. highlightStr is
        // captured at call time.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    ChatHistorySearchActivity_.super.searchMessage(highlightStr);
                } catch (final Throwable e) {
                    // Failures are passed to the default uncaught-exception handler rather than
                    // being lost in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ChatHistorySearchActivity_.IntentBuilder_>
    {
        /**
         * Only the matching fragment constructor sets one of these. startForResult uses them to
         * deliver the result to that fragment.
         */
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ChatHistorySearchActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's activity is used as the context, so the fragment must already be
            // attached.
            super(fragment.getActivity(), ChatHistorySearchActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ChatHistorySearchActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Order of checks: support fragment, framework fragment, then an Activity context.
            // Only the first present one starts the activity.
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
                        // A context that is not an Activity has nowhere to deliver a result, so
                        // the activity is started without the request code.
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
        public ChatHistorySearchActivity_.IntentBuilder_ jid(String jid) {
            // Puts jid under JID_EXTRA so injectExtras_ can read it in the started activity.
            return super.extra(JID_EXTRA, jid);
        }
    }
}
