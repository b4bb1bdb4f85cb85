/*
 * Extends the tap callback with remove, add and long-press events, each given the item and its
 * position.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.more;

public interface OnItemTouchListener<T> extends BaseItemTouchListener<T> {

    public void onItemRemoveListener(T modelClass, int pos);

    public void onItemAddListener(T modelClass, int pos);

    public void onItemLongClick(T modelClass, int pos);

}
