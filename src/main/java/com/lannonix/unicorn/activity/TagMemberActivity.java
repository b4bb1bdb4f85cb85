/*
 * Hosts the member list of one contact group and titles it by group type. The group name and type
 * string arrive as intent extras. The type is parsed to choose the action bar title, and both
 * extras are passed on to the list fragment this activity supplies.
 */
package com.lannonix.unicorn.activity;

import android.support.v4.app.Fragment;

import com.lannonix.unicorn.fragment.TagMemberFragment_;
import com.lannonix.unicorn.xmpp.interfaces.RyContactGroup;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * 成员列表页
 */
@EActivity
public class TagMemberActivity extends BaseFragmentActivity {
    @Extra("Name")
    String groupName;

    @Extra("type")
    String type;

    @AfterViews
    void afterViews() {
        // valueOf throws for a type string that matches no enum constant. Custom groups take their
        // title from the group name; the other three listed types use fixed labels.
        RyContactGroup.GroupType stype = RyContactGroup.GroupType.valueOf(type);
        if (stype == RyContactGroup.GroupType.other) {
            getCustomActionBar().setTitle("我的好友");
        } else if (stype == RyContactGroup.GroupType.stranger) {
            getCustomActionBar().setTitle("陌生人");
        } else if (stype == RyContactGroup.GroupType.block) {
            getCustomActionBar().setTitle("黑名单");
        } else if (stype == RyContactGroup.GroupType.custom) {
            getCustomActionBar().setTitle(groupName);
        }
    }

    @Override
    protected Fragment getFragment() {
        return TagMemberFragment_.builder().groupName(groupName).type(type).build();
    }
}
