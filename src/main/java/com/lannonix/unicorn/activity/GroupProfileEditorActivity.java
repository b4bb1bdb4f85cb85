/*
 * Edits the profile of one group chat named by the "jid" extra: its avatar, name, tags, subject
 * and description, with the id shown read-only. Tapping the avatar opens the helper's action
 * sheet, and camera or album results are passed back to the helper. The helper reports a bitmap to
 * AvatarListener_, which starts saveAndSetAvatar in the background. That method stores the image
 * in the group's vCard, then shows it through setAvatar on the UI thread. The save menu item reads
 * the form and hands it to saveGroupChatAndFinish in the background, which updates the group,
 * posts a config-changed event and closes the screen.
 */
package com.lannonix.unicorn.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.helper.GroupAvatarSetterHelper;
import com.lannonix.unicorn.storage.interfaces.RyDirectory;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyGroupChat;
import com.lannonix.unicorn.xmpp.interfaces.RyGroupChatManager;
import com.lannonix.unicorn.xmpp.interfaces.RyVCard;
import com.lannonix.unicorn.xmpp.interfaces.RyVCardManager;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.UiThread.Propagation;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "activtity_group_profile_editor")
@OptionsMenu(resName = "save")
public class GroupProfileEditorActivity extends RyBaseActivity {

    @ViewById(resName = "img_avatar")
    ImageView mImgAvatar;
    @ViewById(resName = "edit_name")
    EditText mEditName;
    @ViewById(resName = "txt_id")
    TextView mTxtId;
    @ViewById(resName = "edit_tag")
    EditText mEditTag;
    @ViewById(resName = "edit_subject")
    EditText mEditSubject;
    @ViewById(resName = "edit_description")
    EditText mEditDescription;

    @Bean
    ApplicationBean mAppBean;
    @Bean
    GroupAvatarSetterHelper mHelper;

    @Inject
    RyDirectory mDirectory;
    @Inject
    RyVCardManager mVCardManager;
    @Inject
    RyGroupChatManager mGroupChatManager;
    @Inject
    EventBus mEventBus;

    @Extra("jid")
    String jid;

    @AfterViews
    void afterViews() {
        // If the group is not found, the form stays blank and no avatar listener is set on the
        // helper.
        RyGroupChat groupChat = mGroupChatManager.getGroupChat(jid);
        if (groupChat != null) {
            mHelper.setAvatarListener(new AvatarListener_());
            mAppBean.loadHeadImage(mImgAvatar, this.jid);
            mEditName.setText(groupChat.getName());
            mTxtId.setText(groupChat.getJid());
            mEditTag.setText(groupChat.getTags());
            mEditSubject.setText(groupChat.getSubject());
            mEditDescription.setText(groupChat.getDescription());
        }
    }

    @OptionsItem(resName = "save")
    void onSaveClick() {
        // The group is looked up again at save time; if it is gone, a failure toast is shown and
        // the screen stays open.
        RyGroupChat groupChat = mGroupChatManager.getGroupChat(jid);
        if (groupChat == null) {
            mAppBean.showToast(this, R.string.save_failure);
            return;
        }

        // The fields are read here on the UI thread and passed as plain strings, so the background
        // save never touches the views.
        String name = mEditName.getText().toString();
        String tag = mEditTag.getText().toString();
        String subject = mEditSubject.getText().toString();
        String description = mEditDescription.getText().toString();
        saveGroupChatAndFinish(groupChat, name, tag, subject, description);
    }

    @Click(resName = "img_avatar")
    void onAvatarClick() {
        mHelper.showActionSheet(this, this.jid);
    }

    /**
     * Results for the helper's camera request code are handed back to it together with the result
     * code and intent.
     */
    @OnActivityResult(GroupAvatarSetterHelper.REQUEST_CAMERA)
    void onCameraResult(int result, Intent data) {
        mHelper.onCameraResult(result, data);

    }

    /**
     * Album results go to the helper with the application context as well as the result code and
     * intent.
     */
    @OnActivityResult(GroupAvatarSetterHelper.REQUEST_ALBUM)
    void onAlbumResult(int result, Intent data) {
        mHelper.onAlbumResult(getApplicationContext(), result,
                data);
    }

    /**
     * Tasks sharing the serial key "saveAvatar" run one after another, so two quick avatar picks
     * are saved in order, never at once. The vCard is fetched fresh, and the image view changes
     * only after save() succeeds. On failure a toast is shown and the old image stays. hideLoading
     * runs in both cases.
     */
    @Background(serial = "saveAvatar")
    void saveAndSetAvatar(Bitmap bitmap) {
        showLoading();

        RyVCard vCard = this.mVCardManager.getVCard(this.jid);
        vCard.setAvatar(this.mAppBean.bitmap2Byte(bitmap));
        try {
            vCard.save();
            setAvatar(bitmap);
        } catch (RyXMPPException e) {
            e.printStackTrace();
            this.mAppBean.showToast(this, R.string.save_failure);
        }
        hideLoading();
    }

    /**
     * REUSE runs the body at once if already on the UI thread; otherwise it posts it there, which
     * is the case when called from the background save.
     */
    @UiThread(propagation = Propagation.REUSE)
    void setAvatar(Bitmap bitmap) {
        mImgAvatar.setImageBitmap(bitmap);
    }

    /**
     * Serial key "saveGroupChatAndFinish" queues repeated save taps behind one another instead of
     * running them concurrently.
     */
    @Background(serial = "saveGroupChatAndFinish")
    void saveGroupChatAndFinish(RyGroupChat groupChat, String name, String tag, String subject, String description) {
        showLoading();
        try {
            // If the subject change throws, modifyGroupConfig is skipped. On either failure a
            // toast is shown and the screen stays open with the user's edits.
            groupChat.modifyGroupSubject(subject);
            groupChat.modifyGroupConfig(name, description, tag, null);
        } catch (RyXMPPException e) {
            e.printStackTrace();
            // The loading indicator is hidden before the early return, so a failed save does not
            // leave it showing.
            hideLoading();
            this.mAppBean.showToast(this, R.string.save_failure);
            return;
        }
        hideLoading();

        // Listeners are told about this jid once the changes were saved.
        mEventBus.post(new RyGroupChat.RyEventXMPPGroupChatConfigChanged(null, this.jid));
        finishOnUiThread();
    }

    /**
     * Called from the background save, so finish() is posted to the UI thread.
     */
    @UiThread(propagation = Propagation.REUSE)
    void finishOnUiThread() {
        finish();
    }

    /**
     * A null bitmap means no image could be produced, so only a toast is shown. Otherwise the
     * bitmap is saved to the vCard in the background before it is displayed.
     */
    public class AvatarListener_ implements GroupAvatarSetterHelper.AvatarListener {
        @Override
        public void onAvatarCreate(Bitmap bitmap) {
            if (bitmap == null) {
                mAppBean.showToast(GroupProfileEditorActivity.this, R.string.load_image_failed);
            } else {
                saveAndSetAvatar(bitmap);
            }
        }
    }

}
