/*
 * Feeds a ViewPager from a replaceable list of BaseFragment instances, with tab titles read from
 * each fragment's arguments.
 */
package cn.com.britevel.oa.base.adapter;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.com.britevel.oa.base.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class DefaultFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private List<BaseFragment> fragmentList = new ArrayList<>();

    public DefaultFragmentPagerAdapter(FragmentManager fm, List<BaseFragment> fragmentList) {
        super(fm);
        setFragmentList(fragmentList);
    }

    public DefaultFragmentPagerAdapter(FragmentManager fm) {
        this(fm, null);
    }

    @Override
    public BaseFragment getItem(int position) {
        return fragmentList.get(position);
    }

    public List<BaseFragment> getFragmentList() {
        return fragmentList;
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Bundle b = fragmentList.get(position).getArguments();
        // The title comes from the "tabText" argument. With no arguments it falls back to the base
        // adapter's title, and with arguments but no such key it returns null.
        return (b == null) ? super.getPageTitle(position) : b.getString("tabText");
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every page as changed, so notifyDataSetChanged rebuilds all
        // fragments from the current list.
        return POSITION_NONE;
    }

    public void setFragmentList(List<BaseFragment> fragmentList) {
        // A null list becomes an empty list. A non-null list is kept by reference, so changes made
        // by the caller appear after notifyDataSetChanged.
        this.fragmentList = (fragmentList == null) ? new ArrayList<BaseFragment>() : fragmentList;
    }
}
