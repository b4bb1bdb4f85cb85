/*
 * Builds each of two shared DisplayImageOptions on its first request and returns the same instance
 * afterwards. Both cache in memory and on disk and decode as RGB_565, which uses two bytes per
 * pixel and has no alpha. The second also clears the view before loading.
 */
package cn.com.britevel.oa.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Universal Image Loader 的显示选项
 */
public class ImageLoaderPartner {
    private static DisplayImageOptions options;
    private static DisplayImageOptions optionsNoShowImage;

    /** 内存与磁盘缓存 */
    public static DisplayImageOptions getOptions() {
        if (options == null) {
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        return options;
    }

    /** 同上，且加载前先清空原图 */
    public static DisplayImageOptions getOptionsNoShowImage() {
        if (optionsNoShowImage == null) {
            optionsNoShowImage = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .resetViewBeforeLoading(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        return optionsNoShowImage;
    }
}
