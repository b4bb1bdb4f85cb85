/*
 * Extends ContactTagFragment with the lifecycle wiring that fills its fields. During onCreate it
 * registers itself with its own view notifier and copies the fragment arguments into fields. Once
 * the view exists it binds recycler_view and calls afterViews. FragmentBuilder_ stores arguments
 * in a Bundle under the same keys that injectFragmentArguments_ reads back, so a fragment built
 * through it arrives with its arguments set.
 */
package com.lannonix.unicorn.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannonix.unicorn.bean.UrlBean;
import com.lannonix.unicorn.model.ShareInfo;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContactTagFragment_ extends ContactTagFragment implements HasViews, OnViewChangedListener {

    /**
     * Argument keys; the literal strings in the builder and in injectFragmentArguments_ must match
     * these constants.
     */
    public static final String IS_CHOOSE_ARG = "isChoose";
    public static final String IS_SHARE_ARG = "isShare";
    public static final String IS_TRANSFORM_ARG = "isTransform";
    public static final String SHARE_INFO_ARG = "shareInfo";
    public static final String TRAN_MESSAGE_INDEX_ARG = "tranMessageIndex";
    public static final String URL_BEAN_ARG = "urlBean";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier while init_ registers the listener, then restores the
        // previous one, so onViewCreated later notifies only this fragment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null outside the span between onCreateView and onDestroyView.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity_contact_tag layout is inflated only when the superclass returns no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(com.lannonix.unicorn.uicomponent.R.layout.activity_contact_tag, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops view references once the view is destroyed; onViewChanged binds mRecyclerView
        // again when a new view is created.
        contentView_ = null;
        mRecyclerView = null;
    }

    private View contentView_;

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which binds the recycler view and then runs afterViews to set up
        // the adapter and start the first load.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ContactTagFragment_.FragmentBuilder_ builder() {
        return new ContactTagFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mRecyclerView = ((RecyclerView)hasViews.findViewById(com.lannonix.unicorn.uicomponent.R.id.recycler_view));
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Fields are overwritten only for keys that are present; with no arguments Bundle at all,
        // every field keeps its default.
        if (args_ != null) {
            if (args_.containsKey("isTransform")) {
                isTransform = args_.getBoolean("isTransform");
            }
            if (args_.containsKey("tranMessageIndex")) {
                tranMessageIndex = args_.getLong("tranMessageIndex");
            }
            if (args_.containsKey("isChoose")) {
                isChoose = args_.getBoolean("isChoose");
            }
            if (args_.containsKey("isShare")) {
                isShare = args_.getBoolean("isShare");
            }
            if (args_.containsKey("shareInfo")) {
                shareInfo = ((ShareInfo) args_.getParcelable("shareInfo"));
            }
            if (args_.containsKey("urlBean")) {
                urlBean = ((UrlBean) args_.getParcelable("urlBean"));
            }
        }
    }

    /**
     * Setters return the builder for chaining. build returns the subclass, so the wiring above
     * runs, with the collected Bundle as its arguments.
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<ContactTagFragment_.FragmentBuilder_, ContactTagFragment> {


        @Override
        public ContactTagFragment build() {
            ContactTagFragment_ fragment_ = new ContactTagFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public ContactTagFragment_.FragmentBuilder_ isTransform(boolean isTransform) {
            args.putBoolean("isTransform", isTransform);
            return this;
        }

        public ContactTagFragment_.FragmentBuilder_ tranMessageIndex(long tranMessageIndex) {
            args.putLong("tranMessageIndex", tranMessageIndex);
            return this;
        }

        public ContactTagFragment_.FragmentBuilder_ isChoose(boolean isChoose) {
            args.putBoolean("isChoose", isChoose);
            return this;
        }

        public ContactTagFragment_.FragmentBuilder_ isShare(boolean isShare) {
            args.putBoolean("isShare", isShare);
            return this;
        }

        public ContactTagFragment_.FragmentBuilder_ shareInfo(ShareInfo shareInfo) {
            args.putParcelable("shareInfo", shareInfo);
            return this;
        }

        public ContactTagFragment_.FragmentBuilder_ urlBean(UrlBean urlBean) {
            args.putParcelable("urlBean", urlBean);
            return this;
        }

    }

}
