/*
 * Extends the bridge web view to report scroll direction and position to one optional listener. A
 * touch move compares the current scroll offset with the last one noted. Once they differ by more
 * than 10 pixels, it calls pull up or pull down plus showOrHide, then starts again from the new
 * offset. onScrollChanged separately reports reaching the end, reaching the top, or an ordinary
 * scroll.
 */
package cn.com.britevel.oa.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.com.britevel.oa.jsbridgex5.BridgeWebView;

public class ScrollWebView extends BridgeWebView {
	/**
	 * Scroll offset noted at finger down and after each reported move; it is the base for the 10
	 * pixel threshold.
	 */
	private int lastScrollY;

	public interface OnScrollChangeListener {
		public void onWebViewPullUp();

		public void onWebViewPullDown();

		/**
		 * 滚动到底部
		 *
		 * @param l
		 * @param t
		 * @param oldl
		 * @param oldt
		 */
		public void onWebViewScrollToEnd(int l, int t, int oldl, int oldt);

		public void onWebViewScroll(int l, int t, int oldl, int oldt);

		public void onWebViewScrollToTop(int l, int t, int oldl, int oldt);
		//根据滚动方向 建议隐藏显示
		public void showOrHide(boolean show, boolean flag);
	}

	public OnScrollChangeListener listener;

	public ScrollWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScrollWebView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public ScrollWebView(Context context) {
		super(context);
	}

	public void setOnScrollChangeListener(OnScrollChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastScrollY = getScrollY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (Math.abs(lastScrollY - getScrollY()) > 10) {
					boolean show=false;
					// A smaller scroll offset means the page moved back toward the top, which is
					// reported as pull up with show set to true.
					if (lastScrollY>getScrollY()) {
						if (listener != null) {
							listener.onWebViewPullUp();
						}
						show = true;
					}else{
						if (listener != null) {
							listener.onWebViewPullDown();
						}
						show=false;
					}
					if (listener!=null) {
						listener.showOrHide(show,false);
					}
					lastScrollY = getScrollY();
				}
				break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Content height is multiplied by the zoom factor so it can be compared in pixels with the
		// visible bottom edge. Being within 1 pixel counts as the end, and the end check wins over
		// the top check.
		float webcontent = getContentHeight() * getScale();
		float webnow = getHeight() + getScrollY();

		if (listener != null) {
			if (Math.abs(webcontent - webnow) < 1) {
				listener.onWebViewScrollToEnd(l, t, oldl, oldt);
			} else if (getScrollY() == 0) {
				listener.onWebViewScrollToTop(l, t, oldl, oldt);
			} else {
				listener.onWebViewScroll(l, t, oldl, oldt);
			}
		}
	}
}
