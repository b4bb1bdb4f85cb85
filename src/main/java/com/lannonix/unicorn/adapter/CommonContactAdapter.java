/*
 * Contact list rows built on the shared contact-row layout. Each row loads the head image by the
 * bare address, shows title and content, and hides the content when it is empty. When select mode
 * is on, the row also shows a select or unselect icon. The choice is made by matching the
 * contact's full jid against the caller's list.
 */
package com.lannonix.unicorn.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.model.ContactModel;
import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.uicomponent.R;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import java.util.ArrayList;

/**
 * Contacts with head, title and content. In select mode each row marks whether its jid is among
 * the selected jids (the caller's own list, read on every redraw).
 */
@EBean
public class CommonContactAdapter extends RyBaseAdapter<ContactModel> {

    @RootContext
    Context context;
    @Bean
    ApplicationBean applicationBean;

    /**
     * When false, the select icon is hidden on every row and selectJids is ignored.
     */
    private boolean isShowSelect;
    /**
     * The same list the caller holds, so selections made there show up once the adapter redraws;
     * null counts as nothing selected.
     */
    private ArrayList<String> selectJids;

    public void showSelect(boolean showSelect) {
        isShowSelect = showSelect;
    }

    public void setSelectJids(ArrayList<String> selectJids) {
        this.selectJids = selectJids;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_common_contact, parent, false);
            holder = new ContactViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }
        ContactModel contact = getItem(position);
        // The head image is keyed by the bare address, while the selection check below uses the
        // full jid.
        applicationBean.loadHeadImage(holder.head, XMPPUtils.parseBareAddress(contact.getJid()), true);
        holder.title.setText(contact.getTitle());
        holder.content.setText(contact.getContent());
        // Rows with empty content collapse that line instead of leaving a blank gap.
        holder.content.setVisibility(TextUtils.isEmpty(contact.getContent()) ? View.GONE : View.VISIBLE);
        if (isShowSelect) {
            holder.select.setVisibility(View.VISIBLE);
            // A contact is shown as selected only if its exact jid string is in selectJids.
            holder.select.setImageResource(selectJids != null && selectJids.contains(contact.getJid())
                    ? R.drawable.ic_content_button_select : R.drawable.ic_content_button_unselect);
        } else {
            holder.select.setVisibility(View.GONE);
        }
        return convertView;
    }
}
