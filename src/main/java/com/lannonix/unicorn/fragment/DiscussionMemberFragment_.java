/*
 * Sets up a fragment subclass that reads its arguments, string resource, beans and views, and runs
 * some inherited methods on the right thread. A caller builds the fragment with FragmentBuilder_,
 * which stores jid, isRemind and isChoose in the arguments Bundle. onCreate runs init_, which
 * reads those arguments back. onCreateView supplies the layout, and onViewCreated fires
 * onViewChanged, which binds the four view fields and then calls afterViews. The background and
 * UI-thread wrappers share the viewDestroyed_ flag, so work that was queued is dropped once the
 * view has been torn down.
 */
package com.lannonix.unicorn.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannonix.unicorn.adapter.DiscussionMemberAdapter_;
import com.lannonix.unicorn.bean.AdapterBean_;
import com.lannonix.unicorn.bean.ApplicationBean_;
import com.lannonix.unicorn.bean.DiscussionBean_;
import com.lannonix.unicorn.widget.sidebar.DiscussionMemberSortModel;
import com.lannonix.unicorn.widget.sidebar.Sidebar;

import java.util.Collection;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public final class DiscussionMemberFragment_
    extends DiscussionMemberFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * These keys are both written by FragmentBuilder_ and read by injectFragmentArguments_, so a
     * key must change in both places together.
     */
    public static final String JID_ARG = "jid";
    public static final String IS_REMIND_ARG = "isRemind";
    public static final String IS_CHOOSE_ARG = "isChoose";
    private View contentView_;
    /**
     * This is volatile because it is read on the BackgroundExecutor thread and inside posted
     * runnables while onDestroyView and onCreateView write it on the main thread.
     */
    private volatile boolean viewDestroyed_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static current notifier is swapped for this fragment's own one, so the
        // registerOnViewChangedListener call inside init_ attaches to it; the previous notifier is
        // restored afterwards, and init_ runs before super.onCreate so the fields are filled when
        // the parent's onCreate runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // This returns null before onCreateView and after onDestroyView, so view lookups made
        // outside that window yield null instead of throwing.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent takes priority; the activity_group_member layout is
        // inflated only when the parent returns null, with attachToRoot false so the fragment
        // manager does the attaching.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(com.lannonix.unicorn.uicomponent.R.layout.activity_group_member, container, false);
        }
        // The flag is reset on each new view, so tasks queued after the fragment is shown again
        // are not skipped.
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view references are cleared so the old hierarchy is not kept alive, and
        // viewDestroyed_ is set last to stop pending tasks.
        contentView_ = null;
        listView = null;
        sidebar = null;
        empty_layout = null;
        dialogView = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getActivity().getResources();
        warning_create_discussion_failure = resources_.getString(com.lannonix.unicorn.uicomponent.R.string.warning_create_discussion_failure);
        // Arguments are injected before the beans are fetched, and all of it happens in onCreate,
        // where getActivity() is already non-null.
        injectFragmentArguments_();
        adapter = DiscussionMemberAdapter_.getInstance_(getActivity());
        applicationBean = ApplicationBean_.getInstance_(getActivity());
        adapterBean = AdapterBean_.getInstance_(getActivity());
        discussionBean = DiscussionBean_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This triggers onViewChanged on this fragment, so afterViews always runs after the view
        // fields are bound from the freshly created view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        listView = ((StickyListHeadersListView) hasViews.findViewById(com.lannonix.unicorn.uicomponent.R.id.group_member_list));
        sidebar = ((Sidebar) hasViews.findViewById(com.lannonix.unicorn.uicomponent.R.id.sidebar));
        empty_layout = hasViews.findViewById(com.lannonix.unicorn.uicomponent.R.id.empty_layout);
        dialogView = ((TextView) hasViews.findViewById(com.lannonix.unicorn.uicomponent.R.id.dialog));
        // afterViews is called only after all four fields are assigned; a field whose id is absent
        // from the layout is left null.
        afterViews();
    }

    /**
     * With no arguments Bundle nothing changes, and a key that is absent leaves its field at its
     * current value, so builder calls that were never made keep the parent's defaults.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(JID_ARG)) {
                jid = args_.getString(JID_ARG);
            }
            if (args_.containsKey(IS_REMIND_ARG)) {
                isRemind = args_.getBoolean(IS_REMIND_ARG);
            }
            if (args_.containsKey(IS_CHOOSE_ARG)) {
                isChoose = args_.getBoolean(IS_CHOOSE_ARG);
            }
        }
    }

    @Override
    void initDataInBackground() {
        // The parent's loading runs off the main thread, and it is skipped if the view was
        // destroyed before the task started.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    if (!DiscussionMemberFragment_.this.viewDestroyed_) {
                        DiscussionMemberFragment_.super.initDataInBackground();
                    }
                } catch (Throwable e) {
                    // Any throwable is passed to the default uncaught handler, which would
                    // otherwise be lost on the executor thread, so it surfaces as it would on a
                    // normal thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void refreshView() {
        // On the main thread the parent method runs at once and synchronously; from any other
        // thread it is posted to the main thread. Both paths recheck viewDestroyed_.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.refreshView();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!DiscussionMemberFragment_.this.viewDestroyed_) {
                        DiscussionMemberFragment_.super.refreshView();
                    }
                }

            }
            , 0);
        }
    }

    @Override
    void refreshView(final Collection<DiscussionMemberSortModel> lists) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.refreshView(lists);
            }
        } else {
            // The runnable captures the lists reference itself, so changes the caller makes to
            // that collection before the post runs will be seen by the parent's refreshView.
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!DiscussionMemberFragment_.this.viewDestroyed_) {
                        DiscussionMemberFragment_.super.refreshView(lists);
                    }
                }

            }
            , 0);
        }
    }

    @Override
    void goToChat() {
        // Unlike refreshView, this is always posted, even from the main thread, so it never runs
        // inline within the caller's current call.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!DiscussionMemberFragment_.this.viewDestroyed_) {
                    DiscussionMemberFragment_.super.goToChat();
                }
            }

        }
        , 0);
    }

    /**
     * The builder accumulates arguments in the inherited args Bundle; build returns the parent
     * type, but the instance is this subclass, so the argument injection and thread wrappers
     * apply.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, com.lannonix.unicorn.fragment.DiscussionMemberFragment >
    {


        @Override
        public DiscussionMemberFragment build() {
            DiscussionMemberFragment_ fragment_ = new DiscussionMemberFragment_();
            // Arguments must be set before the fragment is attached; injectFragmentArguments_
            // reads them back in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ jid(String jid) {
            args.putString(JID_ARG, jid);
            return this;
        }

        public FragmentBuilder_ isRemind(boolean isRemind) {
            args.putBoolean(IS_REMIND_ARG, isRemind);
            return this;
        }

        public FragmentBuilder_ isChoose(boolean isChoose) {
            args.putBoolean(IS_CHOOSE_ARG, isChoose);
            return this;
        }
    }

}
