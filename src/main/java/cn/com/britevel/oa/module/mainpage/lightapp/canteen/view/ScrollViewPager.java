/*
 * Limits horizontal swiping on a ViewPager by direction, chosen through the public state value.
 * Touch events are filtered before normal dispatch: the down position is remembered, and each move
 * is compared with the last recorded x. Moves in a blocked direction are consumed here, so the
 * pager never sees them.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.canteen.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ScrollViewPager extends ViewPager{
	private boolean isCanScroll = false;
	private float beforeX;
	public int state = 0;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public ScrollViewPager(Context context) {
		super(context);
	}

	public ScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result = true;
		float motionValue;
		int direction = getState();
		// state 3: touch events pass through unchanged
		if (direction == 3) {
			return super.dispatchTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			beforeX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			motionValue = ev.getX() - beforeX;
			// state 2 swallows leftward moves, state 1 rightward moves, any other state all moves
			if (direction == 2) {
				if (motionValue < 0) {
					return result;
				}
			} else if (direction == 1) {
				if (motionValue > 0) {
					return result;
				}
			} else {
				return result;
			}
			// Only moves that pass update beforeX, so the next delta is measured from the last
			// allowed position. For example, in state 1 a move from x 200 to x 150 gives -50,
			// which passes.
			beforeX = ev.getX();
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

}
