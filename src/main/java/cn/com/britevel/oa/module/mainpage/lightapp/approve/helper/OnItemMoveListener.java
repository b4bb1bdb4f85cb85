/*
 * Callback that reports an item being dragged from one adapter position to another.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.approve.helper;

public interface OnItemMoveListener {

    /**
     * 当一个Item被拖动到另一个上面的时候触发
     */
    void onItemMove(int fromPosition, int toPosition);
}
