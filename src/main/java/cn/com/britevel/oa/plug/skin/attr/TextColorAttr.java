/*
 * Skin attribute that sets a TextView's text color from SkinManager; other views are ignored.
 */
package cn.com.britevel.oa.plug.skin.attr;

import android.view.View;
import android.widget.TextView;

import cn.com.britevel.oa.plug.skin.SkinManager;

public class TextColorAttr extends BaseAttr {

    @Override
    public void apply(View view) {
        if(view instanceof TextView) {
            TextView tv = (TextView)view;
            if(isColorType()) {
                tv.setTextColor(SkinManager.getInstance().getColor(resId));
            } else if(isDrawableType()) {
                // A drawable-typed resource is loaded as a ColorStateList, so colors can differ by
                // state such as pressed.
                tv.setTextColor(SkinManager.getInstance().getColorStateList(resId));
            }
        }
    }
}
