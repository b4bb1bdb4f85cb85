/*
 * Shows a horizontal row of tabs, one per page of a bound ViewPager, and draws a line under the
 * current tab that slides as pages are swiped. setViewPager must be called once the pager has its
 * adapter; it registers a page listener and builds the tabs through notifyDataSetChanged. The
 * listener stores the page position and offset that onDraw interpolates the line from, scrolls the
 * row to keep the tab in view, and recolours the selected title. Tabs either split the screen
 * width equally or size to their text plus padding.
 */
package cn.com.britevel.oa.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.britevel.oa.R;

/**
 * 与ViewPager联动、带底部指示线的标签栏
 * 
 */
public class ViewPagerTab extends HorizontalScrollView{
	
	/** 是否按屏幕宽度平分标签 */
	private boolean isFixedWidth = true;
	/** 标签栏布局 */
	private LinearLayout tabLayout;
	/** 标签左右内边距 */
	private int tabPadding = 24;
	/** 滚动时左侧预留的偏移量*/
	private int scrollOffset = 52;
	// 画笔
	private Paint rectPaint;
	/** 描述标签的字体颜色 */
	private int tabTextColor = 0xFF999999;
	/** 描述标签的字体被选中时的颜色 */
	private int tabTextSelColor = 0xFFFFB812;
	/** 关联的ViewPager */
	private ViewPager viewPager;
	/** 页面数据改变监听类 */
	private ViewPageListener viewPageListener;
	/** 底部指示线的高度 */
	private int tabLineHeight = 2;
	
	/** 屏幕宽度*/
	private int widthPixels;

	/** 底部指示线颜色 */
	private int tabLineColor =0xFFFFB812;

	/** 当前页面位置 */
	private int currentPosition = 0;
	/** 当前页面位置偏移值 */
	private float currentPositionOffset = 0f;
	/** 最后一次滚动偏移*/ 
	private int lastScrollX = 0;

	public ViewPagerTab(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Fill viewport stretches the tab row to the full width. setWillNotDraw(false) is needed
		// so that onDraw runs and draws the line.
		setFillViewport(true);
		setWillNotDraw(false);
		setBackgroundColor(Color.WHITE);
		//设置指示线及间距大小
		DisplayMetrics dm = getResources().getDisplayMetrics();
		widthPixels = dm.widthPixels;
		tabLineHeight = getContext().getResources().getDimensionPixelSize(R.dimen.y5);
		// tabPadding and scrollOffset hold dp values until they are converted to pixels here. The
		// shorter constructors delegate to this one, so the conversion happens once.
		tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabPadding, dm);
		scrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scrollOffset, dm);
		initView();
	}

	public ViewPagerTab(Context context) {
		this(context, null);
	}

	public ViewPagerTab(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * 初始化
	 */
	private void initView() {
		rectPaint = new Paint();
		rectPaint.setAntiAlias(true);
		rectPaint.setStyle(Paint.Style.FILL);

		tabLayout = new LinearLayout(getContext());
		tabLayout.setOrientation(LinearLayout.HORIZONTAL);
		tabLayout.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		addView(tabLayout);
	}

	/**
	 * 绑定ViewPager
	 * @param viewPager ViewPager对象
	 */
	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		// The adapter is required because notifyDataSetChanged reads its page count and titles.
		if(viewPager.getAdapter() == null){
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
		
		// One listener instance is created and reused across calls.
		if (viewPageListener == null) {
			viewPageListener = new ViewPageListener();
		}
		viewPager.addOnPageChangeListener(viewPageListener);
		notifyDataSetChanged();
	}

	/**
	 * 动态数据更新
	 */
	public void notifyDataSetChanged() {

		// Rebuilds every tab from the adapter, so call it again after the page count or titles
		// change.
		tabLayout.removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		int tabCount = adapter.getCount();
		for (int i = 0; i < tabCount; i++) {
			CharSequence title = adapter.getPageTitle(i);
			if(TextUtils.isEmpty(title)){
				title = "title is null";
			}
			addTabItem(i, title.toString());
		}
        // Tab positions are known only after layout, so the scroll to the current tab waits for
        // the next global layout. The listener then removes itself, so it runs once per call.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// removeOnGlobalLayoutListener exists from API 16; older versions use the
				// deprecated name.
				if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN){
					getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}else{
					getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
				//重新定位
				currentPosition = viewPager.getCurrentItem();
				scrollToChild(currentPosition, 0);
			}
		});
	}

	/**
	 * 新增一个标签项
	 * @param position 页面位置
	 * @param text 标签文本
	 */
	private void addTabItem(final int position, String text) {

		// Each tab holds a title TextView and a BadgeView, which setBadgeCount and onPageSelected
		// find later by id.
		RelativeLayout layout = (RelativeLayout) View.inflate(getContext(), R.layout.common_view_pager_tab_layout, null);

		TextView textView = (TextView) layout.findViewById(R.id.common_view_pager_tab_txtx_tv);
		textView.setText(text);
		// Only the pager's current tab starts highlighted. Other highlights change through onPageSelected.
		if (position == viewPager.getCurrentItem()) {
			textView.setTextColor(tabTextSelColor);
		}
		BadgeView badgeView = (BadgeView) layout.findViewById(R.id.common_view_pager_tab_badge_bv);
		badgeView.hide();
		layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(position);
			}
		});
		LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		// 按标签数平分屏幕宽度
		if(isFixedWidth) {
			// A 1080 pixel screen with 4 pages gives 270 pixel tabs. Horizontal padding is applied
			// only in the other mode.
			tabParams.width = widthPixels/viewPager.getAdapter().getCount();
			tabLayout.addView(layout, tabParams);
		}else{
			layout.setPadding(tabPadding, 0, tabPadding, 0);
			tabLayout.addView(layout, tabParams);
		}
	}

	/**
	 * 滚动到指定标签
	 * @param position
	 * @param offset
	 */
	private void scrollToChild(int position, int offset) {

		// There is nothing to scroll to before any tab exists.
		if (tabLayout.getChildCount() == 0) {
			return;
		}
		int newScrollX = tabLayout.getChildAt(position).getLeft() + offset;

		// Subtracting scrollOffset keeps part of the previous tab visible. The first tab with no
		// offset is left at scroll 0.
		if (position > 0 || offset > 0) {
			newScrollX -= scrollOffset;
		}

		// Skips repeated scrollTo calls while the target is unchanged.
		if (newScrollX != lastScrollX) {
			lastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 可选文本项
		int tabCount = tabLayout.getChildCount();

		// Edit mode is the layout preview, where no pager is bound.
		if (isInEditMode() || tabCount == 0) {
			return;
		}
		final int height = getHeight();

		// 底部指示线颜色
		rectPaint.setColor(tabLineColor);

		// 当前标签位置
		View currentTab = tabLayout.getChildAt(currentPosition);
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();

		// While swiping from page n toward n+1, both line edges move linearly between the two
		// tabs. With offset 0.25 and tabs at 0 to 270 and 270 to 540, the line runs from 67.5 to
		// 337.5.
		if (currentPositionOffset > 0f
				&& currentPosition < tabCount - 1) {

			View nextTab = tabLayout.getChildAt(currentPosition + 1);
			final float nextTabLeft = nextTab.getLeft();
			final float nextTabRight = nextTab.getRight();

			lineLeft = (currentPositionOffset * nextTabLeft + (1f - currentPositionOffset)
					* lineLeft);
			lineRight = (currentPositionOffset * nextTabRight + (1f - currentPositionOffset)
					* lineRight);
		}

		// The line sits flush with the bottom edge and is tabLineHeight pixels tall.
		canvas.drawRect(lineLeft, height - tabLineHeight, lineRight, height,
				rectPaint);
	}
	
	/**
	 * 设置标签项消息提示
	 * @param position
	 * @param count
	 */
	public void setBadgeCount(int position,String count){
		LinearLayout tab = tabLayout;
		BadgeView badgeView =  (BadgeView) tab.getChildAt(position).findViewById(R.id.common_view_pager_tab_badge_bv);
		// Empty or unparseable counts stay 0 and hide the badge; 100 or more is shown as 99+.
		int number = 0;
		try {
			if(TextUtils.isEmpty(count)){
				number = 0;
			}else{
				number = Integer.parseInt(count);
			}
		} catch (Exception e) {}
		if(number <= 0){
			badgeView.hide();
		}else{
			badgeView.setText(number>=100?"99+":""+number);
			badgeView.show();
		}
	}
	
	/**
	 * 设定是否按屏幕宽度平分标签
	 * @param isFixedWidth
	 */
	public void setFixedWidth(boolean isFixedWidth) {
		// Only addTabItem reads this, so it affects tabs built by later notifyDataSetChanged or
		// setViewPager calls.
		this.isFixedWidth = isFixedWidth;
	}
	
	

	// 页面数据监听类
	private class ViewPageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// position is the page at the left of the visible area and positionOffset is the
			// fraction moved toward the next page; onDraw reads both.
			currentPosition = position;
			currentPositionOffset = positionOffset;
			// Scrolls by the same fraction of the current tab's width, so the row follows the
			// swipe.
			scrollToChild(position,
					(int) (tabLayout.getChildAt(position).getWidth() * positionOffset));
			invalidate();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Once the swipe settles, snaps the row to the selected tab with no offset.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				scrollToChild(viewPager.getCurrentItem(), 0);
			}
		}

		@Override
		public void onPageSelected(int position) {
			
			
			// Resets every title to the normal colour, then highlights the selected one.
			int count = tabLayout.getChildCount();
			for (int i = 0; i < count; i++) {
				TextView textView = (TextView) tabLayout.getChildAt(i).findViewById(R.id.common_view_pager_tab_txtx_tv);
				textView.setTextColor(tabTextColor);
			}
			
			TextView textView = (TextView) tabLayout.getChildAt(position).findViewById(R.id.common_view_pager_tab_txtx_tv);
			textView.setTextColor(tabTextSelColor);
		}

	}
}
