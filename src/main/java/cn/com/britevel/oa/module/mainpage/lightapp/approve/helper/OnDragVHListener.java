/*
 * Lets a view holder react when its item is picked up for dragging and again when it is released.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.approve.helper;

public interface OnDragVHListener {
    /**
     * Item被选中时触发
     */
    void onItemSelected();
    /**
     * Item在拖拽结束/滑动结束 时触发
     */
    void onItemFinish();
}
