/*
 * Lists gallery buckets in the common contact row layout: a cover image, the bucket display name,
 * the image count and a select mark. The cover uses the thumbnail keyed by the bucket's image id
 * when thumbnailsMap has one, and the bucket's data path otherwise. Until setSelectItem receives a
 * bucket, the first row counts as selected; after that, rows are matched by bucket id.
 */
package com.lannonix.unicorn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.model.GalleryTypeInfo;
import com.lannonix.unicorn.uicomponent.R;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import java.util.HashMap;

/**
 * Gallery buckets: cover image, bucket name and image count; the selected bucket is marked.
 */
@EBean
public class GalleryTypeAdapter extends RyBaseAdapter<GalleryTypeInfo> {

    @RootContext
    Context context;
    @Bean
    ApplicationBean applicationBean;

    /**
     * Null means nothing has been chosen yet, which getView shows as row 0 being selected.
     */
    private GalleryTypeInfo selectItem;
    /**
     * Keyed by image id; setThumbnailsMap replaces the whole map with the caller's instance.
     */
    private HashMap<Integer, String> thumbnailsMap = new HashMap<Integer, String>();

    public void setSelectItem(GalleryTypeInfo selectItem) {
        this.selectItem = selectItem;
    }

    public void setThumbnailsMap(HashMap<Integer, String> thumbnailsMap) {
        this.thumbnailsMap = thumbnailsMap;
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
        GalleryTypeInfo info = getItem(position);
        String thumbnail = thumbnailsMap.get(info.getImageId());
        applicationBean.loadImage(holder.head, "file://" + (thumbnail != null ? thumbnail : info.getData()));
        holder.title.setText(info.getBucketDisplayName());
        holder.content.setText(String.valueOf(info.getCount()));
        // Set visible on every bind, so a recycled row of the shared layout always shows the
        // count.
        holder.content.setVisibility(View.VISIBLE);
        // With no selection, only position 0 is marked. Otherwise each row whose bucket id equals
        // selectItem's bucket id is marked, e.g. selecting the bucket at position 2 unmarks row 0.
        boolean selected = selectItem == null ? position == 0
                : selectItem.getBucketId().equals(info.getBucketId());
        holder.select.setVisibility(View.VISIBLE);
        holder.select.setImageResource(selected ? R.drawable.ic_content_button_select
                : R.drawable.ic_content_button_unselect);
        return convertView;
    }
}
