/*
 * Extends NewsFragment with AndroidAnnotations wiring. onCreate copies authkey, requiresToken and
 * serverUrl from the fragment arguments into fields before the parent's onCreate. Once the view
 * exists, onViewChanged binds the recycler view and news pager and calls afterViews. The builder
 * writes the same argument keys that the injector reads, and onActivityResult sends request code
 * 123 to onResult.
 */
package com.lannonix.unicorn.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.lannonix.unicorn.uicomponent.R;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewsFragment_
    extends com.lannonix.unicorn.fragment.NewsFragment
    implements HasViews, OnViewChangedListener
{
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * These keys link the builder setters to injectFragmentArguments_; renaming one side alone
     * would stop that argument from arriving.
     */
    public final static String AUTHKEY_ARG = "authkey";
    public final static String REQUIRES_TOKEN_ARG = "requiresToken";
    public final static String SERVER_URL_ARG = "serverUrl";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier so the listener registered in init_ attaches to it,
        // and restores the previous one afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments are read before super.onCreate, so the parent's onCreate already sees authkey,
        // requiresToken and serverUrl.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // No view exists before onCreateView or after onDestroyView, so lookups return null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // fragment_news is inflated only when the parent returns no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_news, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the view and widget references so a destroyed view hierarchy is not retained.
        contentView_ = null;
        mRecyclerView = null;
        newsPager = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged once the view exists, so the lookups in it can find their
        // widgets.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static NewsFragment_.FragmentBuilder_ builder() {
        return new NewsFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id gives null for that widget; afterViews runs after both fields are assigned.
        this.mRecyclerView = ((RecyclerView) hasViews.findViewById(R.id.recyclerView));
        this.newsPager = ((ViewPager) hasViews.findViewById(R.id.news_pager));
        afterViews();
    }

    /**
     * Fields are written only for keys that are present, so missing keys keep the field defaults.
     * For example, builder().serverUrl("s").build() sets only serverUrl, and with no arguments
     * bundle at all nothing is changed.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(AUTHKEY_ARG)) {
                this.authkey = args_.getString(AUTHKEY_ARG);
            }
            if (args_.containsKey(REQUIRES_TOKEN_ARG)) {
                this.requiresToken = args_.getBoolean(REQUIRES_TOKEN_ARG);
            }
            if (args_.containsKey(SERVER_URL_ARG)) {
                this.serverUrl = args_.getString(SERVER_URL_ARG);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only request code 123 is sent to onResult; other codes reach only the parent's
            // handler.
            case  123 :
            {
                NewsFragment_.this.onResult(resultCode, data);
                break;
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<NewsFragment_.FragmentBuilder_, com.lannonix.unicorn.fragment.NewsFragment>
    {

        @Override
        public com.lannonix.unicorn.fragment.NewsFragment build() {
            // Creates this subclass so argument injection and view binding apply, and attaches the
            // bundle built by the setters below.
            NewsFragment_ fragment_ = new NewsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * @param authkey
         *     value for this Fragment argument
         * @return
         *     the FragmentBuilder to chain calls
         */
        public NewsFragment_.FragmentBuilder_ authkey(String authkey) {
            // Stores the value under AUTHKEY_ARG and returns this builder so calls can be chained.
            args.putString(AUTHKEY_ARG, authkey);
            return this;
        }

        /**
         * @param requiresToken
         *     value for this Fragment argument
         * @return
         *     the FragmentBuilder to chain calls
         */
        public NewsFragment_.FragmentBuilder_ requiresToken(boolean requiresToken) {
            // Stored as a boolean under REQUIRES_TOKEN_ARG; if this is never called the key is
            // absent and the field keeps its default.
            args.putBoolean(REQUIRES_TOKEN_ARG, requiresToken);
            return this;
        }

        /**
         * @param serverUrl
         *     value for this Fragment argument
         * @return
         *     the FragmentBuilder to chain calls
         */
        public NewsFragment_.FragmentBuilder_ serverUrl(String serverUrl) {
            // Stored under SERVER_URL_ARG and read back in injectFragmentArguments_ when the
            // fragment is created.
            args.putString(SERVER_URL_ARG, serverUrl);
            return this;
        }
    }
}
