/*
 * Shows a group chat's avatar, nickname, member count and join state, and lets the user join it.
 * The details are read on the UI thread once the views are bound. A join tap runs on a background
 * thread and fetches the room's join policy, then joins at once, asks for a join message in a
 * dialog first, or refuses with a toast. A successful join brings the main screen forward and
 * posts an event that switches it to the session list.
 */
package com.lannonix.unicorn.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.bean.ContactBean;
import com.lannonix.unicorn.bean.GroupChatBean;
import com.lannonix.unicorn.common.contans.RyEvent;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.widget.CustomDialog;
import com.lannonix.unicorn.xmpp.interfaces.RyGroupChat;
import com.lannonix.unicorn.xmpp.interfaces.RyGroupChatManager;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;

import de.greenrobot.event.EventBus;

import java.util.Collection;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "activity_group_chat_transaction")
public class GroupChatTransactionActivity extends RyBaseActivity {
    /**
     * Group jid from the launching intent; every lookup, the avatar load and the join request use
     * it.
     */
    @Extra("jid")
    String jid;

    @Inject
    RyGroupChatManager mGroupChatManager;
    @Inject
    RyJidProperty mProperty;
    @Inject
    EventBus eventBus;

    @Bean
    ApplicationBean mAppBean;
    @Bean
    GroupChatBean mGroupChatBean;
    @Bean
    ContactBean mContactBean;

    @ViewById(resName = "img_avatar")
    ImageView mImgAvatar;
    @ViewById(resName = "txt_name")
    TextView mTxtName;
    @ViewById(resName = "txt_member_count")
    TextView mTxtMemberCount;
    @ViewById(resName = "btn_join")
    TextView mBtnJoin;

    @AfterViews
    void afterViews() {
        updateGroupInfo();
    }

    /**
     * Members are fetched only when the manager has a chat object for the jid. A null chat or an
     * XMPP failure leaves members null, so the screen still draws and shows a count of 0.
     */
    void updateGroupInfo() {
        RyGroupChat groupChat = mGroupChatManager.getGroupChat(jid);
        Collection<RyGroupChat.Member> members = null;
        if (groupChat != null) {
            try {
                members = groupChat.getMembers();
            } catch (RyXMPPException e) {
                e.printStackTrace();
            }
        }
        String name = mProperty.getNickName(jid);
        int memberCount = members == null ? 0 : members.size();
        String memberText = getString(R.string.tag_total_member, memberCount);

        // Decides the join button below: a member sees the already-in-group text and a disabled
        // button, so they cannot send a second join.
        boolean inGroup = mGroupChatBean.isAlreadyInGroup(jid);

        mAppBean.loadHeadImage(mImgAvatar, jid, true);
        mTxtName.setText(name);
        mTxtMemberCount.setText(memberText);
        mBtnJoin.setText(inGroup ? R.string.group_aready_in_group : R.string.join_this_group_chat);
        mBtnJoin.setEnabled(!inGroup);
    }

    /**
     * Runs on a background thread because getGroupChatInfo goes to the server. A thrown exception
     * leaves info null, which is handled the same as an empty reply, with a load-failure toast.
     */
    @Background
    @Click(resName = "btn_join")
    void onJoinButtonClick() {
        RyGroupChatManager.RyGroupChatInfo info = null;
        try {
            info = mGroupChatManager.getGroupChatInfo(jid);
        } catch (RyXMPPException e) {
            e.printStackTrace();
        }
        if (info == null) {
            mAppBean.showToast(this, R.string.load_group_info_failure);
        } else {
            switch (info.getRoomType()) {
                case allowAnyone:
                    // Open rooms are joined with no message; joinGroupChat turns the null into an
                    // empty string before calling join.
                    joinGroupChat(jid, null);
                    break;
                case joinByConfirm:
                    // The dialog must be built on the UI thread; the UiThread annotation runs it
                    // there directly when already on it, or posts it otherwise.
                    showConfirmDialog(jid);
                    break;
                case disableAnyone:
                    mAppBean.showToast(this, R.string.reject_anyone_join);
                    break;
            }
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void showConfirmDialog(final String jid) {
        String name = mProperty.getNickName(jid);
        CustomDialog dialog = new CustomDialog(this).setContentView(R.layout.view_common_edittext_in_dialog);
        final EditText editText = (EditText) dialog.findViewById(R.id.edit_text);
        editText.setHint(R.string.join_group_hint);
        dialog.setTitle(R.string.join_group).setMessage(getString(R.string.join_group_message, name)).setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.join, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The text is read when the button is tapped, not when the dialog opens,
                        // and may be empty; it goes to the server as the join message.
                        String confirm = editText.getText().toString();
                        joinGroupChat(jid, confirm);
                    }
                }).show();
    }

    @Background
    void joinGroupChat(String jid, String confirm) {
        // Membership is checked again here because it can change after the screen was drawn, for
        // example while the confirm dialog was open.
        if (mGroupChatBean.isAlreadyInGroup(jid)) {
            mAppBean.showToast(this, R.string.group_aready_in_group);
        } else {
            try {
                mGroupChatManager.join(jid, confirm == null ? "" : confirm);
                // Reached only when join did not throw, so a failed join stays on this screen with
                // a failure toast.
                backToSessionList();
            } catch (RyXMPPException e) {
                e.printStackTrace();
                mAppBean.showToast(this, R.string.join_group_failure);
            }
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void backToSessionList() {
        // FLAG_ACTIVITY_CLEAR_TOP makes Android drop any activities stacked above an existing main
        // activity, this one included, and the event that follows tells that screen to show the
        // session list.
        startActivity(RooyeeIntentBuilder.buildMain(this).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        eventBus.post(new RyEvent.SwitchToSessionList());
    }
}
