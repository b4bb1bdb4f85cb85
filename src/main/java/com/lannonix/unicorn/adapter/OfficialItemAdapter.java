/*
 * Lists official accounts in the common contact row layout, showing the head image loaded for the
 * account's jid, its title and its description. Rows are recycled through a ContactViewHolder kept
 * in the view tag. The constructor's context goes to BaseArrayAdapter, while inflation uses the
 * injected root context.
 */
package com.lannonix.unicorn.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.model.OfficialAccountModel;
import com.lannonix.unicorn.uicomponent.R;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Official accounts found by a search: head, title and description.
 */
@EBean
public class OfficialItemAdapter extends BaseArrayAdapter<OfficialAccountModel> {

    @RootContext
    Context context;
    @Bean
    ApplicationBean applicationBean;

    public OfficialItemAdapter(Context context) {
        super(context);
    }

    /**
     * Runs RooyeeUI injection on this adapter after the annotated fields are set.
     */
    @AfterInject
    void afterInject() {
        RooyeeUI.getInstance().inject(this);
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
        OfficialAccountModel model = getItem(position);
        applicationBean.loadHeadImage(holder.head, model.getJid(), true);
        holder.title.setText(model.getTitle());
        holder.content.setText(model.getDescription());
        // Hidden for a null or empty description so the title stands alone. Visibility is set on
        // every bind because a recycled row may arrive either hidden or shown.
        holder.content.setVisibility(TextUtils.isEmpty(model.getDescription()) ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
