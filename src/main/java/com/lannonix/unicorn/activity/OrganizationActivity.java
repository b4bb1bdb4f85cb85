/*
 * Hosts the organization fragment, built in getFragment with the "nav" extra, in a screen whose
 * base action bar is turned off. The chooser-listener methods are empty, and getSelectedJids
 * returns null, so this screen selects no contacts. A back-key release is first offered to the
 * fragment's preOrgan; only when that returns false does the normal key handling run.
 */
package com.lannonix.unicorn.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.lannonix.unicorn.bean.SettingBean;
import com.lannonix.unicorn.fragment.RooyeeOrganizationFragment;
import com.lannonix.unicorn.fragment.RooyeeOrganizationFragment_;
import com.lannonix.unicorn.fragment.RyBaseChooserFragment;

import java.util.ArrayList;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity
public class OrganizationActivity extends BaseFragmentActivity implements
        RyBaseChooserFragment.ContactChooseListener {

    @Extra("nav")
    String nav;

    /**
     * Kept so onKeyUp can hand back presses to the same fragment instance that getFragment
     * returned.
     */
    private RooyeeOrganizationFragment organizationFragment;
    @Bean
    SettingBean settingBean;

    @Override
    protected Fragment getFragment() {
        organizationFragment = RooyeeOrganizationFragment_.builder().nav(nav).build();
        return organizationFragment;
    }

    @Override
    public void chooseContact(String jid) {
    }

    @Override
    public ArrayList<String> getSelectedJids() {
        // Null rather than an empty list: callers get no selection from this screen.
        return null;
    }

    @Override
    public void changeFragment(Fragment f) {

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The null check covers a key event that arrives before getFragment has built the
            // fragment; a true result from preOrgan consumes the event.
            if (organizationFragment != null && organizationFragment.preOrgan()) {
              return true;
            } else {
                return super.onKeyUp(keyCode, event);
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, where the base activity's own creation runs, so the flag is
        // already in place then.
        hasActionBar(false);
        super.onCreate(savedInstanceState);
    }
}
