/*
 * Variant of MyCategoryAdapter in which rows show an add badge, drag moves do nothing, and after
 * the badge animation the item is removed from this list and reported to the listener as an add
 * through onItemAddListener.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.consult.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.module.mainpage.lightapp.consult.bean.CategoryBean;

import java.util.List;

public class OtherCategoryAdapter extends MyCategoryAdapter {
    public OtherCategoryAdapter(Context context, List<CategoryBean> OAModuleItemLists) {
        super(context, OAModuleItemLists);
    }

    @Override
    public OtherCagegoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(mContext).inflate(R.layout.my_category_recyclerview_item, parent, false);
        return new OtherCagegoryHolder(mView);
    }

    class OtherCagegoryHolder extends MyCategoryHolder {

        public OtherCagegoryHolder(View itemView) {
            super(itemView);
            // Runs after the base holder has set the click handlers, so the badge keeps the
            // animate-then-remove behavior and only its image changes.
            iv_addordel.setImageResource(R.drawable.my_module_add);
        }

    }

    /**
     * Drag moves leave both the list and the view unchanged.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {

    }

    @Override
    public void onAddOrDelListener(View itemView, int pos) {
        removeItem(pos);
        if (mListener != null) {
            mListener.onItemAddListener(itemView.getTag(), pos);

        }
    }
}
