/*
 * Supplies a view pager with one news-list fragment per category in items, each fragment built
 * from the current auth key, server URL and that category's id. setItems replaces the list
 * contents in place. Because getItemPosition always reports POSITION_NONE, a data-set change after
 * setItems makes the pager drop and rebuild every page. Set the auth key and server URL before
 * pages are created, since getItem reads them only when it builds a fragment.
 */
package com.lannonix.unicorn.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import com.lannonix.unicorn.fragment.NewsPagerFragment_;
import com.lannonix.unicorn.model.NewsCategory;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends FragmentStatePagerAdapter {
    private String mAuthKey = "";
    private String serverUrl = "";
    private List<NewsCategory.ItemsBean> items = new ArrayList<>();

    public NewsAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setAuthKey(String authKey) {
        this.mAuthKey = authKey;
    }
    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    @Override
    public Fragment getItem(int position) {
        return NewsPagerFragment_.builder()
                .authKey(mAuthKey)
                .id(items.get(position).getId())
                .serverUrl(serverUrl)
                .build();

    }

    @Override
    public CharSequence getPageTitle(int position) {
        return items.get(position).getName();
    }

    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public void setItems(List<NewsCategory.ItemsBean> items) {
        // Clearing and refilling keeps the same list object, so a list obtained from getItems sees
        // the new contents. A null argument throws from addAll after the old items are already
        // cleared.
        this.items.clear();
        this.items.addAll(items);
    }

    public List<NewsCategory.ItemsBean> getItems() {
        return items;
    }

    public NewsCategory.ItemsBean getItemBean(int position) {
        return items.get(position);
    }
}
