/*
 * RecyclerView adapter for a contact list. Adapter position 0 is always the header view supplied
 * by the caller, and positions 1..n map to mItems[position - 1]. In that list, String entries
 * render as section titles and every other entry is cast to RyContactEntry and shown as a contact
 * row. Selection marks appear only while isSelected is true, driven by the selectedJids list that
 * updateSelectedList replaces. Row clicks are forwarded to the optional ContactClickListener with
 * the entry's JID.
 */
package com.lannonix.unicorn.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.tools.AppUtils;
import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyContactEntry;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;
import com.lannonix.unicorn.xmpp.interfaces.RyVCardManager;

import java.util.ArrayList;
import java.util.List;

public class CrcContactListAdapter extends RecyclerView.Adapter {

    /**
     * Only the distinct values matter; getItemViewType and onCreateViewHolder must agree on them.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_TITLE = 2;
    private static final int VIEW_TYPE_ITEM = 1;

    private View mHeaderView;
    private Context mContext;
    private ApplicationBean mAppBean;
    private RyJidProperty mJidProperty;
    /**
     * Holds a mix of String titles and RyContactEntry rows, offset by one from adapter positions
     * because of the header.
     */
    private final List<Object> mItems;
    private boolean isSelected;

    private RyVCardManager mvCardManager;

    public void setContactClickListener(ContactClickListener contactClickListener) {
        mContactClickListener = contactClickListener;
    }

    private ContactClickListener mContactClickListener;

    public interface ContactClickListener {
        void clickContact(String jid);
    }

    /**
     * updateSelectedList replaces this reference outright, and getSelectedJids hands out the same
     * list object.
     */
    private ArrayList<String> selectedJids = new ArrayList<>();

    public CrcContactListAdapter(View headerView, Context context, ApplicationBean
            appBean, RyJidProperty property, RyVCardManager ryVCardManager) {
        mContext = context;
        mAppBean = appBean;
        mJidProperty = property;
        mItems = new ArrayList<>();
        mHeaderView = headerView;
        mvCardManager = ryVCardManager;
    }

    @Override
    public int getItemViewType(int position) {
        // Everything after the header shifts by one; for example, position 3 is classified from
        // mItems.get(2).
        if (position == 0) {
            return VIEW_TYPE_HEADER;
        } else {
            return (mItems.get(position - 1) instanceof String)
                    ? VIEW_TYPE_TITLE : VIEW_TYPE_ITEM;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a view type that getItemViewType never returns.
        RecyclerView.ViewHolder holder = null;
        if (viewType == VIEW_TYPE_HEADER) {
            // Each header holder wraps the same caller-owned View rather than an inflated one.
            holder = new HeaderViewHolder(mHeaderView);
        } else if (viewType == VIEW_TYPE_TITLE) {
            View view = LayoutInflater.from(mContext)
                    .inflate(R.layout.view_contact_list_item_title, parent, false);
            holder = new TitleViewHolder(view);
        } else if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(mContext)
                    .inflate(R.layout.view_contact_list_item_common, parent, false);
            holder = new ViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // A partial bind writes the first payload, which must be a String, into the content line
        // of contact rows only; title and header holders ignore payloads.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            if (holder instanceof ViewHolder) {
                String des = (String) payloads.get(0);
                ((ViewHolder) holder).content.setText(des);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header holders get no binding because their view arrives fully built.
        if (holder instanceof TitleViewHolder) {
            bindHeaderViewHolder((TitleViewHolder) holder, position);
        }

        if (holder instanceof ViewHolder) {
            bindItemViewHolder((ViewHolder) holder, position);
        }
    }

    private void bindItemViewHolder(ViewHolder holder, int position) {

        // The cast relies on getItemViewType having classified this position as non-String.
        final RyContactEntry entry = (RyContactEntry) mItems.get(position - 1);
        // For device entries, the label comes from the resource part of the JID. A resource
        // containing "windows" in any case, such as "Windows-PC", shows the contact_my_pc string;
        // any other resource is shown as is. The content line is cleared and hidden.
        if (entry.isDevice()) {
            String rs = XMPPUtils.parseResource(entry.getJid());
            holder.contactName.setText(entry.getJid());

            if (rs.toLowerCase().contains("windows")) {
                holder.contactName.setText(mContext.getString(R.string.contact_my_pc));
            } else {
                holder.contactName.setText(rs);
            }
            holder.contactAvatar.setImageDrawable(AppUtils.
                    getDeviceHead(mContext, XMPPUtils.parseResource(entry.getJid())));
            holder.content.setText("");
            holder.content.setVisibility(View.GONE);
        } else {
            // For contacts, the avatar, nickname and vCard EXTADD address are shown. The content
            // line is made visible again because a recycled holder may last have shown a device
            // row.
            mAppBean.loadHeadImage(holder.contactAvatar, entry.getJid(), true);
            holder.contactName.setText(mJidProperty.getNickName(entry.getJid()));
            holder.content.setText(mvCardManager.getVCard(entry.getJid()).getAddressField(true, "EXTADD"));
            holder.content.setVisibility(View.VISIBLE);
        }

        // The check icon shows only when selection mode is on, the entry is not a device, and its
        // JID is in selectedJids. Every branch sets visibility because holders are recycled.
        if (entry.isDevice() || !isSelected) {
            holder.selectedIcon.setVisibility(View.GONE);

        } else {
            if (selectedJids.contains(entry.getJid())) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectedIcon.setVisibility(View.GONE);
            }
        }

        // The listener is rebuilt on each bind so it captures this row's entry. The null check
        // lets the adapter run without a listener.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mContactClickListener != null)
                    mContactClickListener.clickContact(entry.getJid());
            }
        });
    }

    private void bindHeaderViewHolder(TitleViewHolder holder, int position) {

        String title = (String) mItems.get(position - 1);
        // Titles of one character get the y40 height and longer titles get y60; for example, "A"
        // gets y40 and "Recent" gets y60.
        if (title.length() == 1) {
            holder.contactTitle.getLayoutParams().height = mContext.getResources().
                    getDimensionPixelSize(R.dimen.y40);
        } else {
            holder.contactTitle.getLayoutParams().height = mContext.getResources().
                    getDimensionPixelSize(R.dimen.y60);
        }

        holder.contactTitle.setText((String) mItems.get(position - 1));
    }


    @Override
    public int getItemCount() {
        // Starts at 1 for the header, so an empty list still shows one row.
        int count = 1;
        if (mItems != null) {
            count += mItems.size();
        }
        return count;
    }

    static class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView contactTitle;

        public TitleViewHolder(View itemView) {
            super(itemView);
            contactTitle = (TextView) itemView.findViewById(R.id.contact_title);
        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView selectedIcon;
        ImageView contactAvatar;
        TextView contactName;
        TextView content;

        public ViewHolder(View itemView) {
            super(itemView);
            selectedIcon = (ImageView) itemView.findViewById(R.id.selected_icon_iv);
            contactAvatar = (ImageView) itemView.findViewById(R.id.head);
            contactName = (TextView) itemView.findViewById(R.id.title);
            content = (TextView) itemView.findViewById(R.id.content);
        }
    }

    /**
     * Only flips the flag; rows pick it up on their next bind since no refresh is triggered.
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * A null argument becomes an empty list. When selection mode is off, the list is dropped and
     * nothing is refreshed, so setSelected(true) must come first.
     */
    public void updateSelectedList(ArrayList<String> jids) {
        if (jids == null) {
            jids = new ArrayList<>();
        }

        if (isSelected) {
            selectedJids = jids;
            notifyDataSetChanged();
        }

    }

    public ArrayList getSelectedJids() {
        return selectedJids;
    }

    /**
     * Copies the elements into the existing mItems, so later changes to the caller's list are not
     * seen.
     */
    public void setContacts(List<Object> contacts) {
        mItems.clear();
        mItems.addAll(contacts);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list; edits made through it show only after a notify call.
     */
    public List<Object> getItems() {
        return mItems;
    }
}
