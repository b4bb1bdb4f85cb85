/*
 * Extends RooyeeOrganizationFragment to bind its views, click handlers, fragment arguments and
 * shared singleton objects, and to move chosen methods onto the main thread or a background
 * executor. In onCreate, init_ registers the fragment for view-change callbacks, reads the
 * arguments and fetches the singleton instances, all before the superclass runs. onCreateView
 * supplies the root view. onViewCreated then fires onViewChanged, which looks up every widget,
 * attaches the three click handlers and ends with afterViews. onDestroyView clears the widget
 * fields and sets viewDestroyed_, and every dispatched call checks that flag before it reaches the
 * superclass. FragmentBuilder_ stores arguments under the same keys that injectFragmentArguments_
 * reads back.
 */
package com.lannonix.unicorn.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannonix.unicorn.adapter.OrganizationAdapter_;
import com.lannonix.unicorn.adapter.OrganizationTitleAdapterHolder_;
import com.lannonix.unicorn.bean.AdapterBean_;
import com.lannonix.unicorn.bean.ApplicationBean_;
import com.lannonix.unicorn.bean.UrlBean;
import com.lannonix.unicorn.model.ShareInfo;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.widget.MyHoveringScrollView;
import com.lannonix.unicorn.widget.RotateLoading;
import com.lannonix.unicorn.xmpp.interfaces.RyOrganizationNode;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.Collection;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RooyeeOrganizationFragment_
    extends RooyeeOrganizationFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument keys. The builder writes these as literal strings, so a renamed constant must be
     * matched there, or the value is skipped when it is read back.
     */
    public final static String IS_TRANSFORM_ARG = "isTransform";
    public final static String TRAN_MESSAGE_INDEX_ARG = "tranMessageIndex";
    public final static String IS_SHARE_ARG = "isShare";
    public final static String SHARE_INFO_ARG = "shareInfo";
    public final static String URL_BEAN_ARG = "urlBean";
    public final static String NAV_ARG = "nav";
    public final static String IS_CHOOSE_ARG = "isChoose";
    /**
     * Gathers the listener registered during init_ and notifies it once the view exists, in
     * onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Volatile because background tasks read it off the main thread. It is true between
     * onDestroyView and the next onCreateView, and during that span every dispatched call is
     * dropped.
     */
    private volatile boolean viewDestroyed_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier swaps the current notifier so that the registration in init_ lands on
        // this fragment's own notifier. The previous one is put back afterwards so later
        // registrations are not routed here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so arguments and singletons are already set when the
        // superclass's onCreate reads them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Lookups go through this fragment's own root view. The result is null before onCreateView
        // and after onDestroyView.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view from the superclass is used as is. Only a null result causes the default
        // layout to be inflated, with attachToRoot false because the fragment manager adds the
        // view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_rooyeeorganization, container, false);
        }
        // Reset on every onCreateView, so a fragment whose view is rebuilt, for example when it
        // returns from the back stack, accepts dispatched calls again.
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Widget references are dropped so the fragment does not hold the destroyed view
        // hierarchy. The flag is set last.
        contentView_ = null;
        pullToRefreshRooyeeScrollView = null;
        backLayout = null;
        mSync = null;
        mSyncBar = null;
        mScrollView = null;
        mTopLayout = null;
        mTItleLayout = null;
        recyclerView = null;
        listView = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // getActivity() is expected to be non-null here because onCreate runs after the fragment
        // is attached.
        inflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        adapter = OrganizationAdapter_.getInstance_(getActivity());
        titleAdapter = OrganizationTitleAdapterHolder_.getInstance_(getActivity());
        applicationBean = ApplicationBean_.getInstance_(getActivity());
        adapterBean = AdapterBean_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, so widgets are bound only after the root view has been returned
        // and attached.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves its field null without any error. Only the three clickable views are
        // null-checked before listeners are attached.
        pullToRefreshRooyeeScrollView = ((PtrClassicFrameLayout) hasViews.findViewById(R.id.pullToRefreshRooyeeScrollView));
        backLayout = ((LinearLayout) hasViews.findViewById(R.id.actionbar_back));
        mSync = ((TextView) hasViews.findViewById(R.id.actionbar_sync));
        mSyncBar = ((RotateLoading) hasViews.findViewById(R.id.actionbar_sync_bar));
        mScrollView = ((MyHoveringScrollView) hasViews.findViewById(R.id.scroll));
        mTopLayout = ((FrameLayout) hasViews.findViewById(R.id.top));
        mTItleLayout = ((RelativeLayout) hasViews.findViewById(R.id.container));
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.recyclerView));
        listView = ((ListView) hasViews.findViewById(R.id.listView));
        View view_search_layout = hasViews.findViewById(R.id.search_layout);
        if (view_search_layout!= null) {
            view_search_layout.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    RooyeeOrganizationFragment_.this.search();
                }

            }
            );
        }
        if (backLayout!= null) {
            backLayout.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    RooyeeOrganizationFragment_.this.back();
                }

            }
            );
        }
        if (mSync!= null) {
            mSync.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    RooyeeOrganizationFragment_.this.sync();
                }

            }
            );
        }
        // Called last, so afterViews sees every widget field and click listener already in place.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Only keys that are present overwrite fields. For example, a builder that never calls nav
        // leaves nav at whatever value the superclass gave it.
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
                shareInfo = ((ShareInfo) args_.getParcelable(SHARE_INFO_ARG));
            }
            if (args_.containsKey(URL_BEAN_ARG)) {
                urlBean = ((UrlBean) args_.getParcelable(URL_BEAN_ARG));
            }
            if (args_.containsKey(NAV_ARG)) {
                nav = args_.getString(NAV_ARG);
            }
            if (args_.containsKey(IS_CHOOSE_ARG)) {
                isChoose = args_.getBoolean(IS_CHOOSE_ARG);
            }
        }
    }

    void sync() {
        // Always posted with zero delay, even from the main thread, so it runs after the current
        // message finishes. viewDestroyed_ is checked when the task runs, not when it is posted.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!RooyeeOrganizationFragment_.this.viewDestroyed_) {
                    RooyeeOrganizationFragment_.super.sync();
                }
            }

        }
        ,0);
    }

    void refresh() {
        // Runs on a background thread. Any Throwable is passed to the default uncaught exception
        // handler instead of being lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    if (!RooyeeOrganizationFragment_.this.viewDestroyed_) {
                        RooyeeOrganizationFragment_.super.refresh();
                    }
                } catch (Throwable e) {
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    void refreshSyncButton(final boolean visibility) {
        // On the main thread the call runs at once. From any other thread it is posted. Both paths
        // skip the call once the view is destroyed.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.refreshSyncButton(visibility);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!RooyeeOrganizationFragment_.this.viewDestroyed_) {
                        RooyeeOrganizationFragment_.super.refreshSyncButton(visibility);
                    }
                }

            }
            , 0);
        }
    }

    void onRefreshComplete() {
        // Same dispatch rule as refreshSyncButton: run inline on the main thread, otherwise post
        // to it.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.onRefreshComplete();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!RooyeeOrganizationFragment_.this.viewDestroyed_) {
                        RooyeeOrganizationFragment_.super.onRefreshComplete();
                    }
                }

            }
            , 0);
        }
    }

    void setNode(final RyOrganizationNode node) {
        // Always posted, so the node is applied after the current main-thread work completes, even
        // when called from the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!RooyeeOrganizationFragment_.this.viewDestroyed_) {
                    RooyeeOrganizationFragment_.super.setNode(node);
                }
            }

        }
        , 0);
    }

    void selectNode(final int position) {
        // Always posted with zero delay. The position is captured as a final value and used
        // unchanged when the task runs.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!RooyeeOrganizationFragment_.this.viewDestroyed_) {
                    RooyeeOrganizationFragment_.super.selectNode(position);
                }
            }

        }
        , 0);
    }

    void setOrganizationAdapter(final RyOrganizationNode node) {
        // The serial name makes tasks that share it run one at a time, in the order they were
        // submitted, so successive adapter loads do not overlap.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "OrganizationFragment") {


            @Override
            public void execute() {
                try {
                    if (!RooyeeOrganizationFragment_.this.viewDestroyed_) {
                        RooyeeOrganizationFragment_.super.setOrganizationAdapter(node);
                    }
                } catch (Throwable e) {
                // Same error routing as refresh: failures go to the default uncaught exception
                // handler.
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    void setListData(final Collection<RyOrganizationNode> lists) {
        // The collection is passed along without being copied. A caller that changes it before the
        // posted task runs will have that change seen by setListData.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setListData(lists);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!RooyeeOrganizationFragment_.this.viewDestroyed_) {
                        RooyeeOrganizationFragment_.super.setListData(lists);
                    }
                }

            }
            , 0);
        }
    }

    /**
     * Chained setters fill the inherited args bundle, and build() hands that bundle to a new
     * instance of this subclass, so the wiring above takes effect.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, RooyeeOrganizationFragment>
    {


        @Override
        public RooyeeOrganizationFragment build() {
            RooyeeOrganizationFragment_ fragment_ = new RooyeeOrganizationFragment_();
            // Arguments must be set before the fragment is attached. They are read back by
            // injectFragmentArguments_ during onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ isTransform(boolean isTransform) {
            args.putBoolean("isTransform", isTransform);
            return this;
        }

        public FragmentBuilder_ tranMessageIndex(long tranMessageIndex) {
            args.putLong("tranMessageIndex", tranMessageIndex);
            return this;
        }

        public FragmentBuilder_ isShare(boolean isShare) {
            args.putBoolean("isShare", isShare);
            return this;
        }

        public FragmentBuilder_ shareInfo(ShareInfo shareInfo) {
            args.putParcelable("shareInfo", shareInfo);
            return this;
        }

        public FragmentBuilder_ urlBean(UrlBean urlBean) {
            args.putParcelable("urlBean", urlBean);
            return this;
        }

        public FragmentBuilder_ nav(String nav) {
            args.putString("nav", nav);
            return this;
        }

        public FragmentBuilder_ isChoose(boolean isChoose) {
            args.putBoolean("isChoose", isChoose);
            return this;
        }

    }

}
