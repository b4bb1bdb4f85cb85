/*
 * Subclass of NewsPagerFragment that fills the parent's fields from the fragment lifecycle and
 * moves two parent methods onto other threads. onCreate installs this fragment's notifier while
 * init_ registers the listener, copies arguments, fetches the two beans and restores saved state.
 * After onCreateView supplies the view, onViewCreated fires the notifier, and onViewChanged binds
 * the three views and then runs afterViews. onDestroyView clears those views and sets
 * viewDestroyed_, which getNews (background) and hideLoadingAndCompleteRefresh (UI thread) check
 * before calling the parent. FragmentBuilder_ packs id, authKey and serverUrl into the arguments
 * bundle that injectFragmentArguments_ later reads back.
 */
package com.lannonix.unicorn.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lannonix.unicorn.adapter.NewsPagerAdapter_;
import com.lannonix.unicorn.bean.ApplicationBean_;
import com.lannonix.unicorn.uicomponent.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewsPagerFragment_
    extends NewsPagerFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * These keys must equal the literal strings written by the FragmentBuilder_ setters, or
     * injectFragmentArguments_ finds nothing.
     */
    public final static String AUTH_KEY_ARG = "authKey";
    public final static String ID_ARG = "id";
    public final static String SERVER_URL_ARG = "serverUrl";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Volatile because the background task in getNews reads it while the UI thread writes it in
     * onCreateView and onDestroyView.
     */
    private volatile boolean viewDestroyed_ = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier swap makes init_'s registerOnViewChangedListener land on this
        // fragment's notifier; the previous one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so arguments, beans and restored state are already set when
        // the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView and after onDestroyView there is no view, so lookups in
        // onViewChanged would return null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent may supply its own view; only a null result inflates fragment_news_pager,
        // unattached because the fragment manager adds it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_news_pager, container, false);
        }
        // Reset so calls queued after a rebuilt view run again after an earlier onDestroyView.
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the views keeps the detached layout from being held until the next
        // onCreateView.
        contentView_ = null;
        mPullToRefreshListView = null;
        mTextView = null;
        emptyImage = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        applicationBean = ApplicationBean_.getInstance_(getActivity());
        mAdapter = NewsPagerAdapter_.getInstance_(getActivity());
        // Runs after argument injection, so saved pageno and newsJson replace any earlier values.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged only after the parent's onViewCreated, so afterViews sees bound
        // views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static NewsPagerFragment_.FragmentBuilder_ builder() {
        return new NewsPagerFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mPullToRefreshListView = ((PullToRefreshListView) hasViews.findViewById(R.id.list_view_news));
        mTextView = ((TextView) hasViews.findViewById(R.id.text));
        emptyImage = ((ImageView) hasViews.findViewById(R.id.empty_image));
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no bundle or a missing key, the field keeps its default value.
        if (args_!= null) {
            if (args_.containsKey(ID_ARG)) {
                id = args_.getString(ID_ARG);
            }
            if (args_.containsKey(AUTH_KEY_ARG)) {
                authKey = args_.getString(AUTH_KEY_ARG);
            }
            if (args_.containsKey(SERVER_URL_ARG)) {
                serverUrl = args_.getString(SERVER_URL_ARG);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match those read in restoreSavedInstanceState_.
        outState.putInt("pageno", pageno);
        outState.putString("newsJson", newsJson);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            // A missing key gives 0 and null rather than failing.
            pageno = savedInstanceState.getInt("pageno");
            newsJson = savedInstanceState.getString("newsJson");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 123 is routed to onResult; any other code just reaches the parent.
        switch (requestCode) {
            case 123 :
                onResult(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    void getNews(final boolean firstPage) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    // Checked when the task runs, not when queued, so a view destroyed in between
                    // skips the parent call.
                    if (!viewDestroyed_) {
                        NewsPagerFragment_.super.getNews(firstPage);
                    }
                } catch (Throwable e) {
                    // Errors go to the default uncaught handler, which may end the process,
                    // instead of dying silently on the worker.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void hideLoadingAndCompleteRefresh() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // Same late check as getNews: a destroyed view means the parent's UI work is
                // skipped.
                if (!viewDestroyed_) {
                    NewsPagerFragment_.super.hideLoadingAndCompleteRefresh();
                }
            }

        }, 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<NewsPagerFragment_.FragmentBuilder_, NewsPagerFragment>
    {


        @Override
        public NewsPagerFragment build() {
            NewsPagerFragment_ fragment_ = new NewsPagerFragment_();
            // args is the bundle held by the FragmentBuilder base that the setters below fill.
            fragment_.setArguments(args);
            return fragment_;
        }

        public NewsPagerFragment_.FragmentBuilder_ id(String id) {
            args.putString("id", id);
            return this;
        }

        public NewsPagerFragment_.FragmentBuilder_ authKey(String authKey) {
            args.putString("authKey", authKey);
            return this;
        }

        public NewsPagerFragment_.FragmentBuilder_ serverUrl(String serverUrl) {
            args.putString("serverUrl", serverUrl);
            return this;
        }

    }

}
