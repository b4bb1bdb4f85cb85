/*
 * Subclass of SearchFragment that supplies the behaviour its annotations declare: argument
 * injection, bean lookup, view binding, click wiring and thread dispatch. onCreate installs this
 * fragment's notifier while init_ registers and injects, then restores the previous notifier.
 * onViewCreated fires the notifier, and onViewChanged binds the views and finally calls
 * afterViews. doSearch and doClickMore are queued on the serial "search" queue, refreshView is
 * posted to the UI thread, and all three skip their work once viewDestroyed_ is set.
 * FragmentBuilder_ stores arguments under the same keys injectFragmentArguments_ reads.
 */
package com.lannonix.unicorn.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lannonix.unicorn.adapter.CommonContactNewAdapter_;
import com.lannonix.unicorn.bean.ApplicationBean_;
import com.lannonix.unicorn.bean.UrlBean;
import com.lannonix.unicorn.helper.ApplicationHelper_;
import com.lannonix.unicorn.model.ContactModel;
import com.lannonix.unicorn.model.ShareInfo;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SearchFragment_
    extends SearchFragment
    implements HasViews, OnViewChangedListener
{

    public final static String IS_TRANSFORM_ARG = "isTransform";
    public final static String TRAN_MESSAGE_INDEX_ARG = "tranMessageIndex";
    public final static String IS_SHARE_ARG = "isShare";
    public final static String SHARE_INFO_ARG = "shareInfo";
    public final static String URL_BEAN_ARG = "urlBean";
    public final static String IS_CHOOSE_ARG = "isChoose";
    public final static String TYPES_ARG = "types";
    /**
     * Notifier owned by this fragment; view binding is delivered through it rather than through
     * whichever notifier is current at the time.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Volatile because queued background tasks read it to decide whether to run after
     * onDestroyView has set it.
     */
    private volatile boolean viewDestroyed_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier it displaces, so the registration in init_ targets
        // this fragment's notifier and the previous one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, when no content view is held.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates fragment_common_search only when the superclass supplies no view; a new view
        // also clears viewDestroyed_, so queued work runs again.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(com.lannonix.unicorn.uicomponent.R.layout.fragment_common_search, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // View references are dropped and the flag set, so tasks still queued or posted skip their
        // bodies instead of touching the destroyed views.
        contentView_ = null;
        search = null;
        emptyView = null;
        listView = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        // Must run before injection and bean lookup are used; it registers this fragment on the
        // notifier swapped in by onCreate.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        dictionaryAdapter = CommonContactNewAdapter_.getInstance_(getActivity());
        applicationBean = ApplicationBean_.getInstance_(getActivity());
        applicationHelper = ApplicationHelper_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding waits until the view exists, so afterViews always sees the bound fields.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SearchFragment_.FragmentBuilder_ builder() {
        return new SearchFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Binds the three views; cancel gets a click listener only if the layout contains it, and
        // afterViews runs last, once the fields are set.
        search = ((EditText) hasViews.findViewById(com.lannonix.unicorn.uicomponent.R.id.search));
        emptyView = hasViews.findViewById(com.lannonix.unicorn.uicomponent.R.id.empty_layout);
        listView = ((RecyclerView) hasViews.findViewById(com.lannonix.unicorn.uicomponent.R.id.listView));
        View view_cancel = hasViews.findViewById(com.lannonix.unicorn.uicomponent.R.id.cancel);
        if (view_cancel!= null) {
            view_cancel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    clickCancel();
                }

            }
            );
        }
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Only keys present in the bundle are assigned; a missing key leaves the field at its Java
        // default (false, 0 or null).
        if (args_!= null) {
            if (args_.containsKey(IS_TRANSFORM_ARG)) {
                isTransform = args_.getBoolean(IS_TRANSFORM_ARG);
            }
            if (args_.containsKey(TRAN_MESSAGE_INDEX_ARG)) {
                tranMessageIndex = args_.getLong(TRAN_MESSAGE_INDEX_ARG);
            }
            if (args_.containsKey(IS_SHARE_ARG)) {
                isShare = args_.getBoolean(IS_SHARE_ARG);
            }
            if (args_.containsKey(SHARE_INFO_ARG)) {
                shareInfo = args_.getParcelable(SHARE_INFO_ARG);
            }
            if (args_.containsKey(URL_BEAN_ARG)) {
                urlBean = args_.getParcelable(URL_BEAN_ARG);
            }
            if (args_.containsKey(IS_CHOOSE_ARG)) {
                isChoose = args_.getBoolean(IS_CHOOSE_ARG);
            }
            if (args_.containsKey(TYPES_ARG)) {
                types = args_.getIntArray(TYPES_ARG);
            }
        }
    }

    @Override
    void doClickMore(final String tokens, final String type) {
        // Task id "", no delay, serial "search": this and doSearch run one at a time in submission
        // order, and the destroyed-view check happens when the task starts, not when it is queued.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "search") {
            public void execute() {
                try {
                    if (!viewDestroyed_) {
                        SearchFragment_.super.doClickMore(tokens, type);
                    }
                } catch (Throwable e) {
                    // Any throwable is passed to the thread's default uncaught-exception handler
                    // rather than disappearing inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void doSearch(final String tokens) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "search") {
            public void execute() {
                try {
                    if (!viewDestroyed_) {
                        SearchFragment_.super.doSearch(tokens);
                    }
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void refreshView(final List<ContactModel> contactModels) {
        // Posted with zero delay and checked against viewDestroyed_ when it runs, since the view
        // can be destroyed between posting and running.
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                if (!viewDestroyed_) {
                    SearchFragment_.super.refreshView(contactModels);
                }
            }
        }, 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<SearchFragment_.FragmentBuilder_, SearchFragment>
    {


        @Override
        public SearchFragment build() {
            // Arguments go into a new instance's bundle; they are read back when onCreate runs
            // init_.
            SearchFragment_ fragment_ = new SearchFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter stores one value under its key constant and returns the builder for
         * chaining.
         */
        public SearchFragment_.FragmentBuilder_ isTransform(boolean isTransform) {
            args.putBoolean(IS_TRANSFORM_ARG, isTransform);
            return this;
        }

        public SearchFragment_.FragmentBuilder_ tranMessageIndex(long tranMessageIndex) {
            args.putLong(TRAN_MESSAGE_INDEX_ARG, tranMessageIndex);
            return this;
        }

        public SearchFragment_.FragmentBuilder_ isShare(boolean isShare) {
            args.putBoolean(IS_SHARE_ARG, isShare);
            return this;
        }

        public SearchFragment_.FragmentBuilder_ shareInfo(ShareInfo shareInfo) {
            args.putParcelable(SHARE_INFO_ARG, shareInfo);
            return this;
        }

        public SearchFragment_.FragmentBuilder_ urlBean(UrlBean urlBean) {
            args.putParcelable(URL_BEAN_ARG, urlBean);
            return this;
        }

        public SearchFragment_.FragmentBuilder_ isChoose(boolean isChoose) {
            args.putBoolean(IS_CHOOSE_ARG, isChoose);
            return this;
        }

        public SearchFragment_.FragmentBuilder_ types(int[] types) {
            args.putIntArray(TYPES_ARG, types);
            return this;
        }

    }

}
