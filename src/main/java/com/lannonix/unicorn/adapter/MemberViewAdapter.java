/*
 * Shows conversation members as a list adapter over a Vector of jids, each row with a head image
 * and a nickname in the shared chooser item layout. setData copies the given jids into a new
 * Vector, and getCount reports 0 while none have been set. Nicknames come from property, which
 * afterInject fills through RooyeeUI.
 */
package com.lannonix.unicorn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import java.util.Collection;
import java.util.Vector;

import javax.inject.Inject;

/**
 * Members of a conversation in the settings screens' horizontal list: head and name per jid.
 */
@EBean
public class MemberViewAdapter extends BaseAdapter {

    @RootContext
    Context context;
    @Bean
    ApplicationBean applicationBean;
    @Inject
    RyJidProperty property;

    /**
     * Null until setData receives a collection, and again after setData(null).
     */
    private Vector<String> mDatas;

    @AfterInject
    void afterInject() {
        RooyeeUI.getInstance().inject(this);
    }

    /**
     * Copies the jids; null leaves no data.
     */
    public void setData(Collection<String> datas) {
        mDatas = datas == null ? null : new Vector<String>(datas);
    }

    /**
     * Returns the adapter's own Vector, not a copy, so edits to it change the rows.
     */
    public Vector<String> getDatas() {
        return mDatas;
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public String getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only newly inflated rows hide the delete button; getView never shows it again, so
        // recycled rows keep it hidden.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_chooser_item, parent, false);
            convertView.findViewById(R.id.del).setVisibility(View.GONE);
        }
        String jid = getItem(position);
        // Views are looked up on every bind because no holder is kept in the tag.
        applicationBean.loadHeadImage((ImageView) convertView.findViewById(R.id.icon_iv), jid, true);
        ((TextView) convertView.findViewById(R.id.name_tv)).setText(property.getNickName(jid));
        return convertView;
    }
}
