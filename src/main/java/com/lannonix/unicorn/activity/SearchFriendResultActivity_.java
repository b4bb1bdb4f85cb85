/*
 * Adds view binding, extra injection and thread dispatch to SearchFriendResultActivity. Before the
 * parent's onCreate it fills the application bean, the adapter and keyWord. After it, setting the
 * shared recycler-view layout binds listView and empty_layout and calls afterViews. searchUser and
 * handleData run on background threads. searchResult, SearchResultErrorHandler and refreshListView
 * are always posted to the main thread, so the background work can hand results back to the UI.
 * IntentBuilder_ passes keyWord as an extra.
 */
package com.lannonix.unicorn.activity;

import java.util.ArrayList;
import java.util.List;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import com.lannonix.unicorn.adapter.SearchFriendAdapter_;
import com.lannonix.unicorn.bean.ApplicationBean_;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyVCard;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SearchFriendResultActivity_
    extends SearchFriendResultActivity
    implements HasViews, OnViewChangedListener
{

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
    /**
     * Receives this activity as listener in init_ and is fired by every setContentView overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * keyWord travels under the literal "jid"; both the builder's keyWord() and injectExtras_ use
     * this constant, so they agree.
     */
    public final static String KEY_WORD_EXTRA = "jid";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so applicationBean, adapter and keyWord are ready when the
        // parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts the earlier notifier back so registrations after onCreate don't attach here.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged through the int overload below, which binds the
        // list views.
        setContentView(R.layout.view_common_recycleview);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.applicationBean = ApplicationBean_.getInstance_(this);
        this.adapter = SearchFriendAdapter_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notify after inflation; a repeated setContentView rebinds listView and empty_layout and
        // reruns afterViews.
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
     * Usage: intent(ctx).keyWord(text).start(); the fragment overloads route startForResult
     * through that fragment.
     */
    public static SearchFriendResultActivity_.IntentBuilder_ intent(Context context) {
        return new SearchFriendResultActivity_.IntentBuilder_(context);
    }

    public static SearchFriendResultActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new SearchFriendResultActivity_.IntentBuilder_(fragment);
    }

    public static SearchFriendResultActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new SearchFriendResultActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // listView must be a RecyclerView; empty_layout is kept as a plain View, so any view type
        // under that id works.
        this.listView = ((RecyclerView) hasViews.findViewById(R.id.listView));
        this.empty_layout = hasViews.findViewById(R.id.empty_layout);
        // Runs last so afterViews sees both bound views.
        afterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // If the extras or the key are absent, keyWord keeps its current value.
            if (extras_.containsKey(KEY_WORD_EXTRA)) {
                this.keyWord = extras_.getString(KEY_WORD_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A replacement intent updates keyWord only when it carries the key.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void searchResult(final ArrayList<String> userList) {
        // Always posted, even from the main thread, so the update runs after the current
        // main-thread work ends instead of inline.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SearchFriendResultActivity_.super.searchResult(userList);
            }
        }
        , 0L);
    }

    @Override
    void SearchResultErrorHandler() {
        // Posted like searchResult, so error display never runs synchronously with its caller.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SearchFriendResultActivity_.super.SearchResultErrorHandler();
            }
        }
        , 0L);
    }

    @Override
    void refreshListView(final List<RyVCard> contactModels) {
        // The list is captured as passed; the parent's refreshListView reads it when the post
        // runs, not at call time.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SearchFriendResultActivity_.super.refreshListView(contactModels);
            }
        }
        , 0L);
    }

    @Override
    void searchUser() {
        // Runs the parent's searchUser on a background thread and returns at once; a thrown error
        // goes to the default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    SearchFriendResultActivity_.super.searchUser();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    void handleData(final ArrayList<String> userList) {
        // Also runs in the background, so its own UI updates have to go through the posted methods
        // above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    SearchFriendResultActivity_.super.handleData(userList);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * At most one fragment field is set, by the constructor used; both null means the plain
     * context starts the activity.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<SearchFriendResultActivity_.IntentBuilder_>
    {
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SearchFriendResultActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment must be attached so getActivity() yields the context.
            super(fragment.getActivity(), SearchFriendResultActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), SearchFriendResultActivity_.class);
            fragmentSupport_ = fragment;
        }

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
         * @param keyWord
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public SearchFriendResultActivity_.IntentBuilder_ keyWord(String keyWord) {
            // Writes keyWord under KEY_WORD_EXTRA, which injectExtras_ reads.
            return super.extra(KEY_WORD_EXTRA, keyWord);
        }
    }
}
