/*
 * Edits one display name for the jid passed in as an extra: the subject of a discussion, the name
 * of a group chat, or the remark name of a contact. afterViews and finishModify both choose among
 * these three by the same test on the jid's type. afterViews fills the box with the current name
 * and keeps a live count of characters left. The menu action then sends the new name to the
 * matching manager on a background thread. Success is not read from those calls; the screen closes
 * only when a change event for the same jid arrives on the main thread, and a thrown
 * RyXMPPException shows a failure toast and leaves the screen open.
 */
package com.lannonix.unicorn.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconEditText;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.tools.AppUtils;
import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyContactManager;
import com.lannonix.unicorn.xmpp.interfaces.RyDiscussion;
import com.lannonix.unicorn.xmpp.interfaces.RyDiscussionManager;
import com.lannonix.unicorn.xmpp.interfaces.RyGroupChat;
import com.lannonix.unicorn.xmpp.interfaces.RyGroupChatManager;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "activity_change_name")
@OptionsMenu(resName = "finish_right")
public class ChangeNameActivity extends RyBaseActivity {

    @Inject
    RyContactManager contactManager;
    @Inject
    RyJidProperty property;
    @Inject
    RyGroupChatManager groupChatManager;
    @Inject
    RyDiscussionManager discussionManager;

    @ViewById(resName = "group_name")
    EmojiconEditText editName;

    @ViewById(resName = "word_number")
    TextView wordNumber;

    @Extra("jid")
    String jid;

    @Bean
    ApplicationBean applicationBean;

    /**
     * Set in onDestroy so that a change event arriving after the activity is torn down neither
     * toasts nor calls finish again.
     */
    private boolean activityFinished = false;

    @AfterViews
    void afterViews() {
        // Stays empty when the jid is a contact with no roster entry, so the box starts blank in
        // that case.
        String name = "";
        if (property.getType(jid) == RyJidProperty.Type.discuss) {
            getCustomActionBar().setTitle(getString(R.string.change_discussion_subject));
            name = property.getNickName(jid);
        } else if (property.getType(jid) == RyJidProperty.Type.groupchat) {
            getCustomActionBar().setTitle(getString(R.string.change_group_name));
            name = property.getNickName(jid);
        } else {
            getCustomActionBar().setTitle(getString(R.string.modify_contact_remark_name));
            if (contactManager.getEntry(jid) != null) {
                name = contactManager.getEntry(jid).getName();
            }

        }

        editName.setText(name);
        editName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Keeps the text at most NAME_MAX_LENGTH characters long. Longer input, such as a
            // paste, is cut to its first NAME_MAX_LENGTH characters and the cursor is moved to the
            // end. The setText call fires this method again with exactly the limit, which then
            // takes the else branch and shows zero left.
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > AppUtils.NAME_MAX_LENGTH) {
                    CharSequence truncated = s.subSequence(0, AppUtils.NAME_MAX_LENGTH);
                    editName.setText(truncated);
                    editName.setSelection(AppUtils.NAME_MAX_LENGTH);
                    wordNumber.setText(String.format("还剩%d字", 0));
                } else {
                    wordNumber.setText(String.format("还剩%d字", AppUtils.NAME_MAX_LENGTH - s.length()));
                }
            }
        });
        // The initial setText ran before the watcher was added, so the cursor and counter are set
        // here once for the loaded name.
        int len = editName.getText().length();
        editName.setSelection(len);
        wordNumber.setText(String.format("还剩%d字", AppUtils.NAME_MAX_LENGTH - len));
    }

    /**
     * Dispatches on the same type test as afterViews, so the value changed is the one whose
     * current text was shown.
     */
    @OptionsItem(resName = "action_modify_finish")
    void finishModify() {
        if (property.getType(jid) == RyJidProperty.Type.discuss) {
            modifyDiscussionName();
        } else if (property.getType(jid) == RyJidProperty.Type.groupchat) {
            modifyGroupName();
        } else {
            modifyRemarkName();
        }
    }

    /**
     * Only the first argument carries the new name; the other three are passed as null.
     */
    @Background
    void modifyGroupName() {
        try {
            RyGroupChat groupChat = groupChatManager.getGroupChat(jid);
            groupChat.modifyGroupConfig(editName.getText().toString(), null, null, null);
        } catch (RyXMPPException e) {
            applicationBean.showToast(this, R.string.modify_fail);
        }
    }

    @Background
    void modifyDiscussionName() {
        try {
            RyDiscussion discussion = discussionManager.getDiscussion(jid);
            discussion.changeSubject(editName.getText().toString());
        } catch (RyXMPPException e) {
            applicationBean.showToast(this, R.string.modify_fail);
        }
    }

    /**
     * The serial queue makes repeated taps send their remark changes one after another rather than
     * at the same time.
     */
    @Background(serial = "modifyRemarkName")
    void modifyRemarkName() {
        try {
            contactManager.changeName(jid, editName.getText().toString());
        } catch (RyXMPPException e) {
            applicationBean.showToast(this, R.string.modify_fail);
        }
    }

    /**
     * Compares the event's jid with this screen's jid, so subject changes to other discussions are
     * ignored. The isFinishing check also skips the toast once finish has already been called, for
     * example by an earlier event.
     */
    public void onEventMainThread(RyDiscussion.RyEventXMPPDiscussionSubjectChanged event) {
        if (XMPPUtils.sameJid(jid, event.getJid(), false)) {
            if (isFinishing() || activityFinished) {
                return;
            }
            applicationBean.showToast(this, R.string.modify_success);
            finish();
        }
    }

    /**
     * Fires for any contact entry change; only an entry whose jid matches closes the screen with a
     * success toast.
     */
    public void onEventMainThread(RyContactManager.RyEventXMPPContactEntryChange event) {
        if (XMPPUtils.sameJid(jid, event.getEntry().getJid(), false)) {
            if (activityFinished) {
                return;
            }
            applicationBean.showToast(this, R.string.modify_success);
            finish();
        }
    }

    public void onEventMainThread(RyGroupChat.RyEventXMPPGroupChatConfigChanged event) {
        if (XMPPUtils.sameJid(jid, event.getJid(), false)) {
            if (activityFinished) {
                return;
            }
            applicationBean.showToast(this, R.string.modify_success);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityFinished = true;
    }

    @Override
    public void getConfigurationUserValue() {
    }
}
