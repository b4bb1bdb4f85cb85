/*
 * Backs a month calendar grid for meal booking, where each CanteenBean.Dates entry becomes one
 * cell showing its day number and a booking-state image. The list passed in, or given to
 * updateAllData, is held by reference. onItemClick changes bookState on those same objects, so
 * getAllData returns the list with the user's edits. Each change ends in notifyDataSetChanged, so
 * the grid redraws every cell from the entry fields in getView.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.canteen.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.module.mainpage.lightapp.canteen.model.CanteenBean;

import java.util.List;

public class CanteenGridviewAdapter extends BaseAdapter {
    /**
     * May be null, in which case getCount reports 0 cells.
     */
    private List<CanteenBean.Dates> mDatas;
    private Context mContext;

    public CanteenGridviewAdapter(Context context, List<CanteenBean.Dates> mDates) {
        mContext = context;
        mDatas = mDates;
    }

    /**
     * 更新所有数据
     */
    public void updateAllData(List<CanteenBean.Dates> list) {
        mDatas = list;
        notifyDataSetChanged();
    }

    /**
     * 获得所有数据
     */
    public List<CanteenBean.Dates> getAllData() {
        return mDatas;
    }

    /**
     * 用餐预定点击修改状态
     */
    public void onItemClick(int pos) {
        // pos is used as an index into mDatas, so it must lie in 0..size-1.
        CanteenBean.Dates date = mDatas.get(pos);
        if ("Y".equalsIgnoreCase(date.isOverDue) || "0".equalsIgnoreCase(date.whichOpt)) {  //已过期或者不开放操作
        } else {
            // Only "1" and "2" swap. For example, a not-overdue "1" becomes "2" and the cell
            // redraws with canteen_cancel_next. Any other state, such as "0", is left as it is,
            // but the grid still refreshes.
            if ("1".equalsIgnoreCase(date.bookState)) {
                date.bookState = "2";
            } else if ("2".equalsIgnoreCase(date.bookState)) {
                date.bookState = "1";
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return null == mDatas ? 0 : mDatas.size();
    }

    @Override
    public CanteenBean.Dates getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than entry identity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridViewHolder holder = new GridViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.canteen_day_item, parent, false);
            holder.tv = (TextView) convertView.findViewById(R.id.canteen_daynumber);
            holder.img = (ImageView) convertView.findViewById(R.id.canteen_bookimg);
            convertView.setTag(holder);
        } else {
            // A reused cell carries the holder stored at inflation, so its findViewById lookups
            // are skipped.
            holder = (GridViewHolder) convertView.getTag();
        }

        CanteenBean.Dates dates = mDatas.get(position);

        // Cells outside the shown month are made INVISIBLE rather than GONE, so they keep their
        // slot and later cells do not shift in the grid.
        if ("Y".equalsIgnoreCase(dates.isSelectedMonth)) {
            holder.tv.setVisibility(View.VISIBLE);
            holder.img.setVisibility(View.VISIBLE);

            holder.tv.setText(dates.dateNo);
            // These "Y" checks ignore case, and any other value, including null, counts as no.
            if ("Y".equalsIgnoreCase(dates.isWorkDay)) {
                holder.tv.setTextColor(mContext.getResources().getColor(R.color.font_gray_dark));
            } else {
                holder.tv.setTextColor(mContext.getResources().getColor(R.color.font_gray_light_3));
            }

            // Both branches set the background because a recycled cell may still carry the today
            // marker from another position.
            if ("Y".equalsIgnoreCase(dates.isToday)) {
                holder.tv.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.canteen_today));
            } else {
                holder.tv.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.transparent));
            }

            //设置是否预定图片
            holder.img.setImageDrawable(mContext.getResources().getDrawable(R.color.transparent));
            // Past days use the _pre images and later days use the _next images for the same
            // booking state.
            if ("Y".equalsIgnoreCase(dates.isOverDue)) {//已过期
                if ("0".equalsIgnoreCase(dates.bookState)) {
                    holder.img.setImageDrawable(mContext.getResources().getDrawable(R.color.transparent));
                } else if ("1".equalsIgnoreCase(dates.bookState)) {
                    holder.img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.canteen_order_pre));
                } else if ("2".equalsIgnoreCase(dates.bookState)) {
                    holder.img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.canteen_cancal_pre));
                }
            } else {//未过期
                if ("0".equalsIgnoreCase(dates.bookState)) {
                    holder.img.setImageDrawable(mContext.getResources().getDrawable(R.color.transparent));
                } else if ("1".equalsIgnoreCase(dates.bookState)) {
                    holder.img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.canteen_order_next));
                } else if ("2".equalsIgnoreCase(dates.bookState)) {
                    holder.img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.canteen_cancel_next));
                }
            }
        } else {
            holder.tv.setVisibility(View.INVISIBLE);
            holder.img.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    private class GridViewHolder {
        TextView tv;
        ImageView img;
    }
}
