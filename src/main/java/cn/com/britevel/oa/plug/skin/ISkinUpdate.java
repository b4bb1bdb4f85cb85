/*
 * Contract for objects that reapply skin resources when told and that register individual views
 * for skinning.
 */
package cn.com.britevel.oa.plug.skin;

import android.view.View;

/**
 * 
 * 更换皮肤接口 - Changing skin interface
 *
 */
public interface ISkinUpdate {

	/**
	 * 更换皮肤的接口
	 */
	public void updateSkin();

	public void createSkinView(View view, SkinConfig.AttrName attrname, int skinResId);
}
