/*
 * Pager adapter in which page i is fragment i of the list the caller supplies.
 */
package com.lannonix.unicorn.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the chat screen's extend buttons, one fragment per page.
 */
public class ExtendButtonViewPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments;

    /**
     * The list is held by reference, so the pages follow later changes to the caller's list.
     */
    public ExtendButtonViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // The list holds the fragment for each page.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
