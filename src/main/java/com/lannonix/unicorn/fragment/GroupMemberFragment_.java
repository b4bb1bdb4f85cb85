/*
 * Subclass of GroupMemberFragment that supplies the wiring its annotations describe. onCreate
 * reads the fragment arguments into fields and looks up the adapter and beans. onCreateView
 * inflates the layout, and onViewCreated leads to onViewChanged, which binds the four views and
 * then calls afterViews. The background and UI-thread methods are overridden to move onto the
 * right executor and to do nothing once onDestroyView sets viewDestroyed_. FragmentBuilder_ stores
 * arguments under the keys below and builds an instance.
 */
package com.lannonix.unicorn.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannonix.unicorn.adapter.GroupMemberAdapter_;
import com.lannonix.unicorn.bean.AdapterBean_;
import com.lannonix.unicorn.bean.ApplicationBean_;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.widget.sidebar.GroupMemberSortModel;
import com.lannonix.unicorn.widget.sidebar.Sidebar;

import java.util.ArrayList;
import java.util.Collection;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public final class GroupMemberFragment_ extends GroupMemberFragment
    implements HasViews, OnViewChangedListener {

    /**
     * These keys must match between the builder setters and injectFragmentArguments_, or an
     * argument is silently ignored.
     */
    public static final String JID_ARG = "jid";
    public static final String SELECT_MODE_ARG = "selectMode";
    public static final String MULTI_SELECT_ARG = "multiSelect";
    public static final String NOT_REMOVABLE_MEMBERS_ARG = "notRemovableMembers";
    public static final String IS_REMIND_ARG = "isRemind";

    private View contentView_;
    /**
     * Volatile because background tasks and posted runnables read it while the main thread sets
     * it.
     */
    private volatile boolean viewDestroyed_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier around init_ so registerOnViewChangedListener attaches
        // here, then restores the previous notifier for whatever was using it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView.
        return (contentView_ == null)?null:contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the parent's onCreateView wins; only a null result inflates
        // activity_group_member.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.activity_group_member, container, false);
        }
        // Reset on each new view so tasks started for the new view are allowed to run.
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the view references so a fragment that outlives its view does not hold the old
        // hierarchy. The flag makes pending tasks do nothing.
        contentView_ = null;
        listView = null;
        sidebar = null;
        empty_layout = null;
        dialogView = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Looks up the adapter and beans with the activity available at onCreate time.
        adapter = GroupMemberAdapter_.getInstance_(getActivity());
        applicationBean = ApplicationBean_.getInstance_(getActivity());
        adapterBean = AdapterBean_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds the views and runs afterViews only after the view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        listView = (StickyListHeadersListView) hasViews.findViewById(R.id.group_member_list);
        sidebar = (Sidebar) hasViews.findViewById(R.id.sidebar);
        empty_layout = hasViews.findViewById(R.id.empty_layout);
        dialogView = (TextView) hasViews.findViewById(R.id.dialog);
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Only keys that are present overwrite fields; missing ones keep the field defaults of
        // false or null.
        if (args_!= null) {
            if (args_.containsKey(JID_ARG)) {
                jid = args_.getString(JID_ARG);
            }
            if (args_.containsKey(SELECT_MODE_ARG)) {
                selectMode = args_.getBoolean(SELECT_MODE_ARG);
            }
            if (args_.containsKey(MULTI_SELECT_ARG)) {
                multiSelect = args_.getBoolean(MULTI_SELECT_ARG);
            }
            if (args_.containsKey(NOT_REMOVABLE_MEMBERS_ARG)) {
                notRemovableMembers = args_.getStringArrayList(NOT_REMOVABLE_MEMBERS_ARG);
            }
            if (args_.containsKey(IS_REMIND_ARG)) {
                isRemind = args_.getBoolean(IS_REMIND_ARG);
            }
        }
    }

    @Override
    void deleteMember(final GroupMemberSortModel member) {
        // No task id, delay or serial key, so separate deletes may run at the same time.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    // The destroyed check happens once when the task starts, not again during the
                    // removal.
                    if (!viewDestroyed_) {
                        GroupMemberFragment_.super.deleteMember(member);
                    }
                } catch (Throwable e) {
                    // Errors reach the default uncaught-exception handler instead of being lost on
                    // the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void notifyAdapterChanged(final GroupMemberSortModel member) {
        // Always posted, even from the main thread, so the removal is applied on a later
        // main-thread pass.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                if (!viewDestroyed_) {
                    GroupMemberFragment_.super.notifyAdapterChanged(member);
                }
            }

        }
        , 0);
    }

    @Override
    void handleData() {
        // The serial key "handleData" queues loads so that only one runs at a time.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "handleData") {

            @Override
            public void execute() {
                try {
                    if (!viewDestroyed_) {
                        GroupMemberFragment_.super.handleData();
                    }
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void refreshView() {
        // Runs inline on the main thread and is posted otherwise; both paths skip the work once
        // the view is destroyed.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                GroupMemberFragment_.super.refreshView();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        GroupMemberFragment_.super.refreshView();
                    }
                }

            }
            , 0);
        }
    }

    @Override
    void refreshView(final Collection<GroupMemberSortModel> lists) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                GroupMemberFragment_.super.refreshView(lists);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        GroupMemberFragment_.super.refreshView(lists);
                    }
                }

            }
            , 0);
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, GroupMemberFragment> {


        @Override
        public GroupMemberFragment build() {
            GroupMemberFragment_ fragment_ = new GroupMemberFragment_();
            // Attaches the argument bundle collected by the setters, which
            // injectFragmentArguments_ reads back in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ jid(String jid) {
            args.putString(JID_ARG, jid);
            return this;
        }

        public FragmentBuilder_ selectMode(boolean selectMode) {
            args.putBoolean(SELECT_MODE_ARG, selectMode);
            return this;
        }

        public FragmentBuilder_ multiSelect(boolean multiSelect) {
            args.putBoolean(MULTI_SELECT_ARG, multiSelect);
            return this;
        }

        public FragmentBuilder_ notRemovableMembers(ArrayList<String> notRemovableMembers) {
            args.putStringArrayList(NOT_REMOVABLE_MEMBERS_ARG, notRemovableMembers);
            return this;
        }

        public FragmentBuilder_ isRemind(boolean isRemind) {
            args.putBoolean(IS_REMIND_ARG, isRemind);
            return this;
        }

    }

}
