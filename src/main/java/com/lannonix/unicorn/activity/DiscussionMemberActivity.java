/*
 * Shows the member list of one discussion by passing the jid, is_select and is_remind extras to
 * the member fragment. It also sets the screen title once views are bound. Its chooser listener
 * methods do nothing, and getSelectedJids returns null.
 */
package com.lannonix.unicorn.activity;

import android.support.v4.app.Fragment;

import com.lannonix.unicorn.fragment.DiscussionMemberFragment_;
import com.lannonix.unicorn.fragment.RyBaseChooserFragment;
import com.lannonix.unicorn.uicomponent.R;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity
public class DiscussionMemberActivity extends BaseFragmentActivity
        implements RyBaseChooserFragment.ContactChooseListener {


    @Extra("is_select")
    boolean isChoose;

    @Extra("is_remind")
    boolean isRemind;

    @Extra
    String jid;

    @AfterViews
    void afterViews() {
        getCustomActionBar().setTitle(getString(R.string.discussion_member_title));
    }

    @Override
    protected Fragment getFragment() {
        return DiscussionMemberFragment_.builder()
                .jid(jid)
                .isChoose(isChoose)
                .isRemind(isRemind)
                .build();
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
