/*
 * Subclass of CrcContactFragment that fills in its arguments, beans and view fields at runtime,
 * and moves the two refreshContact overloads onto a background thread and the UI thread. During
 * onCreate it briefly installs its own OnViewChangedNotifier so that init_ registers this fragment
 * as a listener. After onViewCreated that notifier calls onViewChanged, which looks up the four
 * views and then runs afterViews. onDestroyView nulls the views and sets viewDestroyed_, so
 * refresh tasks still queued after that skip the superclass work. FragmentBuilder_ puts the six
 * arguments into a Bundle under the same keys that injectFragmentArguments_ reads back.
 */
package com.lannonix.unicorn.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannonix.unicorn.bean.ApplicationBean_;
import com.lannonix.unicorn.bean.ContactBean_;
import com.lannonix.unicorn.bean.SessionBean_;
import com.lannonix.unicorn.bean.UrlBean;
import com.lannonix.unicorn.model.ShareInfo;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.widget.AssortView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CrcContactFragment_
    extends CrcContactFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle keys read in injectFragmentArguments_; the builder methods write the same text as
     * literals, so renaming a key means changing both places.
     */
    public final static String IS_TRANSFORM_ARG = "isTransform";
    public final static String TRAN_MESSAGE_INDEX_ARG = "tranMessageIndex";
    public final static String IS_CHOOSE_ARG = "isChoose";
    public final static String IS_SHARE_ARG = "isShare";
    public final static String SHARE_INFO_ARG = "shareInfo";
    public final static String URL_BEAN_ARG = "urlBean";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Volatile because the background task in refreshContact reads it off the main thread, while
     * onCreateView and onDestroyView write it on the main thread.
     */
    private volatile boolean viewDestroyed_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listener registration inside init_ goes to whichever notifier is current, so this one is
        // swapped in first and the previous one is restored after super.onCreate. init_ runs
        // before super.onCreate, so arguments and beans are already set when superclass code runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView or after onDestroyView this returns null, so any lookup in
        // onViewChanged at those times yields null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass is kept; fragment_common_list is inflated only when
        // the superclass returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_common_list, container, false);
        }
        // Reset on each new view, so refresh tasks queued after a view is recreated run again.
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references lets the old view tree be freed; later code that reads these
        // fields sees null until the next onViewChanged.
        contentView_ = null;
        mPtrLayout = null;
        mRecyclerView = null;
        assortView = null;
        contentText = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        mContactBean = ContactBean_.getInstance_(getActivity());
        mSessionBean = SessionBean_.getInstance_(getActivity());
        mApplicarionBean = ApplicationBean_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires the listener registered in init_, which binds the views and calls afterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mPtrLayout = ((PtrClassicFrameLayout) hasViews.findViewById(R.id.ptr_layout));
        mRecyclerView = ((RecyclerView) hasViews.findViewById(R.id.recyclerView));
        assortView = ((AssortView) hasViews.findViewById(R.id.assort_view));
        contentText = ((TextView) hasViews.findViewById(R.id.content_text));
        // Called after all four fields are assigned; an id missing from the layout leaves its
        // field null.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // If there is no bundle or a key is absent, the field keeps whatever value it already
        // holds.
        if (args_!= null) {
            if (args_.containsKey(IS_TRANSFORM_ARG)) {
                isTransform = args_.getBoolean(IS_TRANSFORM_ARG);
            }
            if (args_.containsKey(TRAN_MESSAGE_INDEX_ARG)) {
                tranMessageIndex = args_.getLong(TRAN_MESSAGE_INDEX_ARG);
            }
            if (args_.containsKey(IS_CHOOSE_ARG)) {
                isChoose = args_.getBoolean(IS_CHOOSE_ARG);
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
    void refreshContact() {
        // Tasks that share the serial "refreshContact" run one after another, with no delay,
        // instead of in parallel.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("refreshContact", 0L, "refreshContact") {


            @Override
            public void execute() {
                try {
                    // Checked when the task runs, not when it is queued, so work queued before the
                    // view was destroyed is dropped.
                    if (!((viewDestroyed_))) {
                        CrcContactFragment_.super.refreshContact();
                    }
                } catch (Throwable e) {
                    // Passes the error on to the default uncaught handler so it is not lost inside
                    // the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void refreshContact(final List<Object> items) {
        // Posted to the main thread with an empty id and no delay; items is captured as given.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!((viewDestroyed_))) {
                    CrcContactFragment_.super.refreshContact(items);
                }
            }

        }, 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, CrcContactFragment>
    {


        /**
         * Builds the subclass, not CrcContactFragment itself, so injection runs; the accumulated
         * args bundle becomes its arguments.
         */
        @Override
        public CrcContactFragment build() {
            CrcContactFragment_ fragment_ = new CrcContactFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter returns this so calls can be chained before build.
         */
        public FragmentBuilder_ isTransform(boolean isTransform) {
            args.putBoolean("isTransform", isTransform);
            return this;
        }

        public FragmentBuilder_ tranMessageIndex(long tranMessageIndex) {
            args.putLong("tranMessageIndex", tranMessageIndex);
            return this;
        }

        public FragmentBuilder_ isChoose(boolean isChoose) {
            args.putBoolean("isChoose", isChoose);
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

    }

}
