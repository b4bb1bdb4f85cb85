/*
 * Edit-mode RecyclerView adapter over CategoryBean that shows only each category's name. In edit
 * mode each row shows a badge; tapping it animates the row, removes the item and reports a removal
 * to the listener. The adapter changes the caller's list in place through setAllItem, addItem,
 * removeItem, removeAllItem and drag moves, and getAllItem returns that same list. Each bound bean
 * is kept as the row's tag, so taps and long presses report the bean and its current position.
 * OtherCategoryAdapter extends this class and changes the badge, move and removal behavior.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.consult.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.module.mainpage.lightapp.consult.bean.CategoryBean;
import cn.com.britevel.oa.module.mainpage.lightapp.more.ItemTouchHelperCallback;
import cn.com.britevel.oa.module.mainpage.lightapp.more.OnItemTouchListener;

import java.util.List;

public class MyCategoryAdapter extends RecyclerView.Adapter<MyCategoryAdapter.MyCategoryHolder> implements
        ItemTouchHelperCallback.OnItemHelperCallback {
    /**
     * Shared with the caller and must not be null for the add, set, remove and move methods.
     */
    private List<CategoryBean> list;
    protected Context mContext;
    private boolean isEditMode = false;

    /**
     * Set from the context if it implements OnItemTouchListener, or later through setListener. It
     * is null-checked before every callback.
     */
    protected OnItemTouchListener mListener;

    public MyCategoryAdapter(Context context, List<CategoryBean> OAModuleItemLists) {
        this.mContext = context;
        this.list = OAModuleItemLists;
        if (context instanceof OnItemTouchListener) {
            mListener = (OnItemTouchListener) context;
        }
    }

    public void setListener(OnItemTouchListener listener) {
        this.mListener = listener;
    }

    public void updateEditMode(boolean flag) {
        this.isEditMode = flag;
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return isEditMode;
    }

    /**
     * Skips an item equal to one already present, so no duplicate is added; new items go at the
     * end.
     */
    public void addItem(CategoryBean item) {
        if (!list.contains(item)) {
            list.add(item);
            notifyItemInserted(list.size() - 1);
        }
    }

    public List<CategoryBean> getAllItem() {
        return list;
    }

    /**
     * Copies into the held list in place instead of swapping the reference, so the caller's list
     * changes too; null is ignored.
     */
    public void setAllItem(List<CategoryBean> list) {
        if (list != null) {
            this.list.clear();
            this.list.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void removeAllItem() {
        if (list != null && !list.isEmpty()) {
            list.clear();
            notifyDataSetChanged();
        }
    }

    public void removeItem(int pos) {
        list.remove(pos);
        notifyItemRemoved(pos);
    }

    @Override
    public MyCategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // OtherCategoryAdapter inflates this same layout but returns its own holder.
        View mView = LayoutInflater.from(mContext).inflate(R.layout.my_category_recyclerview_item, parent, false);
        return new MyCategoryHolder(mView);
    }

    @Override
    public void onBindViewHolder(MyCategoryHolder holder, int position) {
        CategoryBean item = list.get(position);
        holder.tv_name.setText(item.getName());
        // INVISIBLE rather than GONE keeps row sizes steady when edit mode toggles.
        holder.iv_addordel.setVisibility(isEditMode ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setTag(item);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Moving 2 to 0 in [A, B, C] removes C and inserts it at 0, giving [C, A, B], which
        // matches notifyItemMoved.
        CategoryBean prev = list.remove(fromPosition);
        list.add(toPosition, prev);
        notifyItemMoved(fromPosition, toPosition);
    }

    class MyCategoryHolder extends RecyclerView.ViewHolder {
        private TextView tv_name;
        protected ImageView iv_addordel;

        public MyCategoryHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.category_name);
            iv_addordel = (ImageView) itemView.findViewById(R.id.category_add_del);
            iv_addordel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onDel();
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // The position is read at click time, so it is the row's current laid-out
                        // place.
                        mListener.onItemClick(itemView.getTag(), getLayoutPosition());
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mListener != null) {
                        mListener.onItemLongClick(itemView.getTag(), getLayoutPosition());
                    }
                    // Returns false, so the long press is not marked as handled.
                    return false;
                }
            });
        }

        private void onDel() {
            Animation animation = AnimationUtils.loadAnimation(mContext,
                    R.anim.module_itemview_del);
            itemView.startAnimation(animation);
            // Each delete has its own animation and listener. Although the listener is set
            // after the start, it is in place when the animation ends.
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Read at the end of the animation, so the removal uses the row's position at
                    // that moment.
                    int pos = getLayoutPosition();
                    onAddOrDelListener(itemView, pos);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Removes the item, then reports the bean from the row's tag and its former position.
     * OtherCategoryAdapter overrides this to report an add instead.
     */
    public void onAddOrDelListener(View itemView, int pos) {
        removeItem(pos);
        if (mListener != null) {
            mListener.onItemRemoveListener(itemView.getTag(), pos);

        }
    }
}
