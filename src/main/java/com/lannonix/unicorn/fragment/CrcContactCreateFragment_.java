/*
 * Builds and wires up a contact-list fragment subclass. builder() collects flags and parcelables
 * into a Bundle, and build() attaches that Bundle to a new instance. onCreate then makes this
 * instance's notifier current, reads the arguments back into fields and fetches the bean
 * singletons, all before the superclass runs. Once the view exists, onViewCreated fires the
 * notifier, which calls onViewChanged to look up the four views by id and then run afterViews.
 * onDestroyView drops the cached layout and view references, so nothing keeps pointing at a
 * torn-down layout.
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

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CrcContactCreateFragment_
    extends CrcContactCreateFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle keys for the fragment arguments; the builder methods write the same literal strings,
     * so renaming a key means changing it in both places or the value is silently not injected.
     */
    public final static String IS_CHOOSE_ARG = "isChoose";

    public final static String IS_SHARE_ARG = "isShare";

    public final static String IS_TRANSFORM_ARG = "isTransform";

    public final static String SHARE_INFO_ARG = "shareInfo";

    public final static String TRAN_MESSAGE_INDEX_ARG = "tranMessageIndex";

    public final static String URL_BEAN_ARG = "urlBean";

    /**
     * The root view from onCreateView, used by findViewById; it is null before creation and after
     * onDestroyView.
     */
    private View contentView_;
    /**
     * Per-instance notifier; init_ registers this fragment on it, and onViewCreated fires it once
     * per view creation.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this instance's notifier current around init_ is what makes
        // registerOnViewChangedListener land on onViewChangedNotifier_; restoring the previous one
        // afterwards keeps other components' registrations on their own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Without a layout (before onCreateView or after onDestroyView) lookups return null
        // instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A layout from the superclass wins; fragment_common_list is inflated only when the
        // superclass returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_common_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after super.onDestroyView so superclass teardown still sees the views;
        // afterViews sets them again when a new view is created.
        contentView_ = null;
        mPtrLayout = null;
        mRecyclerView = null;
        assortView = null;
        contentText = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are injected before super.onCreate, so the superclass already sees the
        // argument fields.
        injectFragmentArguments_();
        mContactBean = ContactBean_.getInstance_(getActivity());
        mSessionBean = SessionBean_.getInstance_(getActivity());
        mApplicarionBean = ApplicationBean_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This call is what triggers view binding and afterViews, so it must follow
        // super.onViewCreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The casts assume the layout has these ids with these view types; a missing id leaves the
        // field null.
        mPtrLayout = ((PtrClassicFrameLayout) hasViews.findViewById(R.id.ptr_layout));
        mRecyclerView = ((RecyclerView) hasViews.findViewById(R.id.recyclerView));
        assortView = ((AssortView) hasViews.findViewById(R.id.assort_view));
        contentText = ((TextView) hasViews.findViewById(R.id.content_text));
        // Runs only after all four view fields are assigned, because afterViews dereferences them.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no arguments Bundle, every argument field keeps its default (false, 0 or null).
        if (args_!= null) {
            // containsKey guards keep defaults for unset keys; getBoolean alone would also yield
            // false, but getLong would replace a preset value with 0.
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

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, CrcContactCreateFragment>
    {


        @Override
        public CrcContactCreateFragment build() {
            // Always instantiates the subclass so that argument injection and view binding run for
            // fragments made by the builder.
            CrcContactCreateFragment_ fragment_ = new CrcContactCreateFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter writes one key into the shared args Bundle and returns the builder for
         * chaining; calling one twice keeps the last value.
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
