/*
 * Extends TargetCoworkersFragment to fill its fields, bind its views and move chosen calls onto
 * the right thread. onCreate fills fields from the arguments bundle, string and color resources
 * and shared bean instances before the base onCreate runs. onCreateView supplies the content view,
 * and onViewCreated then triggers onViewChanged, which looks up the views, wires the send button
 * and calls afterViews. UI-updating overrides post the base call to the main thread and
 * setBackground runs it on a background executor; the volatile viewDestroyed_ flag, set in
 * onDestroyView, turns tasks that start after the view is gone into no-ops. FragmentBuilder_
 * creates instances that carry a jid argument.
 */
package com.lannonix.unicorn.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.rockerhieu.emojicon.EmojiconEditText;
import com.lannonix.unicorn.adapter.TargetCoworkerAdapter_;
import com.lannonix.unicorn.bean.ApplicationBean_;
import com.lannonix.unicorn.bean.DraftBean_;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.widget.CustomSwipeRefreshLayout;
import com.lannonix.unicorn.widget.recyclerview.LRecyclerView;
import com.lannonix.unicorn.xmpp.interfaces.RyDynamic;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TargetCoworkersFragment_ extends TargetCoworkersFragment implements HasViews, OnViewChangedListener {
    public static final String JID_ARG = "jid";
    private View contentView_;
    /**
     * Volatile because onCreateView and onDestroyView write it on the main thread, while the
     * setBackground task reads it on a background thread.
     */
    private volatile boolean viewDestroyed_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's notifier makes the registerOnViewChangedListener call inside
        // init_ register with onViewChangedNotifier_; the previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the base class already sees the injected fields; it
        // calls getActivity(), so the fragment must be attached by now.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so a view lookup in either
        // window finds nothing.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view from the base class is kept; fragment_coworker is inflated only when the
        // base returns null, and it is not attached to container because the fragment framework
        // adds it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_coworker, container, false);
        }
        // Reset on each view creation so that tasks run against a re-created view are not skipped.
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references lets the old view hierarchy be collected while the fragment
        // object remains.
        contentView_ = null;
        mSwipeRefreshLayout = null;
        mEditText = null;
        mBottomBar = null;
        mRecyclerView = null;
        // From here on, any queued UI task or background setBackground task that checks this flag
        // returns without calling the base method.
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = getActivity().getResources();
        remindText = resources_.getString(R.string.msg_number_count);
        divider = ContextCompat.getColor(getActivity(), R.color.divider);
        injectFragmentArguments_();
        coworkerAdapter = TargetCoworkerAdapter_.getInstance_(getActivity());
        applicationBean = ApplicationBean_.getInstance_(getActivity());
        mDraftBean = DraftBean_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged on each registered listener, here this fragment, so view binding
        // happens only once the content view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mSwipeRefreshLayout = ((CustomSwipeRefreshLayout) hasViews.findViewById(R.id.swipe_refresh_layout));
        mEditText = ((EmojiconEditText) hasViews.findViewById(R.id.edit_input_text));
        mBottomBar = ((RelativeLayout) hasViews.findViewById(R.id.toolbar_bottom));
        mRecyclerView = ((LRecyclerView) hasViews.findViewById(R.id.recyclerView));
        // If the layout has no button_send, no click handler is set and sendReply cannot be
        // reached from here.
        View view_button_send = hasViews.findViewById(R.id.button_send);
        if (view_button_send != null) {
            view_button_send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TargetCoworkersFragment_.this.sendReply();
                }
            });
        }
        // afterViews runs last, after the four view fields and the click listener are set.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // The key is the same "jid" that FragmentBuilder_.jid writes; with no bundle or no
            // such key, jid keeps its prior value.
            if (args_.containsKey("jid")) {
                jid = args_.getString("jid");
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 is forwarded to onBackgroundSelected; every other code goes to the
        // base class alone.
        switch (requestCode) {
            case 100:
                onBackgroundSelected(resultCode, data);
                break;
        }
    }

    @Override
    void updateDynamic(final List<RyDynamic> dynamics, final boolean clear, final boolean b) {
        // Posts the base call to the main thread with zero delay, so callers may be on any thread;
        // viewDestroyed_ is checked when the task runs, not when it is posted.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (viewDestroyed_) {
                    return;
                }
                TargetCoworkersFragment_.super.updateDynamic(dynamics, clear, b);
            }
        }, 0);
    }

    @Override
    void showReplyView() {
        // Same main-thread posting and destroyed check as updateDynamic.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (viewDestroyed_) {
                    return;
                }
                TargetCoworkersFragment_.super.showReplyView();
            }
        }, 0);
    }

    @Override
    void refreshComplete(final int resId) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (viewDestroyed_) {
                    return;
                }
                TargetCoworkersFragment_.super.refreshComplete(resId);
            }
        }, 0);
    }

    @Override
    void notifyDataSetChanged() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (viewDestroyed_) {
                    return;
                }
                TargetCoworkersFragment_.super.notifyDataSetChanged();
            }
        }, 0);
    }

    @Override
    void setBackground(final String url) {
        // Unlike the UI methods, the base setBackground runs on a background executor thread.
        // viewDestroyed_ is checked only before the call starts. Any Throwable is passed to the
        // default uncaught-exception handler, so it is not swallowed by the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    if (viewDestroyed_) {
                        return;
                    }
                    TargetCoworkersFragment_.super.setBackground(url);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void updateHeaderUI(final String url) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (viewDestroyed_) {
                    return;
                }
                TargetCoworkersFragment_.super.updateHeaderUI(url);
            }
        }, 0);
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, TargetCoworkersFragment> {
        @Override
        public TargetCoworkersFragment build() {
            // args is the builder's bundle, filled by jid(...); the new fragment reads it in
            // onCreate through injectFragmentArguments_.
            TargetCoworkersFragment_ fragment_ = new TargetCoworkersFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ jid(String jid) {
            args.putString("jid", jid);
            return this;
        }
    }
}
