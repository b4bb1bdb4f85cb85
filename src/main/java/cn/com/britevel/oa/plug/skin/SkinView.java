/*
 * Pairs one view with its skinnable attributes. apply runs each attribute against the view, and
 * destroy drops the view reference so later skin updates skip it.
 */
package cn.com.britevel.oa.plug.skin;

import android.view.View;

import cn.com.britevel.oa.plug.skin.attr.BaseAttr;

import java.util.List;

/**
 * 
 * 需要换肤的view和属性集合
 *
 */
public class SkinView {

	public View view;
	public List<BaseAttr> viewAttrs;
	
	// 一个view ，对应一个属性集合
	/**
	 * 换肤
	 */
	public void apply() {
		if(view == null || viewAttrs == null || viewAttrs.size() == 0){
			return;
		}
		
		for (BaseAttr attr : viewAttrs) {
			// 换肤了
			attr.apply(view);
		}
	}
	public void destroy() {
		view = null;
		if(viewAttrs == null || viewAttrs.size() == 0){
			viewAttrs = null;
			return;
		}
		for (BaseAttr attr : viewAttrs) {
		}
	}
}
