/*
 * Shows a flat list of contact entries that is copied in by setEntryList, one row per entry.
 * Device entries show an image chosen from their resource part and either a fixed "my PC" label or
 * the resource itself. Other entries show the nickname looked up by bare jid and a head image
 * loaded by full jid. Two helpers set an image or text only while a context is present and are
 * marked to run on the UI thread.
 */
package com.lannonix.unicorn.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.tools.AppUtils;
import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyContactEntry;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;

@EBean
public class ContactGroupAdapter extends BaseAdapter {
    @RootContext
    Context context;

    private List<RyContactEntry> entryList = new ArrayList<RyContactEntry>();

    /**
     * The list is cleared and refilled in place, so later changes to the caller's list do not
     * reach the adapter; a null argument makes addAll throw NullPointerException.
     */
    public void setEntryList(List<RyContactEntry> entryList) {
        this.entryList.clear();
        this.entryList.addAll(entryList);
        this.notifyDataSetChanged();
    }

    @Inject
    RyJidProperty property;

    @Bean
    ApplicationBean applicationBean;

    @AfterInject
    void afterInject(){
        RooyeeUI.getInstance().inject(this);
    }


    @Override
    public int getCount() {
        return entryList.size();
    }

    @Override
    public Object getItem(int position) {
        return entryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.view_contact_expand_entry, null);
            holder = new ViewHolder();

            holder.headImage = (ImageView) convertView.findViewById(R.id.head_image);
            holder.name = (TextView) convertView.findViewById(R.id.contact_name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RyContactEntry entry = entryList.get(position);
        // The bare address drops the resource part and is used only for the nickname lookup.
        String jid = XMPPUtils.parseBareAddress(entry.getJid());

        if (entry.isDevice()) {
            String resource = XMPPUtils.parseResource(entry.getJid());
            // The image and name are applied directly during getView, so a recycled row cannot
            // receive them later.
            holder.headImage.setImageDrawable(AppUtils.getDeviceHead(context, XMPPUtils.parseResource(entry.getJid())));

            // The match ignores case, so a resource of "Windows-PC" shows the contact_my_pc string
            // while "android" is shown as it is.
            if (resource.toLowerCase().contains("windows")) {
                holder.name.setText(context.getString(R.string.contact_my_pc));
            } else {
                holder.name.setText(resource);
            }
        } else {
            holder.name.setText(property.getNickName(jid));
            // The head image uses the full jid, resource included, while the nickname above uses
            // the bare one.
            applicationBean.loadHeadImage(holder.headImage,entry.getJid(),true);
        }

        return convertView;
    }

    @UiThread
    void setImageView(ImageView view,Drawable drawable){
        // A null context skips the update, so a call made while no context is set does nothing.
        if(context!=null){
            view.setImageDrawable(drawable);
        }
    }

    @UiThread
    void setTextView(TextView textView,CharSequence text){
        if(context!=null){
            textView.setText(text);
        }
    }

    class ViewHolder {
        ImageView headImage;
        TextView name;
    }
}
