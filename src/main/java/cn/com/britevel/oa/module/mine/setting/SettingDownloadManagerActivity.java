/*
 * Download manager screen with two tabs, "下载中" (in progress) and "已完成" (finished), each backed by
 * its own fragment in a ViewPager. The header has two buttons. One opens network settings, passing
 * the current auto-download mode as an extra. The other shows a popup with "start all" and "pause
 * all" items. Both items jump to the in-progress tab and post an eventDownloadingBean. Selecting
 * the finished tab posts an eventDownloadAlreadyBean so the finished list can respond.
 */
package cn.com.britevel.oa.module.mine.setting;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.ui.BaseActivity;
import cn.com.britevel.oa.module.mine.setting.bean.eventBean.eventDownloadAlreadyBean;
import cn.com.britevel.oa.module.mine.setting.bean.eventBean.eventDownloadingBean;
import cn.com.britevel.oa.module.mine.setting.fragment.DownloadAlreadyFragment;
import cn.com.britevel.oa.module.mine.setting.fragment.DownloadingFragment;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.Utils;
import cn.com.britevel.oa.view.HeaderBar;

import com.flyco.tablayout.SlidingTabLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SettingDownloadManagerActivity extends BaseActivity implements HeaderBar.HeaderOtherListener {

    private SlidingTabLayout view_listTabs;
    private ViewPager view_listPager;
    private HeaderBar headerBar;
    private List<String> list_moreMenu;
    /**
     * The inflated root layout, kept so the popup menu can be anchored to it.
     */
    private View mView;
    private MyPagerAdapter pagerAdapter;

    /**
     * Tab titles in page order. The adapter also uses them to decide which fragment each page
     * holds.
     */
    private String[] pagerTitles;
    private String downloadingStr = "下载中";
    private String downloadAlreadyStr = "已完成";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_setting_downloadmanager, null);
        setContentView(mView);
        // initView must run first, because initData attaches the adapter to the pager and tabs
        // found there.
        initView();
        initData();
    }

    private void initView() {
        headerBar = new HeaderBar(SettingDownloadManagerActivity.this, "下载管理");
        headerBar.setOther(R.drawable.header_setting_icon_bg, R.drawable.approve_more_bg);
        headerBar.addHeaderOtherListener(this);
        view_listTabs = (SlidingTabLayout) findViewById(R.id.down_manage_view_list_tabs);
        view_listPager = (ViewPager) findViewById(R.id.down_manage_view_list_pager);
    }

    private void initData() {
        pagerTitles = new String[]{downloadingStr, downloadAlreadyStr};

        list_moreMenu = new ArrayList<>();
        list_moreMenu.add("全部开始");
        list_moreMenu.add("全部暂停");
        list_moreMenu.add("查看存储空间");

        pagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), pagerTitles);
        view_listPager.setAdapter(pagerAdapter);
        // The tabs take their titles from the adapter's getPageTitle, so they must be bound after
        // setAdapter.
        view_listTabs.setViewPager(view_listPager);

        view_listPager.addOnPageChangeListener(onPageChangeListener);

    }

    @Override
    public void onHeaderOtherButton(View v) {
        // The cases compare the clicked view's id against the same drawable resource ids passed to
        // setOther.
        switch (v.getId()) {
            case R.drawable.approve_more_bg:
                showMenuMorePopupWindow();
                break;
            case R.drawable.header_setting_icon_bg:
                openNetworkSettings();
                break;
            default:
                break;
        }
    }

    private void openNetworkSettings() {
        // The preference key is specific to the current user name and defaults to false. true maps
        // to the "all auto download" string, and false maps to the "wifi only" string.
        boolean isSaveAsAll = (Boolean) Utils.SharedPreferencesUtils.getParam("SETTING_DOWNLOAD_FLAG" + C.USER_NAME, false);
        String downloadType = isSaveAsAll ? getResources().getString(R.string.all_auto_down) : getResources().getString(R.string.only_wifi);
        Intent intent = new Intent(this,SettingNetworkSettingsActivity.class);
        intent.putExtra("downloadType",downloadType);
        startActivity(intent);
    }

    private class MyPagerAdapter extends FragmentPagerAdapter {

        private String[] pagerTitles = null;

        public MyPagerAdapter(FragmentManager fm, String[] pagerTitles) {
            super(fm);
            this.pagerTitles = pagerTitles;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pagerTitles[position];
        }

        /**
         * Picks the fragment by title rather than by index, so reordering pagerTitles reorders the
         * pages. A title matching neither string gives a null fragment.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (pagerTitles[position].equals(downloadingStr)) {
                // The in-progress fragment receives the pager itself.
                fragment = DownloadingFragment.newInstance(view_listPager);
            } else if (pagerTitles[position].equals(downloadAlreadyStr)) {
                fragment = DownloadAlreadyFragment.newInstance();
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return pagerTitles.length;
        }

    }

    /**
     * ViewPager 滚动选中监听
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Index 1 is "已完成" given the title order set in initData.
            if (position == 1) {
                EventBus.getDefault().post(new eventDownloadAlreadyBean(DownloadAlreadyFragment.class.getName()));
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private void showMenuMorePopupWindow() {
        final PopupWindow popWindow;
        View popview = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_window_downfile_more, null);
        LinearLayout ll_allDown = (LinearLayout) popview.findViewById(R.id.filedown_more_ll_alldown);
        LinearLayout ll_allStop = (LinearLayout) popview.findViewById(R.id.filedown_more_ll_allstop);
        // The width is 150dp and the height wraps the menu. A non-null background drawable is what
        // lets PopupWindow handle outside touches and dismiss.
        popWindow = new PopupWindow(popview, Utils.DisplayUtil.dip2px(150.0F), LinearLayout.LayoutParams.WRAP_CONTENT);
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        popWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch outside the popup closes it and consumes the event.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        // Placed at the top-right of the root view, pushed down 50dp.
        popWindow.showAtLocation(mView, Gravity.RIGHT | Gravity.TOP, 0, Utils.DisplayUtil.dip2px(50.0F));
        popWindow.showAsDropDown(mView);
        ll_allDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.ToastUtils.show(SettingDownloadManagerActivity.this, "全部开始");
                // Switches to the in-progress tab before posting, so the list that acts on the
                // command is the one shown. "1" is sent for start all and "0" for pause all.
                view_listPager.setCurrentItem(0);
                EventBus.getDefault().post(new eventDownloadingBean("1"));
                popWindow.dismiss();

            }
        });
        ll_allStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.ToastUtils.show(SettingDownloadManagerActivity.this, "全部暂停");
                view_listPager.setCurrentItem(0);
                EventBus.getDefault().post(new eventDownloadingBean("0"));
                popWindow.dismiss();

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
