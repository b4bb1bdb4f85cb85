/*
 * Renders gallery images as square grid cells, each an image with a check box in its top right
 * corner. getView builds a cell on first use and reuses recycled cells through a ViewHolder kept
 * in the view tag. It loads the thumbnail path from thumbnailsMap when one is keyed by the image
 * id, and the image's own data path otherwise. The box is ticked when selectItem contains the
 * item, and callers change the selection through the list that getSelectItem returns.
 */
package com.lannonix.unicorn.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.model.GalleryInfo;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Grid of gallery images, each with a check box showing whether it is in the selection. The
 * thumbnail of an image is used when the thumbnails map has one.
 */
@EBean
public class GalleryGridAdapter extends RyBaseAdapter<GalleryInfo> {

    /**
     * Set by GalleryGridAdapter_.init_, together with applicationBean; used to build cells and to
     * read the screen width.
     */
    @RootContext
    Context context;
    @Bean
    ApplicationBean applicationBean;

    /**
     * Returned as is by getSelectItem, so callers edit the selection in place. The tick test uses
     * GalleryInfo.equals.
     */
    private final ArrayList<GalleryInfo> selectItem = new ArrayList<GalleryInfo>();
    /**
     * Keyed by image id; setThumbnailsMap replaces the whole map with the caller's instance.
     */
    private HashMap<Integer, String> thumbnailsMap = new HashMap<Integer, String>();

    public ArrayList<GalleryInfo> getSelectItem() {
        return selectItem;
    }

    public void setThumbnailsMap(HashMap<Integer, String> thumbnailsMap) {
        this.thumbnailsMap = thumbnailsMap;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            FrameLayout layout = new FrameLayout(context);
            // Cell side is a third of the screen width, e.g. a 1080 px wide screen gives 360 px
            // squares, so three columns fill a row.
            int size = context.getResources().getDisplayMetrics().widthPixels / 3;
            layout.setLayoutParams(new AbsListView.LayoutParams(size, size));
            holder = new ViewHolder();
            holder.image = new ImageView(context);
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.image.setBackgroundColor(Color.LTGRAY);
            layout.addView(holder.image, new FrameLayout.LayoutParams(size, size));
            holder.check = new CheckBox(context);
            // The box only displays state; turning off click and focus lets taps reach the grid
            // item itself.
            holder.check.setClickable(false);
            holder.check.setFocusable(false);
            layout.addView(holder.check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
            convertView = layout;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GalleryInfo info = getItem(position);
        String thumbnail = thumbnailsMap.get(info.getId());
        applicationBean.loadImage(holder.image, "file://" + (thumbnail != null ? thumbnail : info.getData()));
        // Set on every bind, so a recycled cell never keeps the previous item's tick.
        holder.check.setChecked(selectItem.contains(info));
        return convertView;
    }

    static class ViewHolder {
        ImageView image;
        CheckBox check;
    }
}
