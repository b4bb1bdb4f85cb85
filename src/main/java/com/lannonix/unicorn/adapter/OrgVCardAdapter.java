/*
 * Shows an organization card as a RecyclerView list of title and value rows built from an
 * RyOrgVCard. Rows of type 1 get a phone icon. For numbers titled "手机" when the client config
 * allows privacy display, they also get a toggle that masks the middle digits while isHide is
 * true. Icon and toggle clicks pass through internal listeners to the listeners set from outside.
 * setVCard and setClientConfig must be called before type-1 rows are bound.
 */
package com.lannonix.unicorn.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannonix.unicorn.helper.OrganizationVCardListItem;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyClientConfig;
import com.lannonix.unicorn.xmpp.interfaces.RyOrgVCard;

import java.util.ArrayList;

import org.androidannotations.annotations.EBean;

@EBean
public class OrgVCardAdapter extends RecyclerView.Adapter<OrgVCardAdapter.OrgVCardViewHolder> {

    public static class OrgVCardViewHolder extends RecyclerView.ViewHolder {
        public TextView txtTitle;
        public TextView txtValue;
        public ImageView imgIcon;
        public ImageView imgShowNumber;

        public OrgVCardViewHolder(View itemView) {
            super(itemView);
            txtTitle = (TextView) itemView.findViewById(R.id.txt_title);
            txtValue = (TextView) itemView.findViewById(R.id.txt_value);
            imgIcon = (ImageView) itemView.findViewById(R.id.img_icon);
            imgShowNumber = (ImageView) itemView.findViewById(R.id.show_number);
            // The holder is stored on the icon so the shared click listener can find the row's
            // current position when the icon is clicked.
            imgIcon.setTag(R.id.view_holder, this);
        }
    }

    private OnIconClickListener mOnIconClickListener;
    private OnHideClickListener mOnHideClickListener;
    /**
     * One listener instance serves every row. Rows are told apart by view tags, not by positions
     * captured at bind time, which would go stale after items move.
     */
    private View.OnClickListener mInternalIconClickListener = new InternalIconClickListener();
    private View.OnClickListener mInternalHideClickListener = new InternalHideClickListener();
    /**
     * True by default, so qualifying numbers start masked.
     */
    private boolean isHide = true;
    private RyClientConfig clientConfig;

    ArrayList<OrganizationVCardListItem> mItems;

    @Override
    public OrgVCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_org_vcard, parent, false);
        OrgVCardViewHolder holder = new OrgVCardViewHolder(itemView);
        holder.imgIcon.setOnClickListener(mInternalIconClickListener);
        holder.imgShowNumber.setOnClickListener(mInternalHideClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(OrgVCardViewHolder holder, int position) {
        OrganizationVCardListItem item = mItems.get(position);

        holder.txtTitle.setText(item.title);
        holder.txtValue.setText(item.value);

        // Both images are reset on every bind because holders are reused. Only type-1 rows turn
        // them back on, and other types show just title and value.
        holder.imgIcon.setVisibility(View.GONE);
        holder.imgShowNumber.setVisibility(View.GONE);

        switch (item.type) {
            case 1:
                holder.imgIcon.setVisibility(View.VISIBLE);
                holder.imgIcon.setImageResource(R.drawable.ic_contact_tel);
                // The toggle appears only when privacy display is allowed, the value has at least
                // 7 characters and the title matches. A null value throws here.
                if (clientConfig.getPrivacyVisible() && item.value.length() >= 7 && "手机".equals(item.title)) {
                    holder.imgShowNumber.setVisibility(View.VISIBLE);
                    if (isHide) {
                        holder.imgShowNumber.setBackgroundResource(R.drawable.ic_hide_number);
                        holder.txtValue.setText(getHideNumber(item.value));
                    } else {
                        holder.imgShowNumber.setBackgroundResource(R.drawable.ic_show_number);
                    }
                }
                // The tag is the position followed by the displayed text. At position 2 with
                // "13812345678" masked, the tag is "2138****5678". The tag is set even when the
                // toggle stays hidden.
                holder.imgShowNumber.setTag(position + holder.txtValue.getText().toString());
                break;
        }
    }

    private String getHideNumber(String str) {
        if (TextUtils.isEmpty(str) || str.length() < 7) {
            return str;
        }
        // Keeps the first three characters, puts in four asterisks and keeps everything from index
        // 7 on. "13812345678" becomes "138****5678", and "1234567" becomes "123****".
        str = str.substring(0, 3) + "****" + str.substring(7);
        return str;
    }

    public void setHide(boolean hide) {
        isHide = hide;
    }

    public void setClientConfig(RyClientConfig clientConfig) {
        this.clientConfig = clientConfig;
    }

    @Override
    public int getItemCount() {
        // Before setVCard the list is null, so the count is 0.
        return mItems == null ? 0 : mItems.size();
    }

    public void setOnIconClickListener(OnIconClickListener listener) {
        this.mOnIconClickListener = listener;
    }

    public void setmOnHideClickListener(OnHideClickListener listener) {
        this.mOnHideClickListener = listener;
    }

    public void setVCard(RyOrgVCard orgVCard) {
        // Replaces the whole list without notifying the RecyclerView.
        mItems = OrganizationVCardListItem.toList(orgVCard);
    }

    private class InternalIconClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (mOnIconClickListener != null) {
                OrgVCardViewHolder holder = (OrgVCardViewHolder) v.getTag(R.id.view_holder);
                // NO_POSITION means the row has no valid place in the data, for example while it
                // is being removed, so the click is ignored.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                OrganizationVCardListItem item = mItems.get(position);
                mOnIconClickListener.onClick(item);
            }
        }
    }

    private class InternalHideClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (mOnHideClickListener != null) {
                // Passes on the tag string set in onBindViewHolder, which is the position followed
                // by the displayed value.
                mOnHideClickListener.onClick((String)v.getTag());
            }
        }
    }

    public interface OnIconClickListener {
        void onClick(OrganizationVCardListItem item);
    }

    public interface OnHideClickListener{

        void onClick(String position);

    }
}
