/*
 * Extends GroupNameEditorFragment with AndroidAnnotations wiring. onCreate sets the application
 * bean and enables the options menu before the parent's onCreate runs. Once the view exists,
 * onViewChanged binds the name field and indicator text and then calls afterViews, and the
 * group_creator menu is inflated when the host builds its options menu.
 */
package com.lannonix.unicorn.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.lannonix.unicorn.bean.ApplicationBean_;
import com.lannonix.unicorn.uicomponent.R;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GroupNameEditorFragment_
    extends com.lannonix.unicorn.fragment.GroupNameEditorFragment
    implements HasViews, OnViewChangedListener
{
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Puts this fragment's notifier in place so that the registration in init_ goes to it,
        // then restores the earlier notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ comes before super.onCreate, so mAppBean and the menu flag are ready while the
        // parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null rather than throwing when there is no view yet or it has been destroyed.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout fragment_group_creator_name_editor is inflated only if the parent returns
        // null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_group_creator_name_editor, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view and both widget references so the destroyed hierarchy can be collected.
        contentView_ = null;
        mEditName = null;
        mTxtIndicator = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.mAppBean = ApplicationBean_.getInstance_(getActivity());
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only now can findViewById resolve ids, so onViewChanged is triggered here.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static GroupNameEditorFragment_.FragmentBuilder_ builder() {
        return new GroupNameEditorFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Either widget is null if its id is missing from the layout; afterViews runs after both
        // are assigned.
        this.mEditName = ((EditText) hasViews.findViewById(R.id.edit_name));
        this.mTxtIndicator = ((TextView) hasViews.findViewById(R.id.txt_indicator));
        afterViews();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflated before super so the parent's onCreateOptionsMenu sees these items.
        inflater.inflate(R.menu.group_creator, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<GroupNameEditorFragment_.FragmentBuilder_, com.lannonix.unicorn.fragment.GroupNameEditorFragment>
    {

        @Override
        public com.lannonix.unicorn.fragment.GroupNameEditorFragment build() {
            // Returns this subclass so all of the wiring applies, with the builder's arguments
            // bundle attached.
            GroupNameEditorFragment_ fragment_ = new GroupNameEditorFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
