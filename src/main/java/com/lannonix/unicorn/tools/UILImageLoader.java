/*
 * Adapts the image picker's ImageLoader interface to the Universal-Image-Loader singleton for
 * local files.
 */
package com.lannonix.unicorn.tools;

import android.app.Activity;
import android.widget.ImageView;

import com.lannonix.unicorn.imagepicker.loader.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * 图片选择器用 Universal-Image-Loader 显示本地图片
 */
public class UILImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file://" + path,
                new ImageViewAware(imageView), null, new ImageSize(width, height), null, null);
    }
}
