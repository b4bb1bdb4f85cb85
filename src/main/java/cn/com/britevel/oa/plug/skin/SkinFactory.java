/*
 * Intercepts layout inflation and builds only the views marked with the boolean skin_enable
 * attribute. For each one, it records which attributes point at resources a skin can replace. Each
 * recorded view is wrapped in a SkinView and applied at once. The list is kept so updateSkin can
 * reapply every view after the skin changes. Views can also be registered from code through
 * createSkinView, and onDestroy releases everything recorded.
 */
package cn.com.britevel.oa.plug.skin;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import cn.com.britevel.oa.plug.skin.SkinConfig.AttrName;
import cn.com.britevel.oa.plug.skin.attr.BackgroundAttr;
import cn.com.britevel.oa.plug.skin.attr.BaseAttr;
import cn.com.britevel.oa.plug.skin.attr.DividerAttr;
import cn.com.britevel.oa.plug.skin.attr.ListSelectorAttr;
import cn.com.britevel.oa.plug.skin.attr.SrcAttr;
import cn.com.britevel.oa.plug.skin.attr.TextColorAttr;

import java.util.ArrayList;
import java.util.List;

/**
 * 通过 LayoutInflater.Factory 拦截带有 skin_enable 属性的 View 的创建，
 * 收集其中可换肤的属性并应用皮肤
 */
public class SkinFactory implements LayoutInflater.Factory {

	/**
	 * Namespace in which the skin_enable flag is looked up on each inflated element.
	 */
	private static final String DEFAULT_SCHEMA_NAME = "http://schemas.android.com/apk/res-auto";
	
	private static final String DEFAULT_ATTR_NAME = "skin_enable";
	
	/**
	 * Every view registered so far, in registration order; updateSkin and onDestroy walk it.
	 */
	private List<SkinView> mSkinViews = new ArrayList<SkinView>();
	
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		
		/**
		 * 是否需要换肤
		 */
		boolean isSkinEnable = attrs
				.getAttributeBooleanValue(DEFAULT_SCHEMA_NAME, DEFAULT_ATTR_NAME, false);
		// Returning null lets the inflater build unmarked views itself, so they are never tracked
		// here.
		if(!isSkinEnable){
			return null;
		}
		View view = createView(name, context, attrs); 
		if(view != null){
			// 寻找需要换肤的属性
			parseAttrs(context, attrs, view);
		}
		return view;
	}
	
	private final View createView(String name, Context context,
			AttributeSet attrs) {
		View view = null;
		/**
		 * 系统定义的View都是不带"."的
		 * 自定义View的name都是带"."
		 * TextView的全路径：android.widget.TextView
		 * android.view.SurfaceView
		 * android.webkit.xxxView
		 */
		if(-1 == name.indexOf('.')){
			// "View", "SurfaceView", "TextureView" and "ViewStub" live in android.view. Other unqualified names are tried in
			// android.widget and then android.webkit, and the first success wins.
			if("View".equalsIgnoreCase(name) || "SurfaceView".equals(name) || "TextureView".equals(name) || "ViewStub".equals(name)){
				view = createView(name, context, attrs, "android.view.");
			}
			if(null ==  view){
				view = createView(name, context, attrs, "android.widget.");
			}
			if(null ==  view){
				view = createView(name, context, attrs, "android.webkit.");
			}
		}else{
			// A name containing a dot, such as a custom view's full class name, is passed with no
			// prefix.
			view = createView(name, context, attrs, null);
		}
		return view;
	}
	
	/**
	 * Returns null instead of throwing when the class cannot be found or built, which lets the
	 * caller try the next package prefix.
	 */
	private View createView(String name, Context context, AttributeSet attrs,
			String prefix) {
		View view = null;
		try {
			view = LayoutInflater.from(context).createView(name, prefix, attrs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * 为指定控件注册一个可换肤的属性
	 */
	public void createSkinView(View view, AttrName attrName, int resId) {
		// A zero id names no resource, so nothing is registered.
		if(resId == 0){
			return;
		}
		
		Resources temp = view.getContext().getResources();
		String resName = temp.getResourceEntryName(resId);
		String resType = temp.getResourceTypeName(resId);
		
		// Each call registers a separate SkinView holding just this one attribute, even if the
		// view was registered before.
		BaseAttr viewAttr = createAttr(attrName.toString(), resId, resName, resType);
		
		if(null != viewAttr){
			List<BaseAttr> viewAttrs = new ArrayList<BaseAttr>();
			viewAttrs.add(viewAttr);
			mSkinViews.add(createSkinView(view, viewAttrs));
		}
	}
	
	/**
	 * 解析布局属性，收集引用资源的可换肤属性
	 */
	private void parseAttrs(Context context, AttributeSet attrs, View view) {
		int attrCount = attrs.getAttributeCount();
		Resources temp = context.getResources();
		
		List<BaseAttr> viewAttrs = new ArrayList<BaseAttr>();
		for (int i = 0; i < attrCount; i++) {
			String attrName = attrs.getAttributeName(i);
			
			String attrValue = attrs.getAttributeValue(i);
			// 属性分析：background
			if(!isSupportedAttr(attrName)){
				continue;
			}
			// 变成int类型
			if(attrValue.startsWith("@")){
				
				// A resource reference arrives as "@" followed by the decimal id, so "@123" parses
				// to 123; values that do not start with "@", such as literal colors, are ignored.
				int resId = Integer.parseInt(attrValue.substring(1));
				// Zero is skipped because it names no resource.
				if(resId == 0){
					continue;
				}
				String resName = temp.getResourceEntryName(resId);
				String resType = temp.getResourceTypeName(resId);
				
				BaseAttr viewAttr = createAttr(attrName, resId, resName, resType);
				if(null != viewAttr){
					viewAttrs.add(viewAttr);
				}
			}
		}
		// Only views with at least one supported resource-backed attribute are tracked.
		if(viewAttrs.size() > 0){
			mSkinViews.add(createSkinView(view, viewAttrs));
		}
	}

	/**
	 * Maps a layout attribute name, ignoring case, to its BaseAttr subclass and fills in the
	 * resource id, entry name and type; an unknown name gives null.
	 */
	private BaseAttr createAttr(String attrName, int resId, String resName,
			String resType) {
		BaseAttr viewAttr = null;
		if(attrName.equalsIgnoreCase(AttrName.background.toString())){
			viewAttr = new BackgroundAttr();
		}else if(attrName.equalsIgnoreCase(AttrName.textColor.toString())){
			viewAttr = new TextColorAttr();
		}else if(attrName.equalsIgnoreCase(AttrName.divider.toString())){
			viewAttr = new DividerAttr();
		}else if(attrName.equalsIgnoreCase(AttrName.listSelector.toString())){
			viewAttr = new ListSelectorAttr();
		}else if(attrName.equalsIgnoreCase(AttrName.src.toString())){
			viewAttr = new SrcAttr();
		}
		
		if(viewAttr != null){
			viewAttr.attrName = attrName;
			viewAttr.resId = resId;
			viewAttr.resName = resName;
			viewAttr.resType = resType;
		}
		return viewAttr;
	}

	/**
	 * Applies the attributes right away, so the current skin shows as soon as the view is
	 * registered.
	 */
	private SkinView createSkinView(View view, List<BaseAttr> viewAttrs) {
		SkinView skinView = new SkinView();
		skinView.view = view;
		skinView.viewAttrs = viewAttrs;
		skinView.apply();
		return skinView;
	}

	/**
	 * Must accept the same names that createAttr handles; otherwise a name passing this check
	 * would be dropped there.
	 */
	private boolean isSupportedAttr(String attrName) {
		return attrName.equalsIgnoreCase(AttrName.background.toString()) ||
				attrName.equalsIgnoreCase(AttrName.textColor.toString()) || 
				attrName.equalsIgnoreCase(AttrName.divider.toString())||
				attrName.equalsIgnoreCase(AttrName.listSelector.toString()) || 
				attrName.equalsIgnoreCase(AttrName.src.toString());
	}

	/**
	 * 换肤
	 */
	public void updateSkin() {
		if(mSkinViews == null || mSkinViews.size() == 0){
			return;
		}
		
		// Views whose reference was cleared by SkinView.destroy are skipped.
		for (SkinView skinView : mSkinViews) {
			if(skinView.view == null){
				continue;
			}
			// 换肤
			skinView.apply();
		}
	}

	/**
	 * 生命周期封装 - Lifecycle Encapsulation
	 */
	public void onDestroy() {
		if(mSkinViews == null || mSkinViews.size() == 0){
			return;
		}
		for (SkinView skinView : mSkinViews) {
			skinView.destroy();
		}
		// The list is set to null afterwards, so updateSkin returns early and registering views
		// again needs a new factory.
		mSkinViews.clear();
		mSkinViews = null;
	}

}
