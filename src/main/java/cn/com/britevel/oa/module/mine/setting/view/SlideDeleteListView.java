/*
 * Adds row sliding on top of ListView's own touch handling, with state carried across events.
 * ACTION_DOWN picks the row under the finger and measures its last child. ACTION_MOVE scrolls that
 * row's content once a horizontal drag wins. ACTION_UP or ACTION_CANCEL snaps it fully open or
 * shut. Click handlers check isAllowItemClick to ignore the tap that ends a slide or closes an
 * open row, and use getPointPosition and getPointChild to find the open row.
 */
package cn.com.britevel.oa.module.mine.setting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * 可左滑删除的列表：行布局的最后一个子 View 是删除按钮，位于行内容右侧屏幕外；
 * 向左滑动一行时把整行滚动露出删除按钮，松手时超过一半则停在打开状态，否则收回。
 */
public class SlideDeleteListView extends ListView {
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    /**
     * Adapter position of the row under the last accepted down event; INVALID_POSITION when the
     * touch missed every row.
     */
    private int mPointPosition = INVALID_POSITION;
    private ViewGroup mPointChild;
    /**
     * Width of the row's last child, which is also the largest horizontal scroll allowed; 0 means
     * that row cannot slide.
     */
    private int mDeleteWidth;
    private boolean mDeleteShow;
    /**
     * Set from the move that passes the slop test until the gesture ends; while set, ListView's
     * own handler does not see the moves.
     */
    private boolean mSliding;
    /**
     * Cleared when a gesture slides a row or closes an open one; click listeners read it through
     * isAllowItemClick.
     */
    private boolean mAllowItemClick = true;
    /**
     * When false, no row starts sliding, but a tap elsewhere still closes a row that is already
     * open.
     */
    private boolean mSlideScroll = true;

    public SlideDeleteListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSlideScroll(boolean slideScroll) {
        mSlideScroll = slideScroll;
    }

    public ViewGroup getPointChild() {
        return mPointChild;
    }

    public int getPointPosition() {
        return mPointPosition;
    }

    public boolean isDeleteShow() {
        return mDeleteShow;
    }

    public boolean isAllowItemClick() {
        return mAllowItemClick;
    }

    /**
     * 收回已打开的删除按钮
     */
    public void turnNormal() {
        if (mPointChild != null) {
            mPointChild.scrollTo(0, 0);
        }
        mDeleteShow = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mAllowItemClick = true;
                mDownX = x;
                mDownY = y;
                int position = pointToPosition((int) x, (int) y);
                // A down on another row while one is open only closes it and suppresses the click.
                // A down on the open row itself keeps it open, so a drag can push it shut.
                if (mDeleteShow && position != mPointPosition) {
                    turnNormal();
                    mAllowItemClick = false;
                }
                // The target row is picked again only when none is open. After the close above,
                // mDeleteShow is false, so the tapped row becomes the new target.
                if (!mDeleteShow) {
                    mPointPosition = position;
                    mPointChild = position == INVALID_POSITION ? null
                            : (ViewGroup) getChildAt(position - getFirstVisiblePosition());
                    mDeleteWidth = mPointChild == null || mPointChild.getChildCount() == 0 ? 0
                            : mPointChild.getChildAt(mPointChild.getChildCount() - 1).getWidth();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = mDownX - x;
                // A slide starts only once the finger has moved past the touch slop and more
                // horizontally than vertically; the test is skipped after mSliding is set.
                if (!mSliding && mSlideScroll && mPointChild != null && mDeleteWidth > 0
                        && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(y - mDownY)) {
                    mSliding = true;
                    mAllowItemClick = false;
                }
                if (mSliding) {
                    // dx is positive for a leftward drag. Starting from the open offset when the
                    // row is already open lets a rightward drag close it: with width 200, an open
                    // row and dx of -50, the scroll is 150.
                    int scroll = (int) ((mDeleteShow ? mDeleteWidth : 0) + dx);
                    // Clamped to 0..mDeleteWidth so the row cannot move past fully closed or fully
                    // open; returning true keeps the list from scrolling vertically.
                    mPointChild.scrollTo(Math.max(0, Math.min(scroll, mDeleteWidth)), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSliding) {
                    mSliding = false;
                    // Snaps open only past half the width: with width 200, a release at 101 opens
                    // and a release at 100 closes.
                    mDeleteShow = mPointChild.getScrollX() > mDeleteWidth / 2;
                    mPointChild.scrollTo(mDeleteShow ? mDeleteWidth : 0, 0);
                    // The list receives a cancel in place of the up, so its pending press is
                    // dropped and no item click fires.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
