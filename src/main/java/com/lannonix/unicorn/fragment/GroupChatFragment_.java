/*
 * Wires GroupChatFragment at runtime: it reads fragment arguments, fetches the helper beans, looks
 * up views once the layout exists, and then calls afterViews. Each parent method marked for a
 * background or UI thread is overridden here to post the parent's body to BackgroundExecutor or
 * UiThreadExecutor. Every posted task first checks viewDestroyed_, so no work runs after
 * onDestroyView. FragmentBuilder_ stores the mode flags in an argument Bundle, and onCreate reads
 * them back into the parent's fields.
 */
package com.lannonix.unicorn.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lannonix.unicorn.adapter.CommonSearchContactAdapter_;
import com.lannonix.unicorn.bean.AdapterBean_;
import com.lannonix.unicorn.bean.ApplicationBean_;
import com.lannonix.unicorn.bean.RichTextStringBuilder_;
import com.lannonix.unicorn.bean.SessionBean_;
import com.lannonix.unicorn.bean.UrlBean;
import com.lannonix.unicorn.model.ContactModel;
import com.lannonix.unicorn.model.ShareInfo;
import com.lannonix.unicorn.uicomponent.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GroupChatFragment_ extends GroupChatFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Bundle keys shared by FragmentBuilder_ when it writes arguments and by
     * injectFragmentArguments_ when it reads them.
     */
    public static final String IS_TRANSFORM_ARG = "isTransform";
    public static final String TRAN_MESSAGE_INDEX_ARG = "tranMessageIndex";
    public static final String IS_SHARE_ARG = "isShare";
    public static final String SHARE_INFO_ARG = "shareInfo";
    public static final String URL_BEAN_ARG = "urlBean";
    public static final String IS_CHOOSE_ARG = "isChoose";
    /**
     * Root view from onCreateView; null before the view is created and again after onDestroyView.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Set in onDestroyView and cleared in onCreateView; it is volatile because background tasks
     * read it from other threads.
     */
    private volatile boolean viewDestroyed_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ must run while this fragment's notifier is the current one, so that
        // registerOnViewChangedListener attaches to it; the previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView or after onDestroyView there is no view to search, so every lookup
        // returns null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // If the parent supplies no view, fragment_common_contact is inflated without attaching it
        // to the container.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_common_contact, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view references lets the old hierarchy be collected, and the flag set below
        // makes already queued tasks skip their work.
        contentView_ = null;
        listView = null;
        mPtrLayout = null;
        empty_layout = null;
        emptyView = null;
        viewDestroyed_ = true;
    }

    /**
     * Needs an attached activity, because the inflater and every helper bean are taken from
     * getActivity().
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        inflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        groupListAdapter = CommonSearchContactAdapter_.getInstance_(getActivity());
        adapterBean = AdapterBean_.getInstance_(getActivity());
        stringBuilder = RichTextStringBuilder_.getInstance_(getActivity());
        applicationBean = ApplicationBean_.getInstance_(getActivity());
        mSessionBean = SessionBean_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged, which binds the views and runs afterViews once the view is fully
        // created.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * Binds the four views by id first; afterViews runs last because it uses all of them.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        listView = (ListView) hasViews.findViewById(R.id.swipe_target);
        mPtrLayout = (PtrClassicFrameLayout) hasViews.findViewById(R.id.ptr_layout);
        empty_layout = hasViews.findViewById(R.id.empty_layout);
        emptyView = (TextView) hasViews.findViewById(R.id.empty_tv);
        afterViews();
    }

    /**
     * Only keys present in the Bundle overwrite fields, so missing keys keep the defaults false, 0
     * or null; a null Bundle leaves every field unchanged.
     */
    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(IS_TRANSFORM_ARG)) {
                isTransform = args.getBoolean(IS_TRANSFORM_ARG);
            }
            if (args.containsKey(TRAN_MESSAGE_INDEX_ARG)) {
                tranMessageIndex = args.getLong(TRAN_MESSAGE_INDEX_ARG);
            }
            if (args.containsKey(IS_SHARE_ARG)) {
                isShare = args.getBoolean(IS_SHARE_ARG);
            }
            if (args.containsKey(SHARE_INFO_ARG)) {
                shareInfo = ((ShareInfo) args.getParcelable(SHARE_INFO_ARG));
            }
            if (args.containsKey(URL_BEAN_ARG)) {
                urlBean = ((UrlBean) args.getParcelable(URL_BEAN_ARG));
            }
            if (args.containsKey(IS_CHOOSE_ARG)) {
                isChoose = args.getBoolean(IS_CHOOSE_ARG);
            }
        }
    }

    /**
     * Posts the list update to the main thread with no delay and drops it if the view has been
     * destroyed by the time it runs.
     */
    @Override
    void refreshView(final List<ContactModel> temlist) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!viewDestroyed_) {
                    GroupChatFragment_.super.refreshView(temlist);
                }
            }
        }, 0);
    }

    @Override
    void refreshOver() {
        // Runs at once when already on the main thread, and posts only when called from a
        // background task such as refreshData.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                GroupChatFragment_.super.refreshOver();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        GroupChatFragment_.super.refreshOver();
                    }
                }
            }, 0);
        }
    }

    @Override
    void refreshListView(final ContactModel item) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!viewDestroyed_) {
                    GroupChatFragment_.super.refreshListView(item);
                }
            }
        }, 0);
    }

    @Override
    void handleDelay() {
        // The 1000 ms delay is what lets handleDelay gather a burst of events before reloading.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!viewDestroyed_) {
                    GroupChatFragment_.super.handleDelay();
                }
            }
        }, 1000);
    }

    @Override
    void refreshView() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!viewDestroyed_) {
                    GroupChatFragment_.super.refreshView();
                }
            }
        }, 0);
    }

    @Override
    void handleData() {
        // The serial name matches the parent's TAG, so handleData and refreshData tasks run one at
        // a time in submission order. Throwables go to the default uncaught-exception handler
        // rather than being lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "GroupChatFragment") {
            @Override
            public void execute() {
                try {
                    if (!viewDestroyed_) {
                        GroupChatFragment_.super.handleData();
                    }
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void refreshData() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "GroupChatFragment") {
            @Override
            public void execute() {
                try {
                    if (!viewDestroyed_) {
                        GroupChatFragment_.super.refreshData();
                    }
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void quitGroupChat(final String jid, final ContactModel item) {
        // No serial name is given, so quitting does not wait in the queue shared by handleData and
        // refreshData.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    if (!viewDestroyed_) {
                        GroupChatFragment_.super.quitGroupChat(jid, item);
                    }
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Collects arguments through chained setters; build creates a GroupChatFragment_ carrying
     * them, and keys left unset fall back to field defaults when read.
     */
    public static class FragmentBuilder_
                extends FragmentBuilder<FragmentBuilder_, GroupChatFragment> {

        @Override
        public GroupChatFragment build() {
            GroupChatFragment_ fragment_ = new GroupChatFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ isTransform(boolean isTransform) {
            args.putBoolean(IS_TRANSFORM_ARG, isTransform);
            return this;
        }

        public FragmentBuilder_ tranMessageIndex(long tranMessageIndex) {
            args.putLong(TRAN_MESSAGE_INDEX_ARG, tranMessageIndex);
            return this;
        }

        public FragmentBuilder_ isShare(boolean isShare) {
            args.putBoolean(IS_SHARE_ARG, isShare);
            return this;
        }

        public FragmentBuilder_ shareInfo(ShareInfo shareInfo) {
            args.putParcelable(SHARE_INFO_ARG, shareInfo);
            return this;
        }

        public FragmentBuilder_ urlBean(UrlBean urlBean) {
            args.putParcelable(URL_BEAN_ARG, urlBean);
            return this;
        }

        public FragmentBuilder_ isChoose(boolean isChoose) {
            args.putBoolean(IS_CHOOSE_ARG, isChoose);
            return this;
        }
    }
}
