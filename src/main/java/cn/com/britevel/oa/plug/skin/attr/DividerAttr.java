/*
 * Skin attribute that sets a ListView's divider from SkinManager; any other view is left alone.
 */
package cn.com.britevel.oa.plug.skin.attr;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import cn.com.britevel.oa.plug.skin.SkinManager;

public class DividerAttr extends BaseAttr {

    @Override
    public void apply(View view) {
        if(view instanceof ListView) {
            ListView tv = (ListView)view;
            if(isColorType()) {
                ColorDrawable colorDrawable = new ColorDrawable(SkinManager.getInstance().getColor(resId));
                tv.setDivider(colorDrawable);
                // setDivider takes the height from the drawable, and a ColorDrawable has no
                // intrinsic height, so a 1-pixel height is set after it.
                tv.setDividerHeight(1);
            } else if(isDrawableType()) {
                tv.setDivider(SkinManager.getInstance().getDrawable(resId));
            }
        }
    }
}
