/*
 * Shows vCards from a friend search in a RecyclerView using the common contact row layout. Each
 * row shows the head image by jid, the name, or the jid when the name is empty, and the
 * organization when present. addData appends each new batch to mDataList. Each ViewHolder keeps
 * the jid of its bound vCard, and its row click reports that jid with the clicked view to the
 * registered listener.
 */
package com.lannonix.unicorn.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyVCard;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Users found by a friend search: head, name (or jid while the vCard has none) and organization.
 */
@EBean
public class SearchFriendAdapter extends RecyclerView.Adapter<SearchFriendAdapter.ViewHolder> {

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, String jid);
    }

    @RootContext
    Context context;
    @Bean
    ApplicationBean applicationBean;

    /**
     * Owned list that only addData grows; getDataList exposes it as is.
     */
    private final List<RyVCard> mDataList = new ArrayList<RyVCard>();
    private OnRecyclerViewItemClickListener mOnItemClickListener;

    /**
     * Appends to the earlier results, duplicates included.
     */
    public void addData(List<RyVCard> vCards) {
        mDataList.addAll(vCards);
    }

    /**
     * Returns the live list, so edits through it change what the rows bind.
     */
    public List<RyVCard> getDataList() {
        return mDataList;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.view_common_contact, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RyVCard vCard = mDataList.get(position);
        // Stored for the click listener, which reads it at click time and so follows recycling.
        holder.jid = vCard.getJid();
        applicationBean.loadHeadImage(holder.contact.head, vCard.getJid(), true);
        // Example: a vCard whose name is empty or null shows its jid, such as user@host, as the
        // title.
        holder.contact.title.setText(TextUtils.isEmpty(vCard.getName()) ? vCard.getJid() : vCard.getName());
        holder.contact.content.setText(vCard.getOrganization());
        // Hidden when there is no organization; set on every bind because holders are recycled.
        holder.contact.content.setVisibility(TextUtils.isEmpty(vCard.getOrganization()) ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Wraps the shared ContactViewHolder and adds the bound jid.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        final ContactViewHolder contact;
        String jid;

        ViewHolder(View itemView) {
            super(itemView);
            contact = new ContactViewHolder(itemView);
            // Attached once per holder; the jid it reports is whatever onBindViewHolder last
            // stored.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are dropped while no listener is set.
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, jid);
                    }
                }
            });
        }
    }
}
