/*
 * Builds and wires a fragment that shows a sticky-header member list with a letter sidebar, and
 * reads its settings from the fragment arguments bundle. The nested builder writes each setting
 * into the bundle under the keys declared here. build() attaches that bundle to a new instance,
 * and onCreate reads it back through init_, which also obtains the adapter and the application
 * bean. View binding waits until the view exists: init_ registers this fragment with its own
 * notifier, onViewCreated fires that notifier, and onViewChanged then looks up the four views and
 * calls afterViews. onDestroyView clears every view reference.
 */
package com.lannonix.unicorn.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannonix.unicorn.adapter.TagMemberAdapter_;
import com.lannonix.unicorn.bean.ApplicationBean_;
import com.lannonix.unicorn.bean.UrlBean;
import com.lannonix.unicorn.model.ShareInfo;
import com.lannonix.unicorn.widget.sidebar.Sidebar;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public final class TagMemberChooseFragment_
    extends TagMemberChooseFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument keys. The builder methods below repeat the same string literals, so a renamed key
     * must change in both places or its value is never read back.
     */
    public final static String GROUP_NAME_ARG = "groupName";

    public final static String TYPE_ARG = "type";

    public final static String IS_TRANSFORM_ARG = "isTransform";

    public final static String TRAN_MESSAGE_INDEX_ARG = "tranMessageIndex";

    public final static String IS_CHOOSE_ARG = "isChoose";

    public final static String IS_SHARE_ARG = "isShare";

    public final static String SHARE_INFO_ARG = "shareInfo";

    public final static String URL_BEAN_ARG = "urlBean";

    /**
     * Notifier owned by this instance; init_ registers the fragment on it so that onViewCreated
     * can trigger onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Root of this fragment's views, set in onCreateView and cleared in onDestroyView;
     * findViewById searches only inside it.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier the current one, so the static register call inside init_
        // lands on it, then puts the previous notifier back once super.onCreate has run.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the arguments, adapter and application bean are
        // already set when the parent's onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView or after onDestroyView there is no view to search, so lookups return
        // null instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // When the parent supplies no view, the activity_group_member layout is inflated without
        // attaching it; the container only supplies layout parameters.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(com.lannonix.unicorn.uicomponent.R.layout.activity_group_member, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the root and the bound views lets the view hierarchy be released even while
        // this fragment instance stays alive.
        contentView_ = null;
        listView = null;
        sidebar = null;
        empty_layout = null;
        dialogView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        adapter = TagMemberAdapter_.getInstance_(getActivity());
        applicationBean = ApplicationBean_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewChanged fires only here, after super.onViewCreated, when contentView_ is already
        // set and findViewById can resolve the views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The views are looked up through the passed HasViews, which is this fragment, so they
        // come from contentView_. afterViews is called last, so it can rely on all four being
        // bound.
        listView = ((StickyListHeadersListView) hasViews.findViewById(com.lannonix.unicorn.uicomponent.R.id.group_member_list));
        sidebar = ((Sidebar) hasViews.findViewById(com.lannonix.unicorn.uicomponent.R.id.sidebar));
        empty_layout = hasViews.findViewById(com.lannonix.unicorn.uicomponent.R.id.empty_layout);
        dialogView = ((TextView) hasViews.findViewById(com.lannonix.unicorn.uicomponent.R.id.dialog));
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // A missing bundle or a missing key leaves the field at its current value, so only
        // settings passed through the builder are overwritten.
        if (args_!= null) {
            if (args_.containsKey(GROUP_NAME_ARG)) {
                groupName = args_.getString(GROUP_NAME_ARG);
            }
            if (args_.containsKey(TYPE_ARG)) {
                type = args_.getString(TYPE_ARG);
            }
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
                // Parcelables are cast back to their concrete type; another type stored under this
                // key would throw ClassCastException.
                shareInfo = ((ShareInfo) args_.getParcelable(SHARE_INFO_ARG));
            }
            if (args_.containsKey(URL_BEAN_ARG)) {
                urlBean = ((UrlBean) args_.getParcelable(URL_BEAN_ARG));
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, TagMemberChooseFragment>
    {


        @Override
        public TagMemberChooseFragment build() {
            // Instantiates the wired subclass rather than the declared return type, so the
            // argument injection and view binding above take effect.
            TagMemberChooseFragment_ fragment_ = new TagMemberChooseFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ groupName(String groupName) {
            // Each setter returns the builder so calls chain, e.g.
            // builder().groupName(name).type(t).build().
            args.putString("groupName", groupName);
            return this;
        }

        public FragmentBuilder_ type(String type) {
            args.putString("type", type);
            return this;
        }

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
