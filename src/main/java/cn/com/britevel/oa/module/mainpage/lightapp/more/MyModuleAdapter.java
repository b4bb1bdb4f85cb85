/*
 * Binds a list of app entries into a grid of icon, name, badge and corner button, and carries the
 * edit-mode switch, item moves and removals. Clicks, long presses and finished delete animations
 * on a holder are passed to the OnItemTouchListener, normally the hosting activity. The entry
 * itself is taken from the item view's tag. Badge counts live in a map keyed by business type or
 * app key. Each change to the mode, the list or the map is followed by a notify call that redraws
 * the grid.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.more;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.db.databases.userdata.CrhAppBean;
import cn.com.britevel.oa.utils.Utils;
import cn.com.britevel.oa.view.BadgeView;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyModuleAdapter extends RecyclerView.Adapter<MyModuleAdapter.MyModuleHolder> implements ItemTouchHelperCallback.OnItemHelperCallback {

    private final String TAG = "MyModuleAdapter";

    /**
     * Edit mode shows the corner button and hides badges. While it is on, MoreModuleActivity does
     * not open tapped modules.
     */
    private boolean isEditMode = false;//是否可编辑模式

    /**
     * 模块上面的角标数量，如待办/未读数量
     */
    private Map<String, Integer> moduleNumMap = new HashMap<>();

    protected Context mContext;
    /**
     * This is the caller's list itself, not a copy: moves and removals here change it, and
     * getAllItem hands back the same object.
     */
    private List<CrhAppBean> list;
    protected OnItemTouchListener mListener;

    public MyModuleAdapter(Context context, List<CrhAppBean> OAModuleItemLists) {
        mContext = context;
        list = OAModuleItemLists;
        // The listener is picked up only when the context implements OnItemTouchListener.
        // Otherwise it stays null until setListener is called, and taps are ignored.
        if (context instanceof OnItemTouchListener) {
            mListener = (OnItemTouchListener) context;
        }
    }

    public void setListener(OnItemTouchListener listener) {
        this.mListener = listener;
    }

    /**
     * 更新是否可编辑模式
     *
     * @param flag
     */
    public void updateEditMode(boolean flag) {
        isEditMode = flag;
        this.notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return isEditMode;
    }

    /**
     * 添加条目
     *
     * @param item
     */
    public void addItem(CrhAppBean item) {
        // Uses equals, so an entry already present is not added twice; a new entry goes to the
        // end.
        if (!list.contains(item)) {
            list.add(item);
            this.notifyItemInserted(list.size() - 1);
        }
    }

    /**
     * 获取全部条目
     *
     * @return
     */
    public List<CrhAppBean> getAllItem() {
        return list;
    }

    public void setAllItem(List<CrhAppBean> list) {
        if (list != null) {
            this.list.clear();
            this.list.addAll(list);
            this.notifyDataSetChanged();
        }
    }

    /**
     * 清除全部条目
     */
    public void removeAllItem() {
        if (list != null && !list.isEmpty()) {
            list.clear();
            this.notifyDataSetChanged();
        }
    }

    /**
     * 删除一个
     *
     * @param pos
     */
    public void removeItem(int pos) {
        // pos must be a current index, or remove throws.
        list.remove(pos);
        this.notifyItemRemoved(pos);
    }

    @Override
    public MyModuleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(mContext).inflate(R.layout.my_module_recyclerview_item, parent, false);
        return new MyModuleHolder(mView);
    }

    @Override
    public void onBindViewHolder(final MyModuleHolder holder, int position) {
        CrhAppBean crhappmodel = list.get(position);
        holder.tv_module_name.setText(crhappmodel.getName());

        String imageUrl = crhappmodel.getLogoUrl();
        // The entry whose business type is "全部" uses a bundled icon instead of loading its logo
        // URL.
        if ("全部".equalsIgnoreCase(crhappmodel.getBusinessType())) {
            holder.iv_module_icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.all_feature));
        } else {
            Utils.L.d(TAG, "onBindViewHolder===imageUrl:" + imageUrl);
            Glide.with(mContext)
                    .load(imageUrl)
                    .placeholder(R.drawable.pic_def)//默认加载完成前用的图片
                    .error(R.drawable.pic_def)//加载失败时用的图片
                    .dontAnimate()//不使用加载动画
                    .into(holder.iv_module_icon);
        }

        Integer num = null;
        // The badge count is looked up by business type first, and by app key only when that finds
        // nothing. An empty key of either kind is skipped.
        if (!TextUtils.isEmpty(crhappmodel.getBusinessType())) {
            num = moduleNumMap.get(crhappmodel.getBusinessType());
        }

        if (num == null && !TextUtils.isEmpty(crhappmodel.getAppKey())) {
            num = moduleNumMap.get(crhappmodel.getAppKey());
        }

        // A count of 0 or below keeps the badge hidden even though its text is set. A positive
        // count shows only outside edit mode.
        if (num != null) {
            holder.badgeTv.setBadgeCount(num + "", true);
        }
        if (num == null || num <= 0) {
            holder.badgeTv.setVisibility(View.INVISIBLE);
        } else {
            holder.badgeTv.setVisibility(isEditMode ? View.INVISIBLE : View.VISIBLE);
        }

        holder.iv_module_addordel.setVisibility(isEditMode ? View.VISIBLE : View.INVISIBLE);

        // The tag is how the click handlers and onAddOrDelListener recover the entry for this row.
        holder.itemView.setTag(crhappmodel);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Remove, then reinsert: moving 0 to 2 in [A, B, C] gives [B, C], then [B, C, A].
        CrhAppBean prev = list.remove(fromPosition);
        list.add(toPosition, prev);
        this.notifyItemMoved(fromPosition, toPosition);
    }

    public void onAddOrDelListener(View itemView, int pos) {
        // The entry is read from the view's tag after the removal, and the listener gets the old
        // position. RecommenModuleAdapter overrides this method to send the item the other way.
        removeItem(pos);

        if (mListener != null) {
            mListener.onItemRemoveListener(itemView.getTag(), pos);
        }
    }

    /**
     * 模块条目的ViewHolder，处理点击、长按和删除动画
     */
    class MyModuleHolder extends RecyclerView.ViewHolder {
        private ImageView iv_module_icon;
        private TextView tv_module_name;
        protected ImageView iv_module_addordel;

        private BadgeView badgeTv;

        public MyModuleHolder(View itemView) {
            super(itemView);

            iv_module_icon = (ImageView) itemView.findViewById(R.id.iv_module_icon);
            tv_module_name = (TextView) itemView.findViewById(R.id.tv_module_name);
            iv_module_addordel = (ImageView) itemView.findViewById(R.id.iv_module_addordel);
            badgeTv = (BadgeView) itemView.findViewById(R.id.iv_module_badge);

            iv_module_addordel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDelAnim();
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // getLayoutPosition is the position as currently drawn. It can differ from
                        // the adapter position while changes are pending.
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
                    // Returning false leaves the long press unconsumed, so the item's click may
                    // still fire when the finger lifts.
                    return false;
                }
            });
        }

        private void onDelAnim() {
            Animation delAnimation = AnimationUtils.loadAnimation(mContext, R.anim.module_itemview_del);
            delAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {//动画结束时进行删除动作，移除自己，添加到另一个我的模块中去
                    // By the end of the animation the row may have been removed or rebound.
                    // NO_POSITION skips it, and the current position is used rather than one saved
                    // when the animation began.
                    int pos = getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        onAddOrDelListener(itemView, pos);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            itemView.startAnimation(delAnimation);
        }

    }

    public void setModleNumMap(Map<String, Integer> moduleNumMap) {
        // A null map becomes an empty one. Otherwise the given map is held and later written to by
        // addModleNum.
        this.moduleNumMap = (moduleNumMap == null ? new HashMap<String, Integer>() : moduleNumMap);
        this.notifyDataSetChanged();
    }

    public void addModleNum(String businessType, Integer number) {
        // The first count for a key wins: a key already in the map, for example from the to-do
        // totals, is not overwritten, and no redraw happens.
        if (!this.moduleNumMap.containsKey(businessType)) {
            this.moduleNumMap.put(businessType, number);
            this.notifyDataSetChanged();
        }
    }

}
