package com.lannonix.unicorn.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.storage.interfaces.RyConfiguration;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyOrganizationNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;

/**
 * Row of node titles where position 0 is the root entry and later entries show an arrow.
 */
@EBean
public class OrganizationTitleAdapterHolder extends RecyclerView.Adapter<OrganizationTitleAdapterHolder.ViewHolder> {
    @SystemService
    LayoutInflater inflater;
    @RootContext
    Context context;
    @Inject
    RyConfiguration configuration;
    List<RyOrganizationNode> mDatas;
    private OnItemClickListener onItemClickListener;

    /**
     * mDatas is only created here, so setData, clearData and getItemCount need afterInject to have
     * run first.
     */
    @AfterInject
    void afterInject(){
        RooyeeUI.getInstance().inject(this);
        mDatas = new ArrayList<>();
    }

    /**
     * Replaces the contents, and a null collection just empties the list. It does not notify, so
     * the caller must.
     */
    public void setData(Collection<RyOrganizationNode> datas) {
        this.mDatas.clear();

        if (datas != null) {
            mDatas.addAll(datas);
        }
    }

    public void clearData(){
        this.mDatas.clear();
    }

    /**
     * Returns the live backing list, so changes to it change what is shown.
     */
    public List<RyOrganizationNode> getDatas() {
        return mDatas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View itemView = inflater.inflate(R.layout.view_organization_title_list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RyOrganizationNode info = mDatas.get(position);
        if (info != null) {
            // Only the first entry falls back to the configured root name when its name is empty.
            if (TextUtils.isEmpty(info.getName()) && position == 0) {
                holder.title_tv.setText(configuration.getString("sys_organization_root_name"));
            } else {
                holder.title_tv.setText(info.getName());
            }
            // The last entry gets the lighter colour unless it is also the root, as in a one-entry
            // list, where it keeps the title colour.
            boolean isSeleced = getItemCount() - 1 == position;
            holder.title_tv.setTextColor(isSeleced && position !=0 ? context.getResources().getColor(R.color.font_gray_light_2) : context.getResources().getColor(R.color.font_title));
            // The selected image shows only on the root. Every other entry shows the arrow
            // instead.
            holder.selected.setVisibility(position ==0 ? View.VISIBLE :View.GONE);
            holder.arrow.setVisibility(position ==0 ? View.GONE :View.VISIBLE);
        }else {
            holder.selected.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int positon);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title_tv;
        View arrow;
        View selected;

        public ViewHolder(View convertView) {
            super(convertView);
            title_tv = (TextView) convertView.findViewById(R.id.title_tv);
            arrow = convertView.findViewById(R.id.arrow);
            selected = convertView.findViewById(R.id.title_selected_image);
            // The position is read at click time rather than bind time, so it follows rows that
            // moved after binding.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, getPosition());
                    }
                }
            });
        }
    }
}
