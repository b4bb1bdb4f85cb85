/*
 * Skin attribute that replaces a list's selector with the current skin's colour or drawable for
 * resId. A colour is wrapped in a ColorDrawable because setSelector takes a Drawable. An attribute
 * of neither type leaves the list unchanged.
 */
package cn.com.britevel.oa.plug.skin.attr;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AbsListView;

import cn.com.britevel.oa.plug.skin.SkinManager;

public class ListSelectorAttr extends BaseAttr {

    @Override
    public void apply(View view) {
        // Only a list has a selector; any other view is skipped.
        if (view instanceof AbsListView) {
            AbsListView lv = (AbsListView) view;
            if (isColorType()) {
                lv.setSelector(new ColorDrawable(SkinManager.getInstance().getColor(resId)));
            } else if (isDrawableType()) {
                lv.setSelector(SkinManager.getInstance().getDrawable(resId));
            }
        }
    }
}
