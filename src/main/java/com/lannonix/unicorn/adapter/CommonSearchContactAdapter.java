/*
 * Shows a contact list whose first row is always a search header, followed by one row per contact
 * model. getCount adds one for the header, getItemViewType marks position 0 as the header, and
 * getView shifts every later position back by one before reading the data. Each contact row shows
 * a head image, a title, optional content and, in selection mode, a tick that reflects whether the
 * contact's jid is in the list passed to setSelectJids. Callers configure the image override,
 * selection mode, selected jids and search listener through setters, and the next bind picks up
 * the values.
 */
package com.lannonix.unicorn.adapter;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.model.ContactModel;
import com.lannonix.unicorn.uicomponent.R;

import java.util.List;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * 公共联系人适配器
 *
 */
@EBean
public class CommonSearchContactAdapter extends RyBaseAdapter<ContactModel> {

    /**
     * View type of row 0, the search header; with getViewTypeCount returning 2, header and contact
     * rows are recycled separately, so a header view is never handed to a contact row or the
     * reverse.
     */
    private static final int TYPE_SEARH = 0;    //头部
    private static final int TYPE_ITEM = 1;     //普通item
    @Bean
    ApplicationBean applicationBean;
    @RootContext
    Context context;
    /**
     * item的头像,如头像为默认设置为默认图标
     */
    @DrawableRes
    private int headImage = -1;

    /**
     * Filled by RooyeeUI's inject call in afterInject rather than by the bean setup that fills
     * applicationBean and context.
     */
    @Inject
    ImageLoader imageLoader;

    public void setSearchClickListener(OnSearchClickListener searchClickListener) {
        mSearchClickListener = searchClickListener;
    }

    private OnSearchClickListener mSearchClickListener;

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_SEARH : TYPE_ITEM;
    }

    @Override
    public int getCount() {
        // One extra row for the header, so an empty data set still gives a count of 1 and shows
        // the search row.
        return super.getCount() + 1;
    }

    @AfterInject
    protected void afterInject() {
        RooyeeUI.getInstance().inject(this);
    }

    /**
     * Any value other than -1 replaces every contact's head image, ahead of the jid-based load;
     * setting -1 again restores the per-contact images.
     */
    public void setHeadImage(int headImage) {
        this.headImage = headImage;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_SEARH) {

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.view_crc_contact_search, parent, false);
            }

            // A new listener is attached each time the header is bound, and it reads
            // mSearchClickListener only when clicked, so a listener set after the header is shown
            // still receives the click.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSearchClickListener != null) {
                        mSearchClickListener.clickSearch();
                    }
                }
            });
        } else {
            ContactViewHolder holder=null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.view_common_contact, parent, false);
                holder= new ContactViewHolder(convertView);
                convertView.setTag(holder);
            }else{
                holder=(ContactViewHolder)convertView.getTag();
            }

            // Data rows are shifted by the header, so list position 3 shows getItem(2).
            ContactModel contactModel=getItem(position-1);
            // Image is chosen in order: the fixed override, then a load by jid, then the default
            // head when the jid is empty.
            if(headImage!=-1){
                holder.head.setImageResource(headImage);
            }else if (!TextUtils.isEmpty(contactModel.getJid())) {
                applicationBean.loadHeadImage(holder.head, contactModel.getJid(), true, true);
            }else{
                holder.head.setImageResource(R.drawable.default_head);
            }
            holder.title.setText(contactModel.getTitle());
            holder.content.setText(contactModel.getContent());
            if(TextUtils.isEmpty(contactModel.getContent())){
                holder.content.setVisibility(View.GONE);
            }else{
                holder.content.setVisibility(View.VISIBLE);
            }
            // The tick is filled only when the contact's jid is in jids; a null jids list leaves
            // every row unselected.
            if(isShowSelect) {
                holder.select.setVisibility(View.VISIBLE);
                if(jids!=null && jids.contains(contactModel.getJid())) {
                    holder.select.setImageResource(R.drawable.ic_content_button_select);
                }else{
                    holder.select.setImageResource(R.drawable.ic_content_button_unselect);
                }
            }else{
                holder.select.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    public interface OnSearchClickListener {
        void clickSearch();
    }

    private boolean isShowSelect;

    /**
     * 是否展示选择框
     */
    public void showSelect(boolean isShowSelect) {
        this.isShowSelect = isShowSelect;
    }

    private List<String> jids;

    /**
     * The list is stored by reference and no refresh is started, so the caller must notify the
     * adapter for visible rows to change.
     */
    public void setSelectJids(List<String> jids){
        this.jids=jids;
    }
}
