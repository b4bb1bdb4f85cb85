/*
 * Drag-only ItemTouchHelper callback for a grid of modules. A long press starts a drag in any
 * direction. Each step reports the from and to adapter positions to the OnItemHelperCallback given
 * at construction.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.more;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * 模块宫格长按拖动排序，移动交给适配器处理
 */
public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private OnItemHelperCallback mCallback;

    public ItemTouchHelperCallback(OnItemHelperCallback callback) {
        mCallback = callback;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // The callback must be non-null; returning true tells the helper the swap happened, so the
        // listener has to move the data and notify the adapter.
        mCallback.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    public interface OnItemHelperCallback {
        void onItemMove(int fromPosition, int toPosition);
    }
}
