/*
 * Compound layout that pairs a row of tab buttons with a CustomViewPager of fragments. setData
 * builds one tab view per TabViewItem, fills the pager adapter from the same list and selects tab
 * 0. Tab clicks and page swipes both pass through showPagerByButton, which marks the matching tab
 * selected and moves the pager. A page change also pauses the previous fragment, resumes the new
 * one and forwards the event to an optional OnTabPageChangeListener. setBadgeCount shows a count
 * or a dot on any tab.
 */
package cn.com.britevel.oa.fragmenttabviewpager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class FragmentTabViewPager extends LinearLayout implements View.OnClickListener,
        ViewPager.OnPageChangeListener {
    /**
     * Fragment manager passed to the FragmentPagerAdapter built in initData.
     */
    private FragmentManager fm;
    private LinearLayout tabsLayout;
    private CustomViewPager pager;
    /**
     * Tab views in the same order as fragments; a tab's index here equals both its pager position
     * and its view id.
     */
    private List<ViewGroup> buttons;
    private List<TabViewItem> tabViewPagerItems;
    private List<Fragment> fragments;
    private boolean smoothScroll = false;
    private OnTabPageChangeListener onTabPageChangeListener;
    /**
     * Index of the last selected page. It starts at 0 to match the tab selected in initData, and
     * onPageSelected pauses the fragment at this index.
     */
    private int prevPosition = 0;

    public FragmentTabViewPager(Context context) {
        this(context, null);
    }

    public FragmentTabViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FragmentTabViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflates into this view the pager and the empty button row that initData fills.
        View rootView = View.inflate(getContext(), R.layout.fragment_tab_viewpager, this);
        pager = (CustomViewPager) rootView.findViewById(R.id.fragment_tab_viewpager_vp);
        tabsLayout = (LinearLayout) rootView.findViewById(R.id.fragment_tab_viewpager_buttons_layout);

    }

    /**
     * Must run before setBadgeCount, setCurrentItem or the getters, since buttons and fragments
     * are null until then. The list needs at least one item, because initData selects index 0.
     */
    public void setData(FragmentManager fm, List<TabViewItem> tabViewPagerItems) {
        this.fm = fm;
        this.tabViewPagerItems = tabViewPagerItems;
        initData();
    }

    private void initData() {
        fragments = new ArrayList<>();
        buttons = new ArrayList<>();
        // Width 0 with weight 1 gives every tab an equal share of the row; the same params object
        // is set on each tab.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1f;
        TabViewItem viewItem;
        for (int i = 0, iMax = tabViewPagerItems.size(); i < iMax; i++) {
            viewItem = tabViewPagerItems.get(i);
            fragments.add(i, viewItem.fragment);
            viewItem.tabLayout = (RelativeLayout) View.inflate(getContext(), R.layout.tab_view_item, null);
            viewItem.tabLayout.setLayoutParams(params);
            // The view id is the tab's index, which showPagerByButton matches on; for example the
            // third tab gets id 2.
            viewItem.tabLayout.setId(i);
            ((ImageView) viewItem.tabLayout.findViewById(R.id.tab_view_item_icon_iv)).setImageResource(viewItem.iconRes);
            ((TextView) viewItem.tabLayout.findViewById(R.id.tab_view_item_text_tv)).setText(viewItem.title);
            ((TextView) viewItem.tabLayout.findViewById(R.id.tab_view_item_text_tv)).setTextColor(getResources().getColorStateList(viewItem.titleColor));
            BadgeView badgeView = (BadgeView) viewItem.tabLayout.findViewById(R.id.tab_view_item_badge_tv);
            // Saves the badge's inflated width and height so setBadgeCount can restore them after
            // shrinking the badge to a dot.
            badgeView.setTag(R.id.tab_view_item_badge_tv, new int[]{badgeView.getLayoutParams().width, badgeView.getLayoutParams().height});
            badgeView.setBackgroundColor(getResources().getColor(viewItem.badgeBgColor));
            badgeView.setTextColor(getResources().getColor(viewItem.badgeTextColor));
            badgeView.setVisibility(View.GONE);
            viewItem.tabLayout.setOnClickListener(this);
            buttons.add(viewItem.tabLayout);
            tabsLayout.addView(viewItem.tabLayout);
        }
        pager.setAdapter(new FragmentPagerAdapter(fm) {

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {

                return fragments.size();
            }
        });
        // A limit equal to the page count keeps every fragment alive offscreen; for example four
        // tabs give a limit of 4.
        pager.setOffscreenPageLimit(fragments.size());
        pager.setOnPageChangeListener(this);
        // Selects the first tab and its children 0 and 2, the same children that showPagerByButton
        // toggles, so the state-dependent title color shows the selection.
        buttons.get(0).setSelected(true);
        buttons.get(0).getChildAt(0).setSelected(true);
        buttons.get(0).getChildAt(2).setSelected(true);
    }

    /**
     * Ignores positions outside the tabs, and text that doesn't parse as an int leaves the badge
     * unchanged. Zero or less hides the badge. With isShowNum the badge shows the count, or 99+
     * above 99 with a wider negative margin, so 150 shows 99+. Otherwise it becomes an empty x15
     * by x15 dot.
     */
    public void setBadgeCount(int position, String text, boolean isShowNum) {
        if (position >= 0 && position < buttons.size()) {
            try {
                BadgeView badgeView = (BadgeView) buttons.get(position).findViewById(R.id.tab_view_item_badge_tv);
                int count = Integer.parseInt(text);
                if (count <= 0) {
                    badgeView.setVisibility(View.GONE);
                } else {
                    if (isShowNum) {
                        int[] size = (int[]) badgeView.getTag(R.id.tab_view_item_badge_tv);
                        // Restores the size saved in initData, undoing any earlier dot sizing.
                        badgeView.getLayoutParams().width = size[0];
                        badgeView.getLayoutParams().height = size[1];
                        if (count <= 99) {
                            badgeView.setText(count + "");
                            ((RelativeLayout.LayoutParams) badgeView.getLayoutParams()).leftMargin = -getContext().getResources().getDimensionPixelOffset(R.dimen.x15);

                        } else {
                            badgeView.setText("99+");
                            ((RelativeLayout.LayoutParams) badgeView.getLayoutParams()).leftMargin = -getContext().getResources().getDimensionPixelOffset(R.dimen.x25);
                        }
                    } else {
                        badgeView.setText("");
                        badgeView.getLayoutParams().width = getContext().getResources().getDimensionPixelOffset(R.dimen.x15);
                        badgeView.getLayoutParams().height = getContext().getResources().getDimensionPixelOffset(R.dimen.x15);
                        ((RelativeLayout.LayoutParams) badgeView.getLayoutParams()).leftMargin = -getContext().getResources().getDimensionPixelOffset(R.dimen.x8);

                    }
                    badgeView.setVisibility(View.VISIBLE);
                    // The layout params were changed in place, so a layout pass is needed before
                    // the new size and margin take effect.
                    badgeView.requestLayout();
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Ignores out-of-range indexes; once the pager changes page, onPageSelected moves the tab
     * highlight.
     */
    public void setCurrentItem(int item) {
        if (item >= 0 && item < buttons.size()) {
            pager.setCurrentItem(item, smoothScroll);
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        showPagerByButton(vId);
    }

    /**
     * Walks every tab, selecting the one whose id matches and deselecting the rest; the loop index
     * of the match becomes the pager position.
     */
    private void showPagerByButton(int vId) {
        int i = 0;
        for (ViewGroup layout : buttons) {
            if (vId == layout.getId()) {
                layout.setSelected(true);
                layout.getChildAt(0).setSelected(true);
                layout.getChildAt(2).setSelected(true);
                // If the page changes, this fires onPageSelected, which calls back into this
                // method with the same id; that second pass sets the same states.
                pager.setCurrentItem(i, smoothScroll);
            } else {
                layout.setSelected(false);
                layout.getChildAt(0).setSelected(false);
                layout.getChildAt(2).setSelected(false);

            }
            i++;
        }
    }

    /**
     * Looks up the fragment by the pager's current position; valid only after setData.
     */
    public Fragment getCurrentShowFragment() {
        return fragments.get(pager.getCurrentItem());
    }

    public TabViewItem getCurrentTabTiem() {
        return tabViewPagerItems.get(pager.getCurrentItem());
    }

    public boolean isSmoothScroll() {
        return smoothScroll;
    }

    public void setSmoothScroll(boolean smoothScroll) {
        this.smoothScroll = smoothScroll;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (onTabPageChangeListener != null) {
            onTabPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Calls onPause on the page being left and onResume on the page now shown by hand, since
        // all pages stay attached under the offscreen limit.
        fragments.get(prevPosition).onPause();
        fragments.get(position).onResume();
        // Updated before the tabs are refreshed, so the next switch pauses this page.
        prevPosition = position;
        showPagerByButton(buttons.get(position).getId());
        if (onTabPageChangeListener != null) {
            onTabPageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (onTabPageChangeListener != null) {
            onTabPageChangeListener.onPageScrollStateChanged(state);
        }
    }

    /**
     * Describes one tab. The constructor doesn't set fragment, so the caller assigns it before
     * setData, and initData fills tabLayout. titleColor is read as a color state list, while the
     * badge colors are read as plain colors.
     */
    public static class TabViewItem {
        public Fragment fragment;
        public RelativeLayout tabLayout;
        public String title;
        public int titleColor;
        public int iconRes;
        public int badgeBgColor;
        public int badgeTextColor;

        public TabViewItem(String title, int titleColor, int iconRes, int badgeBgColor, int badgeTextColor) {
            this.title = title;
            this.titleColor = titleColor;
            this.iconRes = iconRes;
            this.badgeBgColor = badgeBgColor;
            this.badgeTextColor = badgeTextColor;
        }
    }

    public void setOnTabPageChangeListener(final OnTabPageChangeListener onTabPageChangeListener) {
        this.onTabPageChangeListener = onTabPageChangeListener;
    }

    /**
     * Receives pager events after FragmentTabViewPager has done its own handling of the selection.
     */
    public interface OnTabPageChangeListener {
        void onPageSelected(int position);

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageScrollStateChanged(int state);
    }
}
