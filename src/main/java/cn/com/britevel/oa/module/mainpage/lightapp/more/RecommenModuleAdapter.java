/*
 * Grid adapter for the apps that can be added. It reuses MyModuleAdapter's binding and badges, but
 * its corner button adds items instead of removing them.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.more;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.db.databases.userdata.CrhAppBean;

import java.util.List;

public class RecommenModuleAdapter extends MyModuleAdapter {


    public RecommenModuleAdapter(Context context, List<CrhAppBean> OAModuleItemLists) {
        super(context, OAModuleItemLists);
    }

    @Override
    public RecommenModuleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(mContext).inflate(R.layout.my_module_recyclerview_item, parent, false);
        return new RecommenModuleHolder(mView);
    }

    /**
     * Left empty, so items in this grid keep their order even if a move is reported.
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

    /**
     * 可添加应用的ViewHolder，使用添加图标
     */
    class RecommenModuleHolder extends MyModuleAdapter.MyModuleHolder {

        public RecommenModuleHolder(View itemView) {
            super(itemView);
            iv_module_addordel.setImageResource(R.drawable.my_module_add);
        }
    }

}
