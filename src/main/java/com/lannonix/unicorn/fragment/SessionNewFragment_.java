/*
 * Subclass of SessionNewFragment that binds its views and beans and moves its worker methods onto
 * threads. onCreate fills the beans and registers for view binding; onViewCreated fires
 * onViewChanged, which looks the views up in the content view and then calls afterViews. The
 * worker overrides queue the parent's code on BackgroundExecutor, while refreshUI and
 * notifyAdapterChanged post it to the main thread. All of them check the viewDestroyed_ flag,
 * which is set in onDestroyView and cleared in onCreateView, so work that starts after the view is
 * gone is dropped.
 */
package com.lannonix.unicorn.fragment;

import java.util.List;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.lannonix.unicorn.bean.ApplicationBean_;
import com.lannonix.unicorn.bean.SessionBean.Session;
import com.lannonix.unicorn.bean.SessionBean_;
import com.lannonix.unicorn.uicomponent.R;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SessionNewFragment_
    extends com.lannonix.unicorn.fragment.SessionNewFragment
    implements HasViews, OnViewChangedListener
{
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Volatile because background tasks read it while the main thread writes it.
     */
    private volatile boolean viewDestroyed_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_ and super.onCreate, so views registered
        // during creation report to this fragment's notifier; the previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Null before onCreateView and after onDestroyView, so lookups outside the view's life
        // return null instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The parent's view wins; fragment_session_new is inflated only when the parent returns
        // null.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_session_new, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view references lets the old hierarchy be collected while the fragment
        // itself lives on; onViewChanged sets them again for the next view.
        contentView_ = null;
        mPtrClassicFrameLayout = null;
        mRecyclerView = null;
        netTipsView = null;
        connectingProgress = null;
        tipTextView = null;
        viewDestroyed_ = true;
    }

    /**
     * Runs before super.onCreate, so the parent's onCreate already sees divider, mSessionBean and
     * mApplicationBean.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.divider = ContextCompat.getColor(getActivity(), R.color.divider);
        this.mSessionBean = SessionBean_.getInstance_(getActivity());
        this.mApplicationBean = ApplicationBean_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SessionNewFragment_.FragmentBuilder_ builder() {
        return new SessionNewFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // hasViews is this fragment, so each lookup goes through findViewById above into
        // contentView_; afterViews runs only after all five fields are set.
        this.mPtrClassicFrameLayout = ((PtrClassicFrameLayout) hasViews.findViewById(R.id.ptr_frame_layout));
        this.mRecyclerView = ((RecyclerView) hasViews.findViewById(R.id.recycler_view));
        this.netTipsView = hasViews.findViewById(R.id.net_tip_notavailable);
        this.connectingProgress = hasViews.findViewById(R.id.connecting_progress);
        this.tipTextView = ((TextView) hasViews.findViewById(R.id.warn_tip_text));
        afterViews();
    }

    @Override
    void delayRefreshSessions() {
        // The parent's method runs later on a background thread, and tasks with the same serial
        // name run one after another. The flag is read only when the task starts, so a view
        // destroyed during the task is not noticed.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "delayRefreshSessions") {

            @Override
            public void execute() {
                try {
                    if (!viewDestroyed_) {
                        SessionNewFragment_.super.delayRefreshSessions();
                    }
                } catch (final Throwable e) {
                    // Failures are passed to the default uncaught-exception handler so they are
                    // not lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    void refreshVCard() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "refreshVCard") {

            @Override
            public void execute() {
                try {
                    if (!viewDestroyed_) {
                        SessionNewFragment_.super.refreshVCard();
                    }
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    void refreshSessions() {
        // The serial name "refresh_session" differs from the method name, so these tasks queue
        // separately from delayRefreshSessions.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "refresh_session") {

            @Override
            public void execute() {
                try {
                    if (!viewDestroyed_) {
                        SessionNewFragment_.super.refreshSessions();
                    }
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    public void refreshUI(final List<Session> _sessions) {
        // Posted to the main thread with no delay, so background tasks can hand over the session
        // list; the update is skipped if the view is gone by the time it runs.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                if (!viewDestroyed_) {
                    SessionNewFragment_.super.refreshUI(_sessions);
                }
            }
        }
        , 0L);
    }

    @Override
    void removeSession(final Session session) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "removeSession") {

            @Override
            public void execute() {
                try {
                    if (!viewDestroyed_) {
                        SessionNewFragment_.super.removeSession(session);
                    }
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    void readSession(final String jid, final int type, final String resource) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "readSession") {

            @Override
            public void execute() {
                try {
                    if (!viewDestroyed_) {
                        SessionNewFragment_.super.readSession(jid, type, resource);
                    }
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    void notifyAdapterChanged(final String jid) {
        // As with refreshUI, the adapter update for jid runs on the main thread, and only while
        // the view exists.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                if (!viewDestroyed_) {
                    SessionNewFragment_.super.notifyAdapterChanged(jid);
                }
            }
        }
        , 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<SessionNewFragment_.FragmentBuilder_, com.lannonix.unicorn.fragment.SessionNewFragment>
    {

        @Override
        public com.lannonix.unicorn.fragment.SessionNewFragment build() {
            // Builds this subclass rather than SessionNewFragment so that the binding above takes
            // effect; the builder's args become the fragment's arguments.
            SessionNewFragment_ fragment_ = new SessionNewFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
