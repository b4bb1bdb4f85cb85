package com.lannonix.unicorn.widget.coworkers;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.ListView;

import com.lannonix.unicorn.uicomponent.R;

/**
 * ListView whose header stretches while pulled down from the top, up to maxHeaderHeight, and
 * animates back to its measured height on release. PullListener receives the pull distance and
 * whether a refresh was triggered.
 */
public class CoWorkersListView extends ListView {

	/**
	 * Min header height Attribute, specified as a dimension value of the format
	 * pixels, dip.
	 */
	private int minHeaderHeight = 0;
	/**
	 * Max header height Attribute, specified as a dimension value of the format
	 * pixels, dip.
	 */
	private int maxHeaderHeight = 0;

	/**
	 * Header view, inflated from the header attribute.
	 */
	private View headerView;
	/**
	 * Is it need to refresh.
	 */
	private boolean needRefresh = false;
	/**
	 * The pull height of the max allowed.
	 */
	private int maxPullHeight = 0;
	/**
	 * The header view's measured normal height.
	 */
	private int headerHeight;
	/**
	 * The header view's height currently.
	 */
	private int currentHeaderHeight;

	/**
	 * Pull status, default is Status.REFRESHED.
	 */
	private Status currentStatus = Status.REFRESHED;

	private float lastMovedY = 0;
	private float downY = 0;
	private PullListener listener;

	public CoWorkersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CoWorkersListView);
		int resId = array.getResourceId(R.styleable.CoWorkersListView_header, 0);
		maxHeaderHeight = array.getLayoutDimension(R.styleable.CoWorkersListView_maxHeaderHeight, 0);
		minHeaderHeight = array.getLayoutDimension(R.styleable.CoWorkersListView_minHeaderHeight, 0);
		array.recycle();

		// Both the header and maxHeaderHeight attributes are required; construction fails without
		// them.
		if (resId == 0) {
			throw new RuntimeException("ListZoomView haven't header view.");
		}

		if (maxHeaderHeight == 0) {
			throw new RuntimeException("ListZoomView maxHeaderHeight must be set.");
		}

		headerView = LayoutInflater.from(context).inflate(resId, null);
		addHeaderView(headerView, minHeaderHeight);
		// headerHeight is set inside addHeaderView just above, so this must come after it.
		currentHeaderHeight = headerHeight;

		// Finger travel that triggers a refresh. For example, max 300 and min 200 gives 100
		// pixels.
		maxPullHeight = maxHeaderHeight - minHeaderHeight;
	}

	protected void addHeaderView(View v, int height) {
		this.headerView = v;

		addHeaderView(v);

		// Calculate the header view's height and width.
		measureHeader(v, height);
		headerHeight = v.getMeasuredHeight();
	}

	/**
	 * Calculate the header view's height and width.
	 */
	private void measureHeader(View view, int height) {
		// A header inflated with a null root has no layout params yet, so new ones are built here.
		AbsListView.LayoutParams p = (AbsListView.LayoutParams) view.getLayoutParams();
		if (p == null) {
			// A height of 0 means wrap content; any other value replaces the existing height.
			if (height == 0)
				height = ViewGroup.LayoutParams.WRAP_CONTENT;
			p = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height);
		} else if (height != 0) {
			p.height = height;
		}
		view.setLayoutParams(p);

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A positive height is measured exactly. Wrap content or 0 is measured unspecified to get
		// the natural height.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		view.measure(childWidthSpec, childHeightSpec);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Header gestures are only handled while the header's top is level with the list's
			// top.
			if (headerView.getTop() == getPaddingTop()) {
				lastMovedY = ev.getRawY();
				return false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (headerView.getTop() == getPaddingTop()) {
				boolean movedUp = (lastMovedY - ev.getRawY() > 0);

				// At or above normal height, any move that isn't upward is taken from the children
				// so this view can resize the header.
				if (headerView.getHeight() >= headerHeight) {
					if (movedUp && headerView.getTop() == getPaddingTop()) {
						return false;
					} else {
						return true;
					}
				}
			}
			break;
		}

		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		int action = ev.getAction();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Each gesture clears the refresh flag and records downY as the origin for total
			// travel.
			needRefresh = false;
			downY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			boolean movedUp = lastMovedY - ev.getRawY() > 0;
			// Upward moves at normal height, or any move once the header has left the top, scroll
			// the list normally.
			if (headerView.getHeight() >= headerHeight && headerView.getTop() == getPaddingTop()) {
				if (movedUp && headerView.getHeight() == headerHeight) {
					return super.onTouchEvent(ev);
				}
			} else {
				return super.onTouchEvent(ev);
			}
			computeTravel(ev, false);

			// Updated only after computeTravel, because dY there is measured against the previous
			// event.
			lastMovedY = ev.getRawY();
			return true;

		case MotionEvent.ACTION_UP:
			computeTravel(ev, true);
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Sets the listener to invoke on pull events.
	 * 
	 * @param listener
	 *            listener to invoke.
	 */
	public void setOnPullListener(PullListener listener) {
		this.listener = listener;
	}

	/**
	 * Computing the value of the header is moving.
	 * 
	 * @param ev
	 *            MotionEvent.
	 * @param isActionUpEvent
	 *            Whether the event is an up event.
	 */
	private void computeTravel(MotionEvent ev, boolean isActionUpEvent) {

		float movingY = ev.getRawY();
		// Measured the distance of the Y axis moved since the last move.
		int dY = (int) (lastMovedY - movingY);

		boolean movedUp = dY > 0;
		dY = Math.abs(dY);

		// Measured the distance of the Y axis moved from the start to the end.
		// If it is refresh status and the distance meet the requirements.
		if (!isActionUpEvent && movingY - downY >= maxPullHeight) {
			needRefresh = true;
		}

		// While REFRESHING, no callbacks fire and the status doesn't change until
		// setRefreshComplete.
		if (listener != null && currentStatus != Status.REFRESHING) {
			int totalTravelYDistance = (int) (movingY - downY);
			if (totalTravelYDistance >= maxPullHeight) {
				totalTravelYDistance = maxPullHeight;
			}
			if (!movedUp) {
				listener.onPulling(needRefresh ? maxPullHeight : totalTravelYDistance);
			} else {
				if (totalTravelYDistance > 0) {
					currentStatus = Status.PULL_TO_REFRESH;
				}
			}
			if (isActionUpEvent) {
				listener.onRelease(needRefresh);
				// Stays REFRESHING until setRefreshComplete is called.
				currentStatus = needRefresh ? Status.REFRESHING : Status.REFRESHED;
			}
		}

		move(dY, movedUp, isActionUpEvent);
	}

	/**
	 * Refresh completed, the Header collapsed to normal.
	 */
	public void setRefreshComplete() {
		currentStatus = Status.REFRESHED;
		if (listener != null) {
			listener.onFinished();
		}
	}

	public void move(int dY, boolean movedUp, boolean isActionUpEvent) {
		// Steps over 30 pixels since the previous event do nothing. On up, the collapse also only
		// runs when that last step is 30 or less.
		if (dY <= 30) {
			if (isActionUpEvent) {
				if (headerView.getHeight() > headerHeight) {
					collapse(headerView, headerHeight);
					currentHeaderHeight = headerHeight;
				}
			} else {
				resizeHeader(dY, movedUp);
			}
		}
	}

	/**
	 * Header collapse the specified height.
	 * 
	 * @param view
	 *            Collapse the View.
	 * @param minHeight
	 *            The specified height, pixels.
	 */
	private void collapse(final View view, final int minHeight) {

		final int initialHeight = view.getMeasuredHeight();

		final int offset = initialHeight - minHeight;
		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				// The last frame sets the exact target so truncation leaves no leftover pixels.
				if (interpolatedTime == 1) {
					view.getLayoutParams().height = minHeight;
					view.requestLayout();
				} else {
					view.getLayoutParams().height = initialHeight - (int) (offset * interpolatedTime);
					view.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		// Duration in ms is the target height in dp divided by 3. For example, 300 px at density 2
		// is 150 dp, giving 50 ms.
		a.setDuration((int) (minHeight / view.getContext().getResources().getDisplayMetrics().density) / 3);
		view.startAnimation(a);
	}

	/**
	 * Header follows the finger height change, by dy divided by 1.5.
	 * 
	 * @param dY
	 *            Y axis moved distance since the last event occurrence moves.
	 * @param movedUp
	 *            Is move up.
	 */
	private void resizeHeader(int dY, boolean movedUp) {
		
		// The header moves two thirds of the finger travel: 30 px becomes 20 px.
		final int delta = (int) (dY / 1.5f);
		// If are moving up.
		if (movedUp && headerView.getHeight() > headerHeight) {
			// Shrinking stops at the normal height; growing below stops at maxHeaderHeight.
			int tmpHeight = currentHeaderHeight - delta;
			if (tmpHeight < headerHeight) {
				tmpHeight = headerHeight;
			}
			currentHeaderHeight = tmpHeight;
			resizeHeight(currentHeaderHeight);
		}

		if (!movedUp && headerView.getHeight() >= headerHeight) {
			currentHeaderHeight = currentHeaderHeight + delta;
			if (currentHeaderHeight > maxHeaderHeight) {
				currentHeaderHeight = maxHeaderHeight;
			}
			resizeHeight(currentHeaderHeight);
		}
	}

	private void resizeHeight(int resizeHeight) {
		// LayoutParams here is the inherited AbsListView.LayoutParams, the type a list header
		// uses.
		ViewGroup.LayoutParams p = (LayoutParams) headerView.getLayoutParams();
		if (p == null) {
			p = new LayoutParams(LayoutParams.FILL_PARENT, resizeHeight);
		} else {
			p.height = resizeHeight;
		}
		headerView.setLayoutParams(p);
	}

	/**
	 * Get the Header view.
	 * 
	 * @return Header View.
	 */
	public View getHeaderView() {
		return headerView;
	}

	enum Status {
		/**
		 * When pull to refresh.
		 */
		PULL_TO_REFRESH,

		/**
		 * When refreshing data.
		 */
		REFRESHING,

		/**
		 * When not refreshing.
		 */
		REFRESHED
	}

	public interface PullListener {

		/**
		 * Call this callback when the header is puling.
		 * 
		 * @param distance
		 *            distance that moved.
		 */
		public void onPulling(int distance);

		/**
		 * Call this callback when the finger is released.
		 * 
		 * @param needRefresh
		 *            listener to refresh.
		 */
		public void onRelease(boolean needRefresh);

		/**
		 * Call this callback when the header is collapsed to normal.
		 */
		public void onFinished();
	}
}
