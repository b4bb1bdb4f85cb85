/*
 * Callbacks a drag grid needs: reorder data and hide a cell.
 */
package cn.com.britevel.oa.old_process.adapter;

public interface DragGridBaseAdapter {
	/** 重新排列数据  */
	void reorderItems(int oldPosition, int newPosition);

	/** 设置某个item隐藏  */
	void setHideItem(int hidePosition);
}
