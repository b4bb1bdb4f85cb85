/*
 * Lets the user pick several members of the group named by the jid extra. max_admin_count chooses
 * one of two modes: picking administrators, which go back to the caller as a result list, or
 * removing the picked members from the group chat directly. onCreate sets the mode and title, then
 * places a multi-select GroupMemberFragment with a filter that returns true only for owners.
 * onCreateOptionsMenu then shows just the action that fits the mode.
 */
package com.lannonix.unicorn.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.fragment.GroupMemberFragment;
import com.lannonix.unicorn.fragment.GroupMemberFragment_;
import com.lannonix.unicorn.fragment.RyBaseChooserFragment;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyGroupChat;
import com.lannonix.unicorn.xmpp.interfaces.RyGroupChatManager;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;

import java.util.ArrayList;

import javax.inject.Inject;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;

@EActivity
@OptionsMenu(resName = "submit")
public class GroupAdministratorSelectorActivity extends RyBaseActivity
        implements RyBaseChooserFragment.ContactChooseListener {
    public static final String RESULT_DATA_MEMBER_LIST = "member_list";
    /**
     * Set in onCreate before the menu is built. onCreateOptionsMenu reads it to choose the visible
     * action.
     */
    private boolean mDeleteMemberMode = false;

    @Extra("admins")
    ArrayList<String> admins;
    @Extra("jid")
    String jid;
    /**
     * Outside delete mode this is the upper bound that onSubmitClick checks. If the extra is left
     * unset it stays 0, so any non-empty pick is rejected.
     */
    @Extra("max_admin_count")
    int maxAdminCount;

    @Bean
    ApplicationBean mAppBean;

    @Inject
    RyGroupChatManager mGroupChatManager;

    GroupMemberFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A max admin count of -1 switches the screen to member removal
        if (maxAdminCount == -1) {
            mDeleteMemberMode = true;
        }
        if (mDeleteMemberMode) {
            getCustomActionBar().setTitle(getString(R.string.delete_member));
        } else {
            getCustomActionBar().setTitle(getString(R.string.set_administrator));
        }

        // The layout must be set before changeFragment, so that R.id.container exists for the
        // replace.
        setContentView(R.layout.activity_fragment_container);

        mFragment = GroupMemberFragment_.builder().jid(jid).selectMode(true).
                multiSelect(true).build();
        mFragment.setMemberFilter(new GroupMemberFragment.IMemberFilter() {
            @Override
            public boolean filter(RyGroupChat.Member member) {
                // True only for members whose type is owner.
                return member.getType() == RyGroupChat.MemberType.owner;
            }
        });

        changeFragment(mFragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem itemSubmit = menu.findItem(R.id.submit);
        // Exactly one of submit and delete becomes visible. The menu must contain both ids,
        // because the findItem results are used without null checks.
        itemSubmit.setVisible(!mDeleteMemberMode);
        MenuItem itemDelete = menu.findItem(R.id.delete);
        itemDelete.setVisible(mDeleteMemberMode);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void changeFragment(Fragment fragment) {
        // replace swaps out any fragment already in the container instead of stacking another on
        // top.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public void chooseContact(String jid) {

    }

    @Override
    public ArrayList<String> getSelectedJids() {
        // Gives back the admins extra as it was received.
        return admins;
    }

    @OptionsItem(resName = "delete")
    void onDeleteClick() {
        ArrayList<String> removeJids = mFragment.getSelectedMemberJids();
        // With nothing selected, no removal is sent. finish runs in every case, with no result
        // set, so the screen closes after success, after failure or with an empty pick.
        if (0 != removeJids.size()) {
            try {
                RyGroupChat rgc = mGroupChatManager.getGroupChat(jid);
                rgc.removeMembers(removeJids);
                mAppBean.showToast(this, R.string.delete_member_success);
            } catch (RyXMPPException e) {
                e.printStackTrace();
                mAppBean.showToast(this, R.string.delete_member_failed);
            }
        }
        finish();
    }

    @OptionsItem(resName = "submit")
    void onSubmitClick() {
        ArrayList<String> adminJids = mFragment.getSelectedMemberJids();
        // Example: with maxAdminCount 3, picking 4 shows the limit toast and keeps the screen
        // open. Picking 3 or fewer returns the jids under RESULT_DATA_MEMBER_LIST with RESULT_OK.
        if (adminJids.size() > maxAdminCount) {
            mAppBean.showToast(this, R.string.msg_administrator_count_at_most,
                    maxAdminCount);
        } else {
            Intent data = new Intent();
            data.putStringArrayListExtra(RESULT_DATA_MEMBER_LIST, adminJids);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }
}
