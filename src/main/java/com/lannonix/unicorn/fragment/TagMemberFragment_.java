/*
 * Subclass of TagMemberFragment that reads groupName and type from its arguments, fetches the
 * adapter and the application bean, and binds the list, sidebar, letter dialog and empty view.
 * onCreate does this injection before the parent's onCreate runs. onViewCreated then triggers
 * onViewChanged, which binds the views through findViewById and calls afterViews. FragmentBuilder_
 * creates the fragment with its arguments.
 */
package com.lannonix.unicorn.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.lannonix.unicorn.adapter.TagMemberAdapter_;
import com.lannonix.unicorn.bean.ApplicationBean_;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.widget.sidebar.Sidebar;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public final class TagMemberFragment_
    extends com.lannonix.unicorn.fragment.TagMemberFragment
    implements HasViews, OnViewChangedListener
{
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * These keys are shared by the builder setters and injectFragmentArguments_, so both sides
     * read and write the same entries.
     */
    public final static String GROUP_NAME_ARG = "groupName";
    public final static String TYPE_ARG = "type";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_ and super.onCreate, so views registered
        // during creation report here; the previous notifier is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // activity_group_member is inflated only when the parent supplies no view.
            contentView_ = inflater.inflate(R.layout.activity_group_member, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the view fields lets the old hierarchy be collected; the next onViewChanged
        // sets them again.
        contentView_ = null;
        listView = null;
        sidebar = null;
        dialogView = null;
        empty_layout = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read first, so groupName and type are already set when the parent's
        // onCreate runs.
        injectFragmentArguments_();
        this.adapter = TagMemberAdapter_.getInstance_(getActivity());
        this.applicationBean = ApplicationBean_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static TagMemberFragment_.FragmentBuilder_ builder() {
        return new TagMemberFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.listView = ((StickyListHeadersListView) hasViews.findViewById(R.id.group_member_list));
        this.sidebar = ((Sidebar) hasViews.findViewById(R.id.sidebar));
        this.dialogView = ((TextView) hasViews.findViewById(R.id.dialog));
        this.empty_layout = hasViews.findViewById(R.id.empty_layout);
        // afterViews runs after all four fields are bound; a view missing from the layout leaves
        // its field null.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // A missing Bundle or a missing key leaves the field at its prior value, while a key
        // present with a null value sets it to null. For example, builder().groupName("A").build()
        // yields groupName "A" and leaves type untouched.
        if (args_!= null) {
            if (args_.containsKey(GROUP_NAME_ARG)) {
                this.groupName = args_.getString(GROUP_NAME_ARG);
            }
            if (args_.containsKey(TYPE_ARG)) {
                this.type = args_.getString(TYPE_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<TagMemberFragment_.FragmentBuilder_, com.lannonix.unicorn.fragment.TagMemberFragment>
    {

        @Override
        public com.lannonix.unicorn.fragment.TagMemberFragment build() {
            // Creates this subclass so that injection and binding happen; the builder's args
            // Bundle becomes the fragment's arguments.
            TagMemberFragment_ fragment_ = new TagMemberFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * @param groupName
         *     value for this Fragment argument
         * @return
         *     the FragmentBuilder to chain calls
         */
        public TagMemberFragment_.FragmentBuilder_ groupName(String groupName) {
            // Stored under the same key that injectFragmentArguments_ reads in onCreate.
            args.putString(GROUP_NAME_ARG, groupName);
            return this;
        }

        /**
         * @param type
         *     value for this Fragment argument
         * @return
         *     the FragmentBuilder to chain calls
         */
        public TagMemberFragment_.FragmentBuilder_ type(String type) {
            args.putString(TYPE_ARG, type);
            return this;
        }
    }
}
