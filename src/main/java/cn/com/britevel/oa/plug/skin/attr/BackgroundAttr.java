/*
 * Skin attribute that repaints a view's background from SkinManager, as a solid color or a
 * drawable depending on resType; other types change nothing.
 */
package cn.com.britevel.oa.plug.skin.attr;

import android.view.View;

import cn.com.britevel.oa.plug.skin.SkinManager;

public class BackgroundAttr extends BaseAttr {

    @Override
    public void apply(View view) {
        if(isColorType()) {
            view.setBackgroundColor(SkinManager.getInstance().getColor(resId));
        } else if(isDrawableType()) {
            view.setBackgroundDrawable(SkinManager.getInstance().getDrawable(resId));
        }
    }
}
