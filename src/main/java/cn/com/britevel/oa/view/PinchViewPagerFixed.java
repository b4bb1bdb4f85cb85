/*
 * A ViewPager whose touch handlers catch exceptions thrown by the base class, print them and
 * report the event as not handled, so a failing gesture does not end the app.
 */
package cn.com.britevel.oa.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自定义ViewPager，接管ViewPager在触摸事件中抛出的异常
 */

public class PinchViewPagerFixed extends ViewPager {
	
	public PinchViewPagerFixed(Context context) {
		super(context);
	}
	public PinchViewPagerFixed(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only IllegalArgumentException is caught here and other exceptions still propagate, whereas
	 * onInterceptTouchEvent catches any Exception.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException ex) {
			// 不明原因的触摸事件异常
			ex.printStackTrace();
		}
		return false;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try{
			return super.onInterceptTouchEvent(ev);
		}catch(Exception ex){
			//不明原因的触摸事件异常
			ex.printStackTrace();
			return false;
		}
	}
}
