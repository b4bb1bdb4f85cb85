/*
 * Receives a tap on a list item as the item's model and its position.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.more;

public interface BaseItemTouchListener<T> {

    public void onItemClick(T modelClass, int pos);
}
