/*
 * Edits one text setting of the group chat named by the jid extra. A type of "tag" or "subject"
 * picks that field, and any other value, including none, picks the description. The editor is
 * prefilled, and a counter shows how many of 30 characters remain. The finish menu item sends the
 * change on a background thread. The screen closes with a success toast only when a change event
 * for the same jid arrives. A failed request is only printed, so the user stays on this screen.
 */
package com.lannonix.unicorn.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconEditText;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.uicomponent.R;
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

@EActivity(resName = "activity_modify_group_config")
@OptionsMenu(resName = "finish_right")
public class ModifyGroupConfigActivity extends RyBaseActivity {

    @Bean
    ApplicationBean applicationBean;
    @Inject
    RyGroupChatManager groupChatManager;
    @Inject
    RyJidProperty property;

    @ViewById(resName = "content_text")
    EmojiconEditText editContent;

    @ViewById(resName = "word_number")
    TextView wordNumber;

    @Extra("jid")
    String jid;

    @Extra("type")
    String type;

    private RyGroupChat groupChat;

    @AfterViews
    void afterViews() {
        // Assumes the manager returns a chat for this jid; every branch below dereferences it.
        groupChat = groupChatManager.getGroupChat(jid);

        String content;
        // Picks the title and the field to edit; this branching must match finishModify.
        if ("tag".equals(type)) {
            getCustomActionBar().setTitle(getString(R.string.group_chat_setting_modify_tag));
            content = groupChat.getTags();
        } else if ("subject".equals(type)) {
            getCustomActionBar().setTitle(getString(R.string.group_chat_setting_modify_subject));
            content = groupChat.getSubject();
        } else {
            getCustomActionBar().setTitle(getString(R.string.group_chat_setting_modify_desc));
            content = groupChat.getDescription();
        }
        editContent.setText(content);
        editContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // remaining characters out of 30
                wordNumber.setText(String.valueOf(30 - s.length()));
            }
        });
        // The watcher was added after setText, so the initial count is set here. For example, 12
        // characters show 18, and the caret goes to the end.
        int len = editContent.getText().length();
        editContent.setSelection(len);
        wordNumber.setText(String.valueOf(30 - len));
    }

    @Override
    public void getConfigurationUserValue() {
    }

    @OptionsItem(resName = "action_modify_finish")
    void finishModify() {
        // Same branching as afterViews, so the edit goes back to the field it was loaded from.
        if ("tag".equals(type)) {
            modifyTag();
        } else if ("subject".equals(type)) {
            modifySubject();
        } else {
            modifyDesc();
        }
    }

    @Background
    void modifyTag() {
        try {
            // Runs off the UI thread. The tag goes in the third argument, and the other three
            // arguments are passed as null.
            groupChat.modifyGroupConfig(null, null, editContent.getText().toString(), null);
        } catch (RyXMPPException e) {
            e.printStackTrace();
        }
    }

    @Background
    void modifyDesc() {
        try {
            // The description goes in the second argument, unlike the tag path above.
            groupChat.modifyGroupConfig(null, editContent.getText().toString(), null, null);
        } catch (RyXMPPException e) {
            e.printStackTrace();
        }
    }

    @Background
    void modifySubject() {
        try {
            // Subjects use their own call rather than modifyGroupConfig, so success arrives as the
            // subject-changed event.
            groupChat.modifyGroupSubject(editContent.getText().toString());
        } catch (RyXMPPException e) {
            e.printStackTrace();
        }
    }


    public void onEventMainThread(RyGroupChat.RyEventXMPPGroupChatConfigChanged event) {
        // Events for other group chats are ignored. This config event closes the screen after a
        // tag or description edit.
        if (XMPPUtils.sameJid(jid, event.getJid(), false)) {
            applicationBean.showToast(this, R.string.modify_success);
            finish();
        }
    }

    public void onEventMainThread(RyGroupChat.RyEventXMPPGroupChatSubjectChanged event) {
        // Closes the screen after a subject edit on this chat.
        if (XMPPUtils.sameJid(jid, event.getJid(), false)) {
            applicationBean.showToast(this, R.string.modify_success);
            finish();
        }
    }

}
