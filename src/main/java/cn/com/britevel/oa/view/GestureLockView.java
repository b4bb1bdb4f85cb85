package cn.com.britevel.oa.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * 手势锁中的一个节点，子类按状态绘制节点（doDraw）与指向下一节点的箭头（doArrowDraw，画布已旋转到箭头方向，0 度朝右）
 */
public abstract class GestureLockView extends View {
    private LockerState state = LockerState.LOCKER_STATE_NORMAL;
    /** 指向下一节点的角度，小于 0 表示无箭头 */
    private int arrowDegree = -1;

    public GestureLockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LockerState getLockerState() {
        return state;
    }

    public void setLockerState(LockerState state) {
        this.state = state;
        invalidate();
    }

    void setArrowDegree(int degree) {
        arrowDegree = degree;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        doDraw(state, canvas);
        if (arrowDegree >= 0 && state != LockerState.LOCKER_STATE_NORMAL) {
            canvas.save();
            canvas.rotate(arrowDegree, getWidth() / 2f, getHeight() / 2f);
            doArrowDraw(canvas);
            canvas.restore();
        }
    }

    protected abstract void doDraw(LockerState state, Canvas canvas);

    protected abstract void doArrowDraw(Canvas canvas);
}
