/*
 * Extends ChatButtonFragment with AndroidAnnotations wiring. onCreate sets the adapter,
 * application bean and helper before the parent's onCreate runs. onCreateView inflates
 * fragment_chat_button unless the parent returns a view, and onViewCreated triggers onViewChanged,
 * which binds the grid view and then calls afterViews. builder() creates this subclass with an
 * arguments bundle.
 */
package com.lannonix.unicorn.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import com.lannonix.unicorn.adapter.ExtendButtonAdapter_;
import com.lannonix.unicorn.bean.ApplicationBean_;
import com.lannonix.unicorn.helper.ApplicationHelper_;
import com.lannonix.unicorn.uicomponent.R;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChatButtonFragment_
    extends com.lannonix.unicorn.fragment.ChatButtonFragment
    implements HasViews, OnViewChangedListener
{
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier so that the listener registered in init_ attaches to
        // it; the previous notifier is restored once onCreate finishes.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the injected fields are already set while the
        // parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView and after onDestroyView there is no view, so lookups return null
        // instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the parent takes precedence; inflating with attachToRoot false leaves adding
        // it to the container to the fragment manager.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_chat_button, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping view references after the view is destroyed lets the old hierarchy be collected
        // while the fragment object lives on.
        contentView_ = null;
        mGVExtButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.mExtButtonAdapter = ExtendButtonAdapter_.getInstance_(getActivity());
        this.mAppBean = ApplicationBean_.getInstance_(getActivity());
        this.applicationHelper = ApplicationHelper_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged only now, when contentView_ is set and findViewById can resolve ids.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ChatButtonFragment_.FragmentBuilder_ builder() {
        return new ChatButtonFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Gives null if the layout has no extend_button_gridview; afterViews runs only after the
        // field is assigned.
        this.mGVExtButton = ((GridView) hasViews.findViewById(R.id.extend_button_gridview));
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ChatButtonFragment_.FragmentBuilder_, com.lannonix.unicorn.fragment.ChatButtonFragment>
    {

        @Override
        public com.lannonix.unicorn.fragment.ChatButtonFragment build() {
            // The builder always creates this subclass, so the wiring above applies to fragments
            // created through it.
            ChatButtonFragment_ fragment_ = new ChatButtonFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
