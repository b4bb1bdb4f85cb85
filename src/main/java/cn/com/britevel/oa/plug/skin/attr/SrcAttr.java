/*
 * Skin attribute that sets an ImageView's image from the current skin's value for resId. A colour
 * becomes a ColorDrawable that fills the view. An attribute of neither type, or a view that is not
 * an ImageView, is left unchanged.
 */
package cn.com.britevel.oa.plug.skin.attr;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import cn.com.britevel.oa.plug.skin.SkinManager;

public class SrcAttr extends BaseAttr {

    @Override
    public void apply(View view) {
        // Only an ImageView has a src; colours and drawables both become its image.
        if (view instanceof ImageView) {
            ImageView iv = (ImageView) view;
            if (isColorType()) {
                iv.setImageDrawable(new ColorDrawable(SkinManager.getInstance().getColor(resId)));
            } else if (isDrawableType()) {
                iv.setImageDrawable(SkinManager.getInstance().getDrawable(resId));
            }
        }
    }
}
