/*
 * Subclass that puts the annotations of ContactChooseFragment into effect. onCreate reads the
 * argument Bundle into fields and obtains the bean instances. onCreateView inflates the layout.
 * onViewCreated binds the three views and then calls afterViews. initData is moved onto a
 * background executor and refreshView and refreshData onto the UI thread, and each is skipped once
 * the view has been destroyed. The nested builder writes arguments into a Bundle under the same
 * key constants that injectFragmentArguments_ reads back, and it always instantiates this
 * subclass.
 */
package com.lannonix.unicorn.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lannonix.unicorn.adapter.CommonContactAdapter_;
import com.lannonix.unicorn.bean.ApplicationBean_;
import com.lannonix.unicorn.bean.ContactBean_;
import com.lannonix.unicorn.bean.RichTextStringBuilder_;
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

public final class ContactChooseFragment_
    extends ContactChooseFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Keys shared by FragmentBuilder_ and injectFragmentArguments_; a key changed on only one side
     * makes that argument silently fall back to its field default.
     */
    public final static String IS_CHOOSE_ARG = "isChoose";
    public final static String IS_TRANSFORM_ARG = "isTransform";
    public final static String TRAN_MESSAGE_INDEX_ARG = "tranMessageIndex";
    public final static String IS_RECENT_ARG = "isRecent";
    public final static String IS_COMMON_ARG = "isCommon";
    public final static String URL_BEAN_ARG = "urlBean";
    public final static String IS_SHARE_ARG = "isShare";
    public final static String SHARE_INFO_ARG = "shareInfo";
    /**
     * Volatile because it is written on the UI thread in onCreateView/onDestroyView and read
     * inside background and posted tasks.
     */
    private volatile boolean viewDestroyed_ = false;
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so the registration done in init_ lands on it, then
        // restores the previous notifier afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so arguments and beans are in place before any base-class
        // setup that may use them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, since lookups go through the
        // current content view.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Inflates only when the superclass supplied no view; attachToRoot is false because the
        // fragment manager attaches the returned view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_common_contact, container, false);
        }
        // Cleared on every view creation so posted and background tasks run again after the view
        // is recreated.
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops references to the destroyed view hierarchy, and the flag makes any already-queued
        // tasks skip their work.
        contentView_ = null;
        listView = null;
        mPtrLayout = null;
        emptyView = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Bean instances are obtained from the hosting activity as context.
        contactAdapter = CommonContactAdapter_.getInstance_(getActivity());
        applicationBean = ApplicationBean_.getInstance_(getActivity());
        stringBuilder = RichTextStringBuilder_.getInstance_(getActivity());
        contactBean = ContactBean_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which binds the views and then calls afterViews, so afterViews
        // runs again each time the view is recreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ContactChooseFragment_ .FragmentBuilder_ builder() {
        return new ContactChooseFragment_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Casts assume the layout declares these ids with these view types.
        listView = ((ListView) hasViews.findViewById(R.id.swipe_target));
        mPtrLayout = ((PtrClassicFrameLayout) hasViews.findViewById(R.id.ptr_layout));
        emptyView = ((TextView) hasViews.findViewById(R.id.empty_tv));
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Only keys present in the Bundle are copied, so an absent key keeps the field default
        // (false, 0 or null).
        if (args_ != null) {
            if (args_.containsKey(IS_CHOOSE_ARG)) {
                isChoose = args_.getBoolean(IS_CHOOSE_ARG);
            }
            if (args_.containsKey(IS_TRANSFORM_ARG)) {
                isTransform = args_.getBoolean(IS_TRANSFORM_ARG);
            }
            if (args_.containsKey(TRAN_MESSAGE_INDEX_ARG)) {
                tranMessageIndex = args_.getLong(TRAN_MESSAGE_INDEX_ARG);
            }
            if (args_.containsKey(IS_RECENT_ARG)) {
                isRecent = args_.getBoolean(IS_RECENT_ARG);
            }
            if (args_.containsKey(IS_COMMON_ARG)) {
                isCommon = args_.getBoolean(IS_COMMON_ARG);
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
        }
    }

    @Override
    void refreshView() {
        // Posts to the main thread with no delay; the destroyed check happens when the task runs,
        // not when it is posted.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!viewDestroyed_) {
                    ContactChooseFragment_.super.refreshView();
                }
            }

        }, 0);
    }

    @Override
    void initData() {
        // Runs the superclass load on a background executor thread; any throwable is forwarded to
        // the default uncaught-exception handler instead of disappearing inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    if (!viewDestroyed_) {
                        ContactChooseFragment_.super.initData();
                    }
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void refreshData(final List<ContactModel> contactModes) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // The list is captured as a final parameter so the posted task applies exactly the
                // rows built by the background load.
                if (!viewDestroyed_) {
                    ContactChooseFragment_.super.refreshData(contactModes);
                }
            }

        }, 0);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, ContactChooseFragment>
    {

        @Override
        public ContactChooseFragment build() {
            // Building always creates this subclass, so the argument and view injection above
            // takes effect; the accumulated args Bundle becomes the fragment's arguments.
            ContactChooseFragment_ fragment_ = new ContactChooseFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter stores one value and returns the builder for chaining; for example
         * builder().isCommon(true).isChoose(false).build() yields a Bundle holding just those two
         * booleans.
         */
        public FragmentBuilder_ isChoose(boolean isChoose) {
            args.putBoolean(IS_CHOOSE_ARG, isChoose);
            return this;
        }

        public FragmentBuilder_ isTransform(boolean isTransform) {
            args.putBoolean(IS_TRANSFORM_ARG, isTransform);
            return this;
        }

        public FragmentBuilder_ tranMessageIndex(long tranMessageIndex) {
            args.putLong(TRAN_MESSAGE_INDEX_ARG, tranMessageIndex);
            return this;
        }

        public FragmentBuilder_ isRecent(boolean isRecent) {
            args.putBoolean(IS_RECENT_ARG, isRecent);
            return this;
        }

        public FragmentBuilder_ isCommon(boolean isCommon) {
            args.putBoolean(IS_COMMON_ARG, isCommon);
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

    }

}
