/*
 * Entry screen for managing a group, which opens editors for the profile, admins and members and
 * changes who may join. Only the owner sees the set-administrator and delete-member entries. Group
 * settings loads the current join policy on a background thread and shows it as a preselected
 * action sheet; the chosen entry is saved back on another background thread. Each background
 * method is serial, so repeated taps queue rather than overlap.
 */
package com.lannonix.unicorn.activity;

import android.view.View;
import android.widget.TextView;

import com.baoyz.actionsheet.ActionSheet;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyGroupChat;
import com.lannonix.unicorn.xmpp.interfaces.RyGroupChatManager;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "activity_group_manage_entry")
public class GroupManageEntryActivity extends RyBaseActivity {
    @Extra("jid")
    String jid;
    @ViewById(resName = "txt_set_administrator")
    TextView mTxtSetAdministrator;
    @ViewById(resName = "txt_delete_member")
    TextView mTxtDeleteMember;
    @Inject
    RyGroupChatManager mGroupChatManager;
    @Bean
    ApplicationBean mAppBean;

    @AfterViews
    void afterViews() {
        // Visibility is decided once, when the views are bound; a change of role while the screen
        // is open is not reflected.
        RyGroupChat.MemberType type = mGroupChatManager.getGroupChat(jid).getMemberType();
        if (type == RyGroupChat.MemberType.owner){
            mTxtSetAdministrator.setVisibility(View.VISIBLE);
            mTxtDeleteMember.setVisibility(View.VISIBLE);
        }else {
            mTxtSetAdministrator.setVisibility(View.GONE);
            mTxtDeleteMember.setVisibility(View.GONE);
        }
    }

    @Click(resName = "txt_edit_group_profile")
    void onEditGroupProfileClick() {
        startActivity(RooyeeIntentBuilder.buildGroupProfileEditor(this, jid));
    }

    @Click(resName = "txt_set_administrator")
    void onSetAdministratorClick() {
        startActivity(RooyeeIntentBuilder.buildGroupAdminSettter(this, jid));
    }

    @Click(resName = "txt_delete_member")
    void onDeteleMemberClick() {
        startActivity(RooyeeIntentBuilder.buildGroupAdminSelector(this, jid, null, -1));
    }

    @Click(resName = "txt_group_settings")
    void onGroupSettingsClick() {
        loadRoomTypeDialog();
    }

    @Background(serial = "loadRoomTypeDialog")
    void loadRoomTypeDialog() {
        // Loading is shown first and hidden last, whether the fetch succeeds, fails or returns
        // null.
        showLoading();
        RyGroupChatManager.RyGroupChatInfo groupChatInfo = null;
        try {
            groupChatInfo = mGroupChatManager.getGroupChatInfo(jid);
        } catch (RyXMPPException e) {
            e.printStackTrace();
            mAppBean.showToast(this, R.string.get_group_room_type_failure);
        }
        // A failed or empty fetch shows no dialog, so the user never picks from a sheet built on
        // an unknown current setting.
        if (groupChatInfo != null) {
            showRoomTypeDialog(groupChatInfo.getRoomType());
        }
        hideLoading();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void showRoomTypeDialog(RyGroupChatManager.RyGroupChatInfo.RyRoomType currentRoomType) {
        // Maps the current room type to the sheet's button order below (allow anyone, needs
        // approval, reject anyone), so the current setting is shown as selected.
        int selectedIndex = 0;
        switch (currentRoomType) {
            case allowAnyone:
                selectedIndex = 0;
                break;
            case joinByConfirm:
                selectedIndex = 1;
                break;
            case disableAnyone:
                selectedIndex = 2;
                break;
        }
        ActionSheet.createBuilder(this.getApplicationContext(), getSupportFragmentManager())
                .setCancelButtonTitle(R.string.cancel)
                .setOtherButtonTitles(new int[]{R.string.allow_anyone_join, R.string.should_administrator_approve, R.string.reject_anyone_join})
                .setSelectedIndex(selectedIndex)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        switch (index) {
                            case 0:
                                saveRoomType(RyGroupChat.GroupChatType.allowAnyone);
                                break;
                            case 1:
                                saveRoomType(RyGroupChat.GroupChatType.joinByConfirm);
                                break;
                            case 2:
                                saveRoomType(RyGroupChat.GroupChatType.disableAnyone);
                                break;
                        }
                    }
                })
                .setCancelableOnTouchOutside(true).show();
    }

    @Background(serial = "saveRoomType")
    void saveRoomType(RyGroupChat.GroupChatType roomType) {
        showLoading();
        RyGroupChat groupChat = mGroupChatManager.getGroupChat(jid);
        if (groupChat == null) {
            mAppBean.showToast(this, R.string.set_group_room_type_failure);
        } else {
            try {
                // Only the join policy is passed; the first three arguments are left null.
                groupChat.modifyGroupConfig(null, null, null, roomType);
            } catch (RyXMPPException e) {
                e.printStackTrace();
                mAppBean.showToast(this, R.string.set_group_room_type_failure);
            }
        }
        hideLoading();
    }
}
