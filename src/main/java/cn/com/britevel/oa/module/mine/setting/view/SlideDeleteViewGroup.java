/*
 * Provides a swipe-to-reveal row whose first XML child is the content and whose second child is a
 * delete panel laid out just to the content's right. A ViewDragHelper drags either child
 * horizontally within clamped bounds, and onViewPositionChanged relays each move to the other
 * child so the two stay edge to edge. On release, the row snaps open or closed through
 * smoothSlideViewTo, which computeScroll keeps animating frame by frame, and the listener gets
 * onOpen or onClose. Child interception is disabled, and whether the group keeps receiving a
 * gesture depends on the flag set through setOnTouchEvent.
 */
package cn.com.britevel.oa.module.mine.setting.view;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class SlideDeleteViewGroup extends ViewGroup {
    private ViewDragHelper viewDragHelper;
    private View mDelete;
    private View mContent;
    private int mContentHeight;
    private int mContentWidth;
    private int mDeleteWidth;
    private int mDeleteHeight;
    /**
     * Returned by onTouchEvent; when it is false, the ACTION_DOWN is not consumed, so Android
     * sends no later events of that gesture here and no drag can happen.
     */
    private boolean isIntercept;

    public SlideDeleteViewGroup(Context context) {
        super(context);
    }

    public SlideDeleteViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideDeleteViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private OnSlideDeleteListener onSlideDeleteListener;

    public void setOnSlideDeleteListener(OnSlideDeleteListener onSlideDeleteListener) {
        this.onSlideDeleteListener = onSlideDeleteListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Child order is fixed: the layout needs at least two children, the first being the
        // content and the second the delete panel.
        mContent = getChildAt(0);
        mDelete = getChildAt(1);
        //创建ViewDragHelper
        viewDragHelper = ViewDragHelper.create(this, new MyDrawHelper());
    }

    //测量
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //1.内容视图的测量
       mContent.measure(widthMeasureSpec,heightMeasureSpec);

        //2.删除按钮的测量
        ViewGroup.LayoutParams layoutParams = mDelete.getLayoutParams();
        // The delete panel's layout_width and layout_height are used directly as exact pixel
        // sizes, so they need to be fixed dimensions rather than match_parent or wrap_content.
        int deleteWidth = MeasureSpec.makeMeasureSpec(layoutParams.width, MeasureSpec.EXACTLY);
        int deleteHeight = MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY);
        mDelete.measure(deleteWidth, deleteHeight);
        //自己的设置宽高

        setMeasuredDimension(widthMeasureSpec,resolveSize(mContent.getMeasuredHeight(),heightMeasureSpec));

    }

    //布局
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //获取内容的宽高
        mContentWidth = mContent.getMeasuredWidth();
        mContentHeight = mContent.getMeasuredHeight();
        // The widths cached here are used by clamping, snapping and isShowDelete, so those only
        // work after the first layout pass.
        mContent.layout(0,0,mContentWidth, mContentHeight);
        //删除布局
        //获取删除的宽高
        mDeleteWidth = mDelete.getMeasuredWidth();
        mDeleteHeight = mDelete.getMeasuredHeight();
        // The delete panel starts just right of the content: with content 1080 and delete 200 it
        // spans 1080 to 1280, at the content's height.
        mDelete.layout(mContentWidth, 0, mContentWidth + mDeleteWidth, mContentHeight);
    }

    /**
     * Open moves content to -mDeleteWidth and delete to mContentWidth - mDeleteWidth, e.g. -200
     * and 880 for widths 1080 and 200; close restores 0 and mContentWidth.
     */
    public void isShowDelete(boolean isShowDelete) {
        if (isShowDelete) {
            viewDragHelper.smoothSlideViewTo(mContent, -mDeleteWidth, 0);
            viewDragHelper.smoothSlideViewTo(mDelete, mContentWidth - mDeleteWidth, 0);
        } else {
            viewDragHelper.smoothSlideViewTo(mContent, 0, 0);
            viewDragHelper.smoothSlideViewTo(mDelete, mContentWidth, 0);
        }
        // Starts the frame loop in which computeScroll advances the settle animation.
        invalidate();
    }

    @Override
    public void computeScroll() {
        // continueSettling returns true while the animation still has frames left, and each
        // invalidate schedules another computeScroll call.
        if (viewDragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    //将事件传递给ViewDragHelper处理
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Every event goes to the drag helper, but later events only arrive here when isIntercept
        // was true at ACTION_DOWN.
        viewDragHelper.processTouchEvent(event);
        return isIntercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepts, so children that consume touches keep them and the row only sees
        // events they leave unhandled.
        return false;
    }

    /**
     * Sets the value onTouchEvent returns, which turns dragging on or off for gestures that start
     * afterwards.
     */
    public void setOnTouchEvent(boolean isIntercept) {
       this.isIntercept=isIntercept;
    }

    class MyDrawHelper extends ViewDragHelper.Callback {
        /**
         * 1.如果返回true，表示捕获子View， 当捕获之后，点击和拖动该子View都不会触发其他的View的行为
         *
         * @param child     返回当前的视图，被触摸到
         * @param pointerId 多点触摸的id
         * @return 返回true表示捕获当前视图，不会触发其他视图的行为
         */
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            System.out.println("调用tryCaptureView");
            System.out.println("contentView : " + (mContent == child));
            // Either child can be grabbed; the other follows through onViewPositionChanged.
            return mContent == child || mDelete == child;

        }

        /**
         * 3. clampViewPositionHorizontal和clampViewPositionVertical在tryCaptureView之后的第一时间被调用
         *
         * @param child 当前被以拖动的子View
         * @param left  ViewDragHelper认为你想让当前child的left改变的值
         *              left = child.getLeft() + dx;
         * @param dx    建议值（left）和现在的值的变化量
         */
        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps the content's left edge between -mDeleteWidth and 0: with delete width 200, a
            // proposed -350 becomes -200 and a proposed 30 becomes 0.
            if (child == mContent) {
                if (left > 0) {//向后滑动就不让滑动
                    left = 0;
                } else if (-left > mDeleteWidth) {//向前滑动了一整个删除宽度就不让其滑动
                    left = -mDeleteWidth;
                }
            }
            // Keeps the delete panel's left edge between mContentWidth - mDeleteWidth and
            // mContentWidth: with widths 1080 and 200, a proposed 800 becomes 880.
            if (child == mDelete) {
                if (left < mContentWidth - mDeleteWidth) { //向后滑动到了头就不让其滑动
                    left = mContentWidth - mDeleteWidth;
                } else if (left > mContentWidth) { //向前滑动到了头就不让其滑动
                    left = mContentWidth;
                }
            }
            return left;
        }

        /**
         * 这里可以处理上下滑动
         * @param child 当前被拖动的子View
         * @param top   ViewDragHelper认为你想让当前child的top改变的值
         * @param dy    建议值（top）和现在的值的变化量（top的变化量）
         * @return 表示你想让当前child的top真正变成的值
         */
        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // The default Callback implementation returns 0, so children never move vertically.
            return super.clampViewPositionVertical(child, top, dy);
        }

        /**
         * 5.onViewPositionChanged在你移动View之后，该方法会被调用
         *
         * @param changedView 当前被移动的子View
         * @param left        当前View的left
         * @param top         当前View的top
         * @param dx          变化量
         * @param dy          变化量
         */
        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            invalidate();//重新绘制
            //该方法在View位置改变之后被调用
            if (changedView == mContent) {
                // Keeps the delete panel attached to the content's right edge: content left -120
                // with widths 1080 and 200 puts delete at 960 to 1160.
                int tempDeleteLeft = mContentWidth + left;
                int tempDeleteRight = mContentWidth + left + mDeleteWidth;
                mDelete.layout(tempDeleteLeft, 0,
                        tempDeleteRight, mDeleteHeight);

            } else {
                // Any other moved child is the delete panel, so the content's right edge is placed
                // at the panel's left: panel left 900 puts content at -180 to 900.
                int tempContentLeft = left - mContentWidth;
                int tempContentRight = left;
                mContent.layout(tempContentLeft, 0,
                        tempContentRight, mContentHeight);
            }
        }

        /**
         * 6.onViewReleased
         *
         * @param releasedChild 当前被手指松开的子View
         * @param xvel          X轴的速度
         * @param yvel          Y轴的速度
         */
        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int mConLeft = mContent.getLeft();
            // Opens only when the content moved left by more than half the delete width, using
            // integer division: with width 200, a left of -101 opens and -100 closes.
            if (-mConLeft > mDeleteWidth / 2) {//弹开
                isShowDelete(true);
                // The listener is called at release, before the snap animation finishes.
                if (onSlideDeleteListener != null) {
                    onSlideDeleteListener.onOpen(SlideDeleteViewGroup.this);
                }
            } else {//缩回去
                isShowDelete(false);
                if (onSlideDeleteListener != null) {
                    onSlideDeleteListener.onClose(SlideDeleteViewGroup.this);
                }

            }

            super.onViewReleased(releasedChild, xvel, yvel);
        }
    }

    /**
     * Receives the open or close result decided in onViewReleased, together with the row that
     * changed.
     */
    public interface OnSlideDeleteListener {
        void onOpen(SlideDeleteViewGroup slideDeleteViewGroup);

        void onClose(SlideDeleteViewGroup slideDeleteViewGroup);

    }
}
