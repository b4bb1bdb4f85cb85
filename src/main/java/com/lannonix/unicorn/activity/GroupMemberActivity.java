/*
 * Hosts a group member list, passing the group jid and the select-mode and remind flags from the
 * intent to the fragment it builds. The chooser listener methods do nothing, and getSelectedJids
 * returns null.
 */
package com.lannonix.unicorn.activity;

import android.support.v4.app.Fragment;

import com.lannonix.unicorn.fragment.GroupMemberFragment_;
import com.lannonix.unicorn.fragment.RyBaseChooserFragment;
import com.lannonix.unicorn.uicomponent.R;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity
public class GroupMemberActivity extends BaseFragmentActivity implements RyBaseChooserFragment.ContactChooseListener{

    @Extra("jid")
    String jid;
    @Extra("is_select")
    boolean selectMode;
    @Extra("is_remind")
    boolean isRemind;

    @AfterViews
    void afterViews() {
        getCustomActionBar().setTitle(getString(R.string.group_member_title));

    }

    @Override
    protected Fragment getFragment() {
        // The three intent extras are passed to the fragment's builder as they arrived.
        return GroupMemberFragment_.builder().jid(jid).selectMode(selectMode).isRemind(isRemind).build();
    }

    @Override
    public void changeFragment(Fragment fragment) {
    }

    @Override
    public void chooseContact(String jid) {
    }

    @Override
    public ArrayList<String> getSelectedJids() {
        return null;
    }
}
