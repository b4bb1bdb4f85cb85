/*
 * Backs a RecyclerView of location choices. The list mixes real LocateItemBean entries with two
 * marker objects owned by the adapter: a hide-location entry that setDataList always puts first,
 * and a progress entry that showLoading appends and hideLoading removes. getItemViewType tells
 * them apart by object identity to pick one of three layouts. Item clicks go to an optional
 * listener, which receives the position stored in each row's tag.
 */
package com.lannonix.unicorn.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannonix.unicorn.bean.LocateItemBean;
import com.lannonix.unicorn.uicomponent.R;

import java.util.ArrayList;

public class LocateListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    Context mContext;

    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    private ArrayList<LocateItemBean> mDataList = new ArrayList<>();
    /**
     * These markers are matched by reference in getItemViewType; their field values play no part
     * in that check.
     */
    private LocateItemBean hideLocation = new LocateItemBean();
    private LocateItemBean progress = new LocateItemBean();

    private final static int VIEW_TYPE_ITEM = 1;
    private final static int VIEW_TYPE_PROGRESS = 2;
    private final static int VIEW_TYPE_HIDE_LOCATION = 3;

    private boolean isLoading = false;

    public LocateListAdapter(Context context) {
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Item and hide-location rows share ItemViewHolder and use this adapter as their click
        // listener. The progress row gets no click listener, so onClick never reads a tag from it.
        RecyclerView.ViewHolder holder = null;
        if (viewType == VIEW_TYPE_ITEM) {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.view_location_list_item, parent, false);
            itemView.setOnClickListener(this);
            holder = new ItemViewHolder(itemView);
        } else if (viewType == VIEW_TYPE_HIDE_LOCATION) {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.view_location_list_item_only_name, parent, false);
            itemView.setOnClickListener(this);
            holder = new ItemViewHolder(itemView);
        } else if (viewType == VIEW_TYPE_PROGRESS) {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_progress, parent, false);
            holder = new ProgressViewHolder(itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).locationName.setText(mDataList.get(position).getLocationName());
            ((ItemViewHolder) holder).locationAddress.setText(mDataList.get(position).getLocationAddress());
            ((ItemViewHolder) holder).locationSelected.setVisibility(mDataList.get(position).isLocationSelected() ? View.VISIBLE : View.GONE);
            // The tag holds the position at bind time, and onClick reads it back, so after
            // positions shift a row must be rebound before its clicks report the right index.
            holder.itemView.setTag(position);
        } else if (holder instanceof ProgressViewHolder) {
            ((ProgressViewHolder) holder).mProgressbar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with the hide marker at 0, three locations at 1 to 3 and the progress marker at
        // 4, position 0 gives 3, positions 1 to 3 give 1, and position 4 gives 2.
        return mDataList.get(position) == progress ? VIEW_TYPE_PROGRESS : mDataList.get(position) == hideLocation ? VIEW_TYPE_HIDE_LOCATION : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView locationName;
        TextView locationAddress;
        ImageView locationSelected;

        public ItemViewHolder(View itemView) {
            super(itemView);
            locationName = (TextView) itemView.findViewById(R.id.location_name);
            locationAddress = (TextView) itemView.findViewById(R.id.location_address);
            locationSelected = (ImageView) itemView.findViewById(R.id.location_selected);
        }
    }

    static class ProgressViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout mItemProgressLayout;
        ProgressBar mProgressbar;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            mItemProgressLayout = (RelativeLayout) itemView.findViewById(R.id.item_progress_layout);
            mProgressbar = (ProgressBar) itemView.findViewById(R.id.progressbar);
        }
    }


    /**
     * Appends the progress marker at the end and notifies that index; with five entries the marker
     * lands at index 5, which is getItemCount() - 1.
     */
    public void showLoading() {
        mDataList.add(progress);
        isLoading = true;
        notifyItemInserted(getItemCount() - 1);
    }

    public void hideLoading() {
        if (mDataList.contains(progress)) {
            mDataList.remove(progress);
            // After removal, the count equals the marker's old index when it was last; for
            // example, six entries with the marker at 5 leave a count of 5.
            notifyItemRemoved(getItemCount());
        }
        isLoading = false;
    }

    public boolean isLoading() {
        return isLoading;
    }

    @Override
    public void onClick(View v) {
        // Without a listener, clicks are dropped.
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取position
            mOnItemClickListener.onItemClick(v, (int) v.getTag());
        }
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    //define interface
    public static interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Replaces the contents with the hide-location marker first, its name read from resources,
     * followed by the given list; clear also drops any progress marker left from before.
     */
    public void setDataList(ArrayList<LocateItemBean> list) {
        mDataList.clear();
        mDataList.add(hideLocation);
        hideLocation.setLocationName(mContext.getString(R.string.hide_location));
        mDataList.addAll(list);
    }

}
