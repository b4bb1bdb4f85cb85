/*
 * Lays out depth×depth GestureLockView children from an adapter in a square grid, follows one
 * finger over them and reports the pattern. A press clears any old pattern and starts tracking,
 * moves add each newly entered node plus a skipped middle node, and release or cancel calls
 * complete. complete builds the pass string, compares it with the adapter's correct gesture and
 * notifies the listener. One ordered list of selected ids is shared by touch handling, child
 * states and dispatchDraw, which joins node centers and, while tracking, trails a line to the
 * finger. Touches do nothing until setAdapter has run.
 */
package cn.com.britevel.oa.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码盘：depth × depth 个节点，编号自左上角起按行 0 … depth²-1。
 * 规则：每个节点只能选一次；从一个节点划到与它同行、同列或同斜线且间隔一个未选节点的节点时，中间节点一并选中；
 * 抬手后以 "编号,编号,…" 回调 OnComplete。有正确手势时先回调是否匹配，不匹配的节点显示错误态，
 * 连续不匹配达到上限时回调 onUnmatchedExceedBoundary。图案保留到 clear()，或下一次按下时清除。
 */
public class GestureLock extends ViewGroup {

    public interface GestureLockAdapter {
        int getDepth();

        int[] getCorrectGestures();

        int getUnmatchedBoundary();

        int getBlockGapSize();

        GestureLockView getGestureLockViewInstance(Context context, int id);
    }

    public interface OnGestureEventListener {
        void onBlockSelected(int cId);

        void onGestureEvent(boolean matched);

        void onUnmatchedExceedBoundary();

        void OnComplete(String gesturePass);
    }

    private GestureLockAdapter adapter;
    private OnGestureEventListener listener;
    private int depth;
    private int gap;
    /**
     * Child ids in the order they were selected; no id appears twice, because every add is guarded
     * by a contains check.
     */
    private final List<Integer> selected = new ArrayList<>();
    /**
     * Counts consecutive failed matches; only a match or setAdapter resets it.
     */
    private int unmatchedCount;
    private boolean touchable = true;
    /**
     * True from a handled press until the following release or cancel; it decides whether the
     * trailing line to the finger is drawn.
     */
    private boolean tracking;
    private float fingerX, fingerY;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GestureLock(Context context) {
        this(context, null);
    }

    public GestureLock(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density * 3);
    }

    /**
     * Rebuilds the children with ids 0 to depth²-1 in row order and resets the selection and
     * failure count. Every instance the adapter returns must be a GestureLockView, because other
     * methods cast the children to it.
     */
    public void setAdapter(GestureLockAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        depth = adapter.getDepth();
        gap = adapter.getBlockGapSize();
        for (int i = 0; i < depth * depth; i++) {
            addView(adapter.getGestureLockViewInstance(getContext(), i));
        }
        selected.clear();
        unmatchedCount = 0;
        requestLayout();
    }

    public void setOnGestureEventListener(OnGestureEventListener listener) {
        this.listener = listener;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    /** 清除当前图案 */
    public void clear() {
        selected.clear();
        tracking = false;
        for (int i = 0; i < getChildCount(); i++) {
            GestureLockView child = (GestureLockView) getChildAt(i);
            child.setArrowDegree(-1);
            child.setLockerState(LockerState.LOCKER_STATE_NORMAL);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square at the smaller of the given sizes; with an unspecified height, as in a scroll
        // view, the width alone sets the size.
        int size = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            size = MeasureSpec.getSize(widthMeasureSpec);
        }
        setMeasuredDimension(size, size);
        if (depth > 0) {
            int block = blockSize(size);
            int spec = MeasureSpec.makeMeasureSpec(block, MeasureSpec.EXACTLY);
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).measure(spec, spec);
            }
        }
    }

    private int blockSize(int size) {
        // The gaps sit around and between blocks; for example, size 300, gap 15 and depth 3 leave
        // (300-60)/3 = 80 px per block.
        return depth == 0 ? 0 : Math.max(0, (size - gap * (depth + 1)) / depth);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int block = blockSize(getMeasuredWidth());
        for (int i = 0; i < getChildCount(); i++) {
            // Column is i%depth and row is i/depth; with the numbers above, node 4 sits at
            // (110,110).
            int left = gap + (i % depth) * (block + gap);
            int top = gap + (i / depth) * (block + gap);
            getChildAt(i).layout(left, top, left + block, top + block);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true even while ignoring input, so the view still consumes the whole gesture.
        if (!touchable || adapter == null) {
            return true;
        }
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A pattern left from the previous gesture, possibly shown in the error state, is
                // wiped on the next press.
                if (!selected.isEmpty()) {
                    clear();
                }
                tracking = true;
                selectAt(fingerX, fingerY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    selectAt(fingerX, fingerY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (tracking) {
                    tracking = false;
                    if (!selected.isEmpty()) {
                        complete();
                    }
                }
                break;
        }
        invalidate();
        return true;
    }

    private void selectAt(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The hit test uses each child's full rectangle, so touches in the gaps select
            // nothing, and only the first child hit counts.
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                if (!selected.contains(i)) {
                    if (!selected.isEmpty()) {
                        // The middle node is selected before the target, so the order stays from,
                        // middle, to.
                        int middle = middleBlock(selected.get(selected.size() - 1), i);
                        if (middle >= 0 && !selected.contains(middle)) {
                            select(middle);
                        }
                    }
                    select(i);
                }
                return;
            }
        }
    }

    /** 两节点之间正好隔一个节点（同行、同列或同斜线）时返回中间节点，否则 -1 */
    private int middleBlock(int from, int to) {
        // In depth 3, 0→8 gives dRow 2 and dCol 2, so the middle is 1*3+1 = 4; 0→2 gives 1; 0→7
        // has an odd dCol, so -1.
        int fromRow = from / depth, fromCol = from % depth, toRow = to / depth, toCol = to % depth;
        int dRow = toRow - fromRow, dCol = toCol - fromCol;
        if (dRow % 2 != 0 || dCol % 2 != 0) {
            return -1;
        }
        if (dRow != 0 && dCol != 0 && Math.abs(dRow) != Math.abs(dCol)) {
            return -1;
        }
        // Rejects jumps longer than two, such as 0→4 in a row of depth 5.
        if (Math.abs(dRow) != 2 && Math.abs(dCol) != 2) {
            return -1;
        }
        return (fromRow + dRow / 2) * depth + fromCol + dCol / 2;
    }

    private void select(int id) {
        if (!selected.isEmpty()) {
            int last = selected.get(selected.size() - 1);
            View a = getChildAt(last), b = getChildAt(id);
            // The angle runs from the previous node to the new one, with y growing downward, and
            // is mapped into 0–359; a node directly right gives 0, and one directly below gives
            // 90.
            double degree = Math.toDegrees(Math.atan2(b.getTop() - a.getTop(), b.getLeft() - a.getLeft()));
            ((GestureLockView) a).setArrowDegree((int) ((degree + 360) % 360));
        }
        selected.add(id);
        ((GestureLockView) getChildAt(id)).setLockerState(LockerState.LOCKER_STATE_SELECTED);
        if (listener != null) {
            listener.onBlockSelected(id);
        }
    }

    private void complete() {
        // For example, nodes 0, 4 and 8 give "0,4,8".
        StringBuilder pass = new StringBuilder();
        for (int id : selected) {
            if (pass.length() > 0) {
                pass.append(",");
            }
            pass.append(id);
        }
        int[] correct = adapter.getCorrectGestures();
        // When the correct gesture is null or empty, no match check runs and only OnComplete is
        // called.
        if (correct != null && correct.length > 0) {
            // A match needs the same length and the same ids in the same order.
            boolean matched = correct.length == selected.size();
            for (int i = 0; matched && i < correct.length; i++) {
                matched = correct[i] == selected.get(i);
            }
            if (listener != null) {
                listener.onGestureEvent(matched);
            }
            if (matched) {
                unmatchedCount = 0;
            } else {
                for (int id : selected) {
                    ((GestureLockView) getChildAt(id)).setLockerState(LockerState.LOCKER_STATE_ERROR);
                }
                unmatchedCount++;
                // Because the counter is not reset here, this fires on the failure that reaches
                // the boundary and on every later one; a boundary of 0 or less fires on the first
                // failure.
                if (unmatchedCount >= adapter.getUnmatchedBoundary() && listener != null) {
                    listener.onUnmatchedExceedBoundary();
                }
            }
        }
        // Called after onGestureEvent, for matches and misses alike.
        if (listener != null) {
            listener.OnComplete(pass.toString());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (selected.isEmpty()) {
            return;
        }
        // The color follows the first selected node's state; on a miss, complete puts every
        // selected node in the error state.
        boolean error = ((GestureLockView) getChildAt(selected.get(0))).getLockerState() == LockerState.LOCKER_STATE_ERROR;
        linePaint.setColor(error ? Color.RED : Color.parseColor("#3A8EE6"));
        View last = null;
        for (int id : selected) {
            View child = getChildAt(id);
            if (last != null) {
                canvas.drawLine(centerX(last), centerY(last), centerX(child), centerY(child), linePaint);
            }
            last = child;
        }
        if (tracking) {
            // last is not null here, because the selection was checked as non-empty above.
            canvas.drawLine(centerX(last), centerY(last), fingerX, fingerY, linePaint);
        }
    }

    private static float centerX(View v) {
        return (v.getLeft() + v.getRight()) / 2f;
    }

    private static float centerY(View v) {
        return (v.getTop() + v.getBottom()) / 2f;
    }
}
