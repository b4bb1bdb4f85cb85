/*
 * Extends DiscussionFragment with the wiring it relies on. onCreate reads the fragment arguments
 * into fields and obtains the adapter and bean instances. onViewCreated looks up the list,
 * pull-to-refresh layout and empty text view, then calls afterViews. quitDiscussion and handleData
 * are moved onto a background executor, and refreshOver and refreshUi onto the UI thread; each
 * skips the parent call once onDestroyView has set viewDestroyed_. FragmentBuilder_ writes the
 * same argument keys into a Bundle and attaches it to a new instance.
 */
package com.lannonix.unicorn.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lannonix.unicorn.adapter.CommonSearchContactAdapter_;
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

public final class DiscussionFragment_
    extends DiscussionFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * These Bundle keys are shared by FragmentBuilder_, which writes them, and
     * injectFragmentArguments_, which reads them, so one string here governs both sides.
     */
    public final static String URL_BEAN_ARG = "urlBean";
    public final static String IS_TRANSFORM_ARG = "isTransform";
    public final static String SHARE_INFO_ARG = "shareInfo";
    public final static String TRAN_MESSAGE_INDEX_ARG = "tranMessageIndex";
    public final static String IS_CHOOSE_ARG = "isChoose";
    public final static String IS_SHARE_ARG = "isShare";
    /**
     * Holds the listeners registered during init_ and is fired from onViewCreated each time a view
     * is created.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Volatile because background tasks read it off the main thread; onDestroyView sets it to true
     * and onCreateView sets it back to false.
     */
    private volatile boolean viewDestroyed_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is made current only while init_ runs, so the registration inside init_
        // attaches this fragment to it; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so arguments and beans are already in place when the
        // parent's onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Lookups resolve only against the inflated root. Before onCreateView or after
        // onDestroyView this returns null, so onViewChanged would store null views.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent may supply its own view; the fallback layout is inflated only when it returns
        // null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_common_contact, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these references releases the old hierarchy, and the viewDestroyed_ flag then
        // stops queued tasks from reaching the now-null view fields.
        contentView_ = null;
        listView = null;
        mPtrLayout = null;
        emptyView = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        discussionListAdapter = CommonSearchContactAdapter_.getInstance_(getActivity());
        applicationBean = ApplicationBean_.getInstance_(getActivity());
        stringBuilder = RichTextStringBuilder_.getInstance_(getActivity());
        mSessionBean = SessionBean_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // afterViews runs only after all three views are assigned, so it can use them directly.
        listView = ((ListView) hasViews.findViewById(R.id.swipe_target));
        mPtrLayout = ((PtrClassicFrameLayout) hasViews.findViewById(R.id.ptr_layout));
        emptyView = ((TextView) hasViews.findViewById(R.id.empty_tv));
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // When a key is absent, the field keeps whatever value it already holds. For example, a
        // Bundle with only isShare set leaves isChoose and tranMessageIndex untouched.
        if (args!= null) {
            if (args.containsKey(IS_CHOOSE_ARG)) {
                isChoose = args.getBoolean(IS_CHOOSE_ARG);
            }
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
        }
    }

    @Override
    void quitDiscussion(final String jid) {
        // No delay and no serial key. The viewDestroyed_ check happens when the task runs, not
        // when it is queued.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    if (!viewDestroyed_) {
                        DiscussionFragment_.super.quitDiscussion(jid);
                    }
                } catch (Throwable e) {
                    // The error is forwarded to the thread's default handler rather than being
                    // swallowed inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void refreshOver() {
        // The task is posted with zero delay even when called on the main thread, so the parent
        // method runs on a later pass of the main loop.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!viewDestroyed_) {
                    DiscussionFragment_.super.refreshOver();
                }
            }

        }, 0L);
    }

    @Override
    void handleData() {
        // Runs 200 ms later under the serial key "DiscussionFragment", which queues it behind any
        // other task carrying the same key.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 200L, "DiscussionFragment") {


            @Override
            public void execute() {
                try {
                    if (!viewDestroyed_) {
                        DiscussionFragment_.super.handleData();
                    }
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void refreshUi(final List<ContactModel> contactModels) {
        // On the main thread the parent runs at once; from any other thread the call is posted to
        // the UI thread and the destroyed check is repeated there.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.refreshUi(contactModels);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        DiscussionFragment_.super.refreshUi(contactModels);
                    }
                }

            }, 0L);
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, DiscussionFragment>
    {


        @Override
        public DiscussionFragment build() {
            // Creates this subclass so the wiring above applies, even though the declared return
            // type is the parent.
            DiscussionFragment_ fragment_ = new DiscussionFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter writes one key and returns the builder for chaining. For example,
         * builder().isChoose(true).tranMessageIndex(5L).build() yields a fragment whose injected
         * isChoose is true and tranMessageIndex is 5.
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
