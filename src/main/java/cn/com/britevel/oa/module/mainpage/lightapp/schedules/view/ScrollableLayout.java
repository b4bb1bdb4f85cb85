/*
 * Vertical LinearLayout that scrolls itself to hide and reveal its first child before touch moves
 * reach the content. onMeasure records the head height as maxY and makes the layout that much
 * taller, so the content still fills the visible area after scrolling by maxY. dispatchTouchEvent
 * consumes moves while the layout still has room to scroll, and sends a cancel to the children
 * instead. scrollTo clamps to 0..maxY and reports each position to the listener. ScrollableHelper
 * tells the layout whether the current inner container is at its top.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.schedules.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

/**
 * 头部可滚出的纵向布局：第一个子 View 为头部，向上滑动时先把头部滚出（最多滚出头部高度），
 * 内容容器回到顶部后向下滑动再把头部滚回。滚动距离通过 OnScrollListener 通知。
 */
public class ScrollableLayout extends LinearLayout {
    private final ScrollableHelper mHelper = new ScrollableHelper();
    private OnScrollListener onScrollListener;
    private int maxY;
    private float mLastY;

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public ScrollableHelper getHelper() {
        return mHelper;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View head = getChildAt(0);
        if (head != null) {
            // Measured with an unspecified height so the head takes its natural height.
            measureChild(head, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            maxY = head.getMeasuredHeight();
        }
        // Adding maxY keeps the content area full height once the head scrolls out; for example,
        // 1000 px available with a 200 px head measures as 1200.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) + maxY, MeasureSpec.EXACTLY));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive dy means the finger moved up; for example, y going from 500 to 480
                // gives dy=20.
                int dy = (int) (mLastY - y);
                mLastY = y;
                int currentY = getScrollY();
                // Upward moves scroll while the head is still partly visible; downward moves
                // scroll it back only once the content container reports being at its top.
                if ((dy > 0 && currentY < maxY) || (dy < 0 && currentY > 0 && mHelper.isTop())) {
                    scrollBy(0, dy);
                    // Children get a cancel for the consumed move so they do not also scroll or
                    // register a click.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void scrollTo(int x, int y) {
        // scrollBy also ends up here, so the clamp keeps 0 <= y <= maxY; for example, y=250 with
        // maxY 200 becomes 200.
        y = Math.max(0, Math.min(y, maxY));
        super.scrollTo(x, y);
        if (onScrollListener != null) {
            // Called on every scrollTo, even when the position did not change.
            onScrollListener.onScroll(y, maxY);
        }
    }

    public interface OnScrollListener {
        void onScroll(int currentY, int maxY);
    }

    /**
     * 记录当前的内容容器，判断它是否已滚动到顶部
     */
    public static class ScrollableHelper {
        /**
         * Null means no container has been set, which isTop treats as being at the top.
         */
        private View mContainer;

        public void setCurrentContainer(View container) {
            mContainer = container;
        }

        boolean isTop() {
            if (mContainer instanceof AbsListView) {
                AbsListView list = (AbsListView) mContainer;
                // An empty list counts as top; otherwise the first item must be position 0 and its
                // top must not sit above the top padding.
                return list.getChildCount() == 0
                        || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
            }
            // Views that are not lists use their own scroll offset.
            return mContainer == null || mContainer.getScrollY() <= 0;
        }
    }
}
