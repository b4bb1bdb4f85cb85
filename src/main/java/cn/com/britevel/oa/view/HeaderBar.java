/*
 * Controller for a title bar found by the id header_layout, either in the activity's content or
 * inside a given view. It looks up the background, title, back button and a container for extra
 * buttons, then fills that container from resource ids, creating a text or image view for each id.
 * Clicks go to three optional listeners: back finishes the activity when no listener is set, title
 * does nothing without one, and extra buttons report the clicked view, whose id is the resource id
 * it was built from. If the activity implements ISkinUpdate, addSkinView registers the bar's views
 * for reskinning.
 */
package cn.com.britevel.oa.view;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.plug.skin.ISkinUpdate;
import cn.com.britevel.oa.plug.skin.SkinConfig;
import cn.com.britevel.oa.utils.Utils;

public class HeaderBar implements View.OnClickListener {

	private Activity activity;
	
	private View barView, bgView;
	
	private TextView titleView;
	
	private LinearLayout otherLayout;
	
	private ImageView backView;
	
	/**
	 * Set only when the activity implements ISkinUpdate; otherwise addSkinView does nothing.
	 */
	private ISkinUpdate skinUpdate;
	
	public HeaderBar(Activity activity) {
		// Without a given view the bar is looked up in the activity, which must already have its
		// content set.
		this(activity, null, null, null);
	}
	
	public HeaderBar(final Activity activity, final String title) {
		this(activity, null, title, null);
	}
	
	public HeaderBar(final Activity activity, final String title, final int ...otherBtns) {
		this(activity, null, title, otherBtns);
	}
	
	public HeaderBar(final Activity activity, final View barView, final String title, final int ...otherBtns) {
		this.activity = activity;
		// When a view is passed, only that view's subtree is searched for the bar.
		if (barView != null) {
			this.barView = barView.findViewById(R.id.header_layout);
		} else {
			this.barView = activity.findViewById(R.id.header_layout);
		}
		
		if (activity instanceof ISkinUpdate) {
			this.skinUpdate = (ISkinUpdate) activity;
		}
		
		// The bar must be found before initView, and the child views before the listeners, title
		// and buttons are set; a missing bar or child causes a NullPointerException.
		initView();
		
		initListener();
		
		setTitle(title);
		
		setOther(otherBtns);
	}
	
	private void initView() {
		bgView = barView.findViewById(R.id.header_bg_view);
		titleView = (TextView) barView.findViewById(R.id.header_title_view);
		otherLayout = (LinearLayout) barView.findViewById(R.id.header_other_view);
		backView = (ImageView) barView.findViewById(R.id.header_back_view);
	}
	
	private void initListener() {
		backView.setOnClickListener(this);
		titleView.setOnClickListener(this);
	}
	
	public void setTitle(int title) {
		// Resolves a string resource id to its text.
		titleView.setText(activity.getResources().getString(title));
	}
	
	public void setTitle(String title) {
		titleView.setText(title);
	}
	
	public void setTitleRightIcon(int id) {
		Utils.UIUtils.setTextViewDrawables(activity, titleView, id, 3);
	}
	
	public void setBack(int resId) {
	    // The back view's id becomes the image resource id, which addSkinView later uses as the
	    // image to reskin; onClick compares views by reference, so clicks still reach the back
	    // handler.
	    backView.setId(resId);
		// Zero or a negative id clears the image and hides the button.
		if (resId <= 0) {
		    backView.setImageDrawable(null);
			backView.setVisibility(View.GONE);
		} else {
		    backView.setImageResource(resId);
			backView.setVisibility(View.VISIBLE);
		}
	}
	
	public void setOther(final int ...otherBtns) {
		// Earlier extra buttons are removed on each call, so passing nothing only clears the
		// container.
		otherLayout.removeAllViews();
		
		if (otherBtns == null || otherBtns.length <= 0) {
			return ;
		}
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		int itemPadding = activity.getResources().getDimensionPixelSize(R.dimen.x25);
		
		for (int i = 0; i < otherBtns.length; i++) {
			int value = otherBtns[i];
			// Ids that are zero or negative are skipped.
			if (value > 0) {
				// The resource type decides the widget: "string" gives a text view, "drawable" an
				// image view, and any other type is ignored. For example, passing a string id and
				// then a drawable id adds a text button and then an icon button, in argument
				// order.
				String type = activity.getResources().getResourceTypeName(value);
				if (type.equalsIgnoreCase("string")) {
					TextView textView = new TextView(activity);
					// Using the resource id as the view id lets getOtherViewById and
					// setOtherTextColor find the button, and lets the listener tell which button
					// was clicked.
					textView.setId(value);
					textView.setText(value);
					textView.setGravity(Gravity.CENTER);
					textView.setTextColor(activity.getResources().getColor(R.color.header_title));
					textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
					textView.setPadding(itemPadding, 0, itemPadding, 0);
					textView.setOnClickListener(new OtherListener());
					otherLayout.addView(textView, params);
				} else if (type.equalsIgnoreCase("drawable")) {
					ImageView imageView = new ImageView(activity);
					imageView.setId(value);
					imageView.setImageResource(value);
					imageView.setPadding(itemPadding, 0, itemPadding, 0);
					imageView.setOnClickListener(new OtherListener());
					otherLayout.addView(imageView, params);
				}
			}
		}
	}
	
	public void setOtherTextColor(final int id, final int color) {
		View view = getOtherViewById(id);
		// Only text buttons are recolored; color is a color resource id, not a color value.
		if (view instanceof TextView) {
			((TextView)view).setTextColor(activity.getResources().getColor(color));
		}
	}
	
	public void setAlpha(float alpha) {
		// Changes the alpha of the background view only.
		bgView.setAlpha(alpha);
	}

	@Override
	public final void onClick(View v) {
		if (v == this.backView) {
			// A back listener replaces the default finish call.
			if (headerBackListener != null) {
				headerBackListener.onHeaderBackButton(v);
			} else {
				activity.finish();
			}
		} else if (v == this.titleView) {
			if (headerTitleListener != null) {
				headerTitleListener.onHeaderTitleButton(v);
			}
		}
	}

	public TextView getTitleView() {
		return titleView;
	}

	public View getBarView() {
		return barView;
	}
	
	public View getOtherViewById(final int id) {
		int count = otherLayout.getChildCount();
		View destView = null;
		View curView = null;
		for (int i = 0; i < count; i++) {
			curView = otherLayout.getChildAt(i);
			// Returns the first child whose id matches, or null.
			if (id == curView.getId()) {
				destView = curView;
				break;
			}
		}
		return destView;
	}
	
	public void addSkinView() {
		if (skinUpdate != null) {
		    skinUpdate.createSkinView(this.bgView, SkinConfig.AttrName.background, R.drawable.header_bg);
		    // Uses the back view's id, which setBack sets to its image resource, as the resource
		    // to reskin.
		    skinUpdate.createSkinView(this.backView, SkinConfig.AttrName.src, this.backView.getId());
		    for (int i = 0; i < otherLayout.getChildCount(); i++) {
				View curView = otherLayout.getChildAt(i);
				// Only image buttons are registered, each with its id as the image resource.
				if (curView instanceof ImageView) {
					skinUpdate.createSkinView(curView, SkinConfig.AttrName.src, curView.getId());
				}
		    }
		}
	}
	
	class OtherListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The listener field is read at click time, so the listener may be registered after
			// setOther.
			if (headerOtherListener != null) {
				headerOtherListener.onHeaderOtherButton(v);
			}
		}
		
	}
	
	public static interface HeaderOtherListener {
		public void onHeaderOtherButton(View v);
	}
	
	public static interface HeaderBackListener {
		public void onHeaderBackButton(View v);
	}
	
	public static interface HeaderTitleListener {
		public void onHeaderTitleButton(View v);
	}
	
	/**
	 * Each add method replaces the previous listener; only one of each kind is held.
	 */
	private HeaderOtherListener headerOtherListener;
	
	private HeaderBackListener headerBackListener;
	
	private HeaderTitleListener headerTitleListener;

	public void addHeaderOtherListener(HeaderOtherListener headerOtherListener) {
		this.headerOtherListener = headerOtherListener;
	}

	public void addHeaderBackListener(HeaderBackListener headerBackListener) {
		this.headerBackListener = headerBackListener;
	}

	public void addHeaderTitleListener(HeaderTitleListener headerTitleListener) {
		this.headerTitleListener = headerTitleListener;
	}
}
