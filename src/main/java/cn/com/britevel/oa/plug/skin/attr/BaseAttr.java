/*
 * Base for skin attributes, holding the attribute and resource identity that subclasses use in
 * apply.
 */
package cn.com.britevel.oa.plug.skin.attr;

import android.view.View;

public abstract class BaseAttr {
    public String attrName;
    public String resName;
    public String resType;
    public int resId;

    /**
     * The comparison ignores case and is null-safe, so a null or unknown resType fails both checks
     * and apply does nothing.
     */
    boolean isDrawableType() {
        return ("drawable".equalsIgnoreCase(resType));
    }

    boolean isColorType() {
        return ("color".equalsIgnoreCase(resType));
    }

    /**
     * 作用于view background 前景色，文本色
     */
    public abstract void apply(View  view);
}
