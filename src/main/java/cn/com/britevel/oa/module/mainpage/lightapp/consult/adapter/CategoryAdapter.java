/*
 * RecyclerView adapter for CrhAppBean modules with an edit mode: in edit mode each row shows a
 * delete badge, and tapping it plays a removal animation, drops the item and tells the listener.
 * The adapter works on the list it was given, not a copy: setAllItem, addItem, removeItem,
 * removeAllItem and drag moves all change that list, and getAllItem returns it. Each row stores
 * its bound bean as the view tag, and taps and long presses report that bean with the row's
 * current position. As an ItemTouchHelperCallback.OnItemHelperCallback it receives drag moves and
 * reorders the list to match.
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
import cn.com.britevel.oa.db.databases.userdata.CrhAppBean;
import cn.com.britevel.oa.module.mainpage.lightapp.more.ItemTouchHelperCallback;
import cn.com.britevel.oa.module.mainpage.lightapp.more.OnItemTouchListener;
import cn.com.britevel.oa.utils.ImageLoaderPartner;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.MyModuleHolder> implements
        ItemTouchHelperCallback.OnItemHelperCallback {

    /**
     * Backing list shared with the caller; it must not be null for the add, set, remove and move
     * methods.
     */
    private List<CrhAppBean> list;

    protected Context mContext;
    private boolean isEditMode = false;

    /**
     * Taken from the context if it implements OnItemTouchListener, and setListener can replace it.
     * Every callback checks it for null before use.
     */
    protected OnItemTouchListener mListener;

    public CategoryAdapter(Context context, List<CrhAppBean> OAModuleItemLists) {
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
     * Skips an item already present by equals, so this method never adds a duplicate; new items go
     * at the end.
     */
    public void addItem(CrhAppBean item) {
        if (!list.contains(item)) {
            list.add(item);
            notifyItemInserted(list.size() - 1);
        }
    }

    public List<CrhAppBean> getAllItem() {
        return list;
    }

    /**
     * Clears and refills the held list in place, so others holding the same list see the change. A
     * null argument changes nothing.
     */
    public void setAllItem(List<CrhAppBean> list) {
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
    public MyModuleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(mContext).inflate(R.layout.my_module_recyclerview_item, parent, false);
        return new MyModuleHolder(mView);
    }

    @Override
    public void onBindViewHolder(MyModuleHolder holder, int position) {
        CrhAppBean crhappmodel = list.get(position);
        holder.tv_module_name.setText(crhappmodel.getName());
        String imageName = crhappmodel.getLogoUrl();
        // A '全部' business type gets a bundled drawable instead of the logo from the bean.
        if ("全部".equalsIgnoreCase(crhappmodel.getBusinessType())) {
            holder.iv_module_icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.all_feature));
        } else {
            ImageLoader.getInstance().displayImage(imageName, holder.iv_module_icon, ImageLoaderPartner.getOptions());
        }
        // INVISIBLE keeps the badge's space, so a row keeps its size when edit mode toggles.
        holder.iv_module_addordel.setVisibility(isEditMode ? View.VISIBLE : View.INVISIBLE);
        // The tag lets the click handlers report the bean without looking up the list.
        holder.itemView.setTag(crhappmodel);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Removing and then inserting gives the moved item the target index. Moving 0 to 2 in [A,
        // B, C] gives [B, C] and then [B, C, A], which matches what notifyItemMoved tells the
        // view.
        CrhAppBean prev = list.remove(fromPosition);
        list.add(toPosition, prev);
        notifyItemMoved(fromPosition, toPosition);
    }

    class MyModuleHolder extends RecyclerView.ViewHolder {
        private ImageView iv_module_icon;
        private TextView tv_module_name;
        protected ImageView iv_module_addordel;

        public MyModuleHolder(View itemView) {
            super(itemView);
            iv_module_icon = (ImageView) itemView.findViewById(R.id.iv_module_icon);
            tv_module_name = (TextView) itemView.findViewById(R.id.tv_module_name);
            iv_module_addordel = (ImageView) itemView.findViewById(R.id.iv_module_addordel);
            iv_module_addordel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onDel();
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // getLayoutPosition is read at click time, so it reflects moves and
                        // removals already laid out.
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
            Animation rowAnimation = AnimationUtils.loadAnimation(mContext,
                    R.anim.module_itemview_del);
            itemView.startAnimation(rowAnimation);
            // Setting the listener after startAnimation still works, because the animation begins
            // on a later frame. Each delete uses its own instance, so earlier listeners stay.
            rowAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The position is read when the animation ends, not when the badge was tapped,
                    // so it matches the row's place after any moves during the animation.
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
     * Removes the item first, then reports the bean still held in the row's tag together with the
     * position it was removed from.
     */
    public void onAddOrDelListener(View itemView, int pos) {
        removeItem(pos);
        if (mListener != null) {
            mListener.onItemRemoveListener(itemView.getTag(), pos);

        }
    }
}
