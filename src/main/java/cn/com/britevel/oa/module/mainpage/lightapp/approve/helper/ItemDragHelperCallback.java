/*
 * ItemTouchHelper callback for drag-only reordering that finds its collaborators by type. It uses
 * the RecyclerView's adapter if the adapter implements OnItemMoveListener, and the dragged
 * ViewHolder if it implements OnDragVHListener. Long-press drag and swipe are both turned off, so
 * a drag starts only when code calls startDrag on the helper.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.approve.helper;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * 拖拽排序：移动交给实现了 OnItemMoveListener 的适配器，选中/结束交给实现了 OnDragVHListener 的 ViewHolder
 */
public class ItemDragHelperCallback extends ItemTouchHelper.Callback {

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags;
        // Grids allow drags in four directions, for example moving a cell to the next column;
        // lists allow only vertical drags. Swipe flags are always 0.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        }
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Returns true even when the adapter is not a listener, so the helper treats the move as
        // done although no data moved.
        if (recyclerView.getAdapter() instanceof OnItemMoveListener) {
            ((OnItemMoveListener) recyclerView.getAdapter()).onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        }
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Fires for any non-idle state, which here can only be a drag because swipe is disabled.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof OnDragVHListener) {
            ((OnDragVHListener) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // clearView runs when the interaction ends, pairing with the onItemSelected call made when
        // it started.
        if (viewHolder instanceof OnDragVHListener) {
            ((OnDragVHListener) viewHolder).onItemFinish();
        }
        super.clearView(recyclerView, viewHolder);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }
}
