/*
 * RecyclerView adapter for sectioned search results. getItemViewType reads each row's jid to pick
 * a head row, a "more" row or a contact row. Head and "more" rows turn the row title into a
 * section label through sectionName. For a contact row with no content, the content comes from a
 * cached vCard, or a background load is started through loadVCard. A later partial bind carrying a
 * payload string then fills in only that text. Rows report clicks by adapter position to the
 * listener.
 */
package com.lannonix.unicorn.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.model.ContactModel;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyVCard;
import com.lannonix.unicorn.xmpp.interfaces.RyVCardManager;
import com.lannonix.unicorn.xmpp.interfaces.RyXMPPException;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Search results in sections. A row whose jid is "##SEARCHTYPE##HEAD" heads the section named by
 * its title; "##SEARCHTYPE##MORE" offers more results of that section. Other rows show a result
 * with its content, or else the work address of its vCard (a payload string updates just that).
 */
@EBean
public class CommonContactNewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Marker jids that give a row a type instead of naming a contact.
     */
    private static final String HEAD = "##SEARCHTYPE##HEAD";
    private static final String MORE = "##SEARCHTYPE##MORE";
    private static final int TYPE_CONTACT = 0;
    private static final int TYPE_HEAD = 1;
    private static final int TYPE_MORE = 2;

    /**
     * Receives the clicked row view and its adapter position.
     */
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int data);
    }

    @RootContext
    Context context;
    @Bean
    ApplicationBean applicationBean;

    /**
     * The adapter's own list; addData copies the caller's items into it.
     */
    private final List<ContactModel> mItems = new ArrayList<ContactModel>();
    private RyVCardManager vCardManager;
    private OnRecyclerViewItemClickListener mOnItemClickListener;

    /**
     * Optional: while it is null, contact rows without content show no vCard fallback.
     */
    public void setvCardManager(RyVCardManager vCardManager) {
        this.vCardManager = vCardManager;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Does not notify the RecyclerView; the caller has to do that after the swap.
     */
    public void addData(List<ContactModel> items) {
        // the caller hands over a whole new result each time
        mItems.clear();
        mItems.addAll(items);
    }

    /**
     * Returns the live list, so changes made to it affect the adapter directly.
     */
    public List<ContactModel> getItems() {
        return mItems;
    }

    public ContactModel getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        String jid = mItems.get(position).getJid();
        // For example, a row whose jid is "##SEARCHTYPE##MORE" gets TYPE_MORE, and any other jid,
        // null included, gets TYPE_CONTACT.
        return HEAD.equals(jid) ? TYPE_HEAD : MORE.equals(jid) ? TYPE_MORE : TYPE_CONTACT;
    }

    /**
     * Maps the five known section types to their display labels; any other type comes back
     * unchanged, including null.
     */
    static String sectionName(String type) {
        if ("roster".equals(type)) {
            return "联系人";
        } else if ("discuss".equals(type)) {
            return "讨论组";
        } else if ("group".equals(type)) {
            return "群组";
        } else if ("application".equals(type)) {
            return "应用";
        } else if ("subscription".equals(type)) {
            return "订阅号";
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Only head rows get their own layout; "more" rows share the contact layout and hide parts
        // of it.
        if (viewType == TYPE_HEAD) {
            return new HeadHolder(inflater.inflate(R.layout.view_group_member_list_item_header, parent, false));
        }
        return new ContactHolder(inflater.inflate(R.layout.view_common_contact, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContactModel item = mItems.get(position);
        if (holder instanceof HeadHolder) {
            ((HeadHolder) holder).index.setText(sectionName(item.getTitle()));
            return;
        }
        ContactViewHolder contact = ((ContactHolder) holder).contact;
        // A "more" row shows only its title: the section label with a prefix, and no head image or
        // content.
        if (getItemViewType(position) == TYPE_MORE) {
            contact.head.setVisibility(View.GONE);
            contact.title.setText("更多" + sectionName(item.getTitle()));
            contact.content.setVisibility(View.GONE);
            return;
        }
        // Recycled holders may come from "more" rows, so the head image is made visible again.
        contact.head.setVisibility(View.VISIBLE);
        applicationBean.loadHeadImage(contact.head, item.getJid(), true);
        contact.title.setText(item.getTitle());
        CharSequence content = item.getContent();
        // The vCard fallback is used only when the item has no content of its own and a manager
        // has been set.
        if (TextUtils.isEmpty(content) && vCardManager != null) {
            RyVCard vCard = vCardManager.getVCard(item.getJid());
            if (vCard != null) {
                // A cached vCard supplies the text now; otherwise loading starts and the row shows
                // no content until a payload bind arrives.
                if (vCard.isCached()) {
                    content = vCard.getAddressField(true, "EXTADD");
                } else {
                    loadVCard(vCard);
                }
            }
        }
        setContent(contact, content);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // A payload is applied only to a contact row that has no content of its own; every other
        // case, or an empty payload list, does a full bind.
        if (!payloads.isEmpty() && holder instanceof ContactHolder && getItemViewType(position) == TYPE_CONTACT
                && TextUtils.isEmpty(mItems.get(position).getContent())) {
            // The latest payload wins, and it must be a CharSequence.
            setContent(((ContactHolder) holder).contact, (CharSequence) payloads.get(payloads.size() - 1));
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    private void setContent(ContactViewHolder contact, CharSequence content) {
        contact.content.setText(content);
        // Hidden when empty, so a row with no content and no vCard text shows just its title.
        contact.content.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
    }

    /**
     * Loaded off the UI thread; the vCard-loaded event then updates the row.
     */
    @Background
    void loadVCard(RyVCard vCard) {
        // A failed load is only printed; the row keeps its empty content.
        try {
            vCard.load();
        } catch (RyXMPPException e) {
            e.printStackTrace();
        }
    }

    class HeadHolder extends RecyclerView.ViewHolder {
        final TextView index;

        HeadHolder(View itemView) {
            super(itemView);
            index = (TextView) itemView.findViewById(R.id.index);
        }
    }

    class ContactHolder extends RecyclerView.ViewHolder {
        final ContactViewHolder contact;

        ContactHolder(View itemView) {
            super(itemView);
            contact = new ContactViewHolder(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        // The position is read at click time, so it follows inserts and moves, but
                        // it can be RecyclerView.NO_POSITION while the adapter is changing.
                        mOnItemClickListener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }
}
