/*
 * Full-screen search host without an action bar. It shows a SearchFragment built from the "type"
 * extra and acts as its contact-chooser listener. The listener callbacks do nothing, and
 * getSelectedJids returns null.
 */
package com.lannonix.unicorn.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lannonix.unicorn.fragment.RyBaseChooserFragment;
import com.lannonix.unicorn.fragment.SearchFragment_;

import java.util.ArrayList;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity
public class SearchActivity extends BaseFragmentActivity implements
        RyBaseChooserFragment.ContactChooseListener {

    /**
     * Filled from the "type" extra and passed to the fragment as its search types.
     */
    @Extra("type")
    int[] type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate runs.
        hasActionBar(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment getFragment() {
        return SearchFragment_.builder().types(type).build();
    }

    @Override
    public void chooseContact(String jid) {

    }

    @Override
    public void changeFragment(Fragment fragment) {

    }

    @Override
    public ArrayList<String> getSelectedJids() {
        return null;
    }
}
