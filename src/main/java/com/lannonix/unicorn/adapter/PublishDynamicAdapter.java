package com.lannonix.unicorn.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.bean.ApplicationBean;
import com.lannonix.unicorn.uicomponent.R;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * 发布动态 图片列表 的adapter
 */
@EBean
public class PublishDynamicAdapter extends BaseAdapter {
    private List<String> mImageList = new ArrayList<>();

    @Bean
    ApplicationBean mAppBean;
    private int mMaxCount = 0;

    @AfterInject
    void afterInject() {
        RooyeeUI.getInstance().inject(this);
    }

    @Override
    public int getCount() {
        // Adds one cell for the add button until the list reaches mMaxCount, and then drops it.
        // With a max of 9, 3 images give 4 cells and 9 or more give 9. With the default max of 0
        // the grid is empty.
        return mImageList.size() >= mMaxCount ? mMaxCount : mImageList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Positions past the last image are the add button.
        return position > mImageList.size() - 1 ? ID_ADD_BUTTON : ID_IMAGE;
    }

    public final static long ID_IMAGE = 0;
    public final static long ID_ADD_BUTTON = 1;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_publish_pic_grid, parent, false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.item_grid_image);
        if (getItemId(position) == ID_IMAGE) {
            // Entries are local file paths, and the file scheme is prefixed here.
            mAppBean.loadImage(imageView, "file://" + mImageList.get(position));
        } else {
            imageView.setImageResource(R.drawable.ic_cc_selectpic);
        }

        return convertView;
    }

    public void setMaxCount(int maxCount) {
        this.mMaxCount = maxCount;
    }

    /**
     * Stores the caller's list by reference and refreshes the view. It must not be null, since
     * getCount reads its size.
     */
    public void setImageList(List<String> imageList) {
        this.mImageList = imageList;
        this.notifyDataSetChanged();
    }

    public List<String> getImageList() {
        return mImageList;
    }
}
