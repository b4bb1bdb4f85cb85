/*
 * Extends GroupAvatarUploaderFragment with AndroidAnnotations wiring. onCreate sets the
 * application bean and turns on the options menu before the parent's onCreate. After the view is
 * created, onViewChanged binds the avatar image, connects the upload button to onUploadClick and
 * calls afterViews. onActivityResult sends request codes 0, 1 and 10 to the camera, album and crop
 * handlers.
 */
package com.lannonix.unicorn.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.lannonix.unicorn.bean.ApplicationBean_;
import com.lannonix.unicorn.uicomponent.R;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GroupAvatarUploaderFragment_
    extends com.lannonix.unicorn.fragment.GroupAvatarUploaderFragment
    implements HasViews, OnViewChangedListener
{
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current so that init_ registers this fragment with it;
        // the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the bean and menu flag are in place during the parent's
        // onCreate.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null while no view exists, that is before onCreateView or after onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates fragment_group_creator_avatar_editor only when the parent supplies no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_group_creator_avatar_editor, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears view references so a destroyed view is not kept alive by the fragment.
        contentView_ = null;
        mImgAvatar = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.mAppBean = ApplicationBean_.getInstance_(getActivity());
        // Without this flag onCreateOptionsMenu below would not be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged once contentView_ exists, so the lookups in it can succeed.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static GroupAvatarUploaderFragment_.FragmentBuilder_ builder() {
        return new GroupAvatarUploaderFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.mImgAvatar = ((ImageView) hasViews.findViewById(R.id.img_avatar));
        View view_btn_upload = hasViews.findViewById(R.id.btn_upload);

        // A layout without btn_upload gets no click handler instead of failing.
        if (view_btn_upload!= null) {
            view_btn_upload.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    GroupAvatarUploaderFragment_.this.onUploadClick();
                }
            }
            );
        }
        // Runs after mImgAvatar and the click handler are set, so afterViews can use them.
        afterViews();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The group_creator menu is inflated before super, so the parent's onCreateOptionsMenu
        // sees its items.
        inflater.inflate(R.menu.group_creator, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 goes to onCameraResult, 1 to onAlbumResult and 10 to onCropResult; any
        // other code reaches only the parent's onActivityResult.
        switch (requestCode) {
            case  0 :
            {
                GroupAvatarUploaderFragment_.this.onCameraResult(resultCode, data);
                break;
            }
            case  1 :
            {
                GroupAvatarUploaderFragment_.this.onAlbumResult(resultCode, data);
                break;
            }
            case  10 :
            {
                GroupAvatarUploaderFragment_.this.onCropResult(resultCode, data);
                break;
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<GroupAvatarUploaderFragment_.FragmentBuilder_, com.lannonix.unicorn.fragment.GroupAvatarUploaderFragment>
    {

        @Override
        public com.lannonix.unicorn.fragment.GroupAvatarUploaderFragment build() {
            // Creates this subclass so the wiring and menu setup apply, with the builder's
            // argument bundle attached.
            GroupAvatarUploaderFragment_ fragment_ = new GroupAvatarUploaderFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
