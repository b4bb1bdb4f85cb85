/*
 * Loads remote images into ImageViews off the main thread. It checks a static in-memory cache
 * first, then a file in the app cache directory, then the network. showImageAsyn tags the view
 * with the url and answers from memory at once; otherwise it queues load on a two-thread pool. A
 * loaded bitmap is cached and posted back to the main thread, where the tag check stops a reused
 * view from showing a stale image.
 */
package cn.com.britevel.oa.rotationimageview.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 远程图片异步加载：内存缓存，其次缓存目录中的文件（以地址的 MD5 命名），最后下载
 */
public class AsynImageLoader {
    /**
     * Capacity is counted in bytes through sizeOf: 8 MB of bitmap pixels, shared by every loader
     * instance because the cache is static.
     */
    private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /**
     * Each loader instance has its own pool of two workers, so at most two loads per instance run
     * at once.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * @param defaultResId 加载完成前显示的图片，0 为不设置
     */
    public void showImageAsyn(final ImageView imageView, final String url, int defaultResId) {
        // The tag is set before any early return, so a pending load for an earlier url cannot
        // overwrite this view.
        imageView.setTag(url);
        if (TextUtils.isEmpty(url)) {
            if (defaultResId != 0) {
                imageView.setImageResource(defaultResId);
            }
            return;
        }
        Bitmap cached = memoryCache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // The default image is shown only on a memory miss; on a hit the cached bitmap is set
        // straight away.
        if (defaultResId != 0) {
            imageView.setImageResource(defaultResId);
        }
        // The file name is the MD5 of the url inside a rotation subfolder, so the same url maps to
        // the same file across runs.
        final File file = new File(imageView.getContext().getCacheDir(), "rotation/" + MD5Utils.MD5(url));
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url, file);
                // On failure nothing is posted, so the view keeps its default image.
                if (bitmap == null) {
                    return;
                }
                memoryCache.put(url, bitmap);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A result for a view since reused for another url is dropped, though the
                        // bitmap stays cached.
                        if (url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap load(String url, File file) {
        try {
            // The download goes to a .tmp file that is renamed afterwards, so a partial download
            // never carries the final name the exists check looks for. If the rename fails, the
            // read below throws and load returns null.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                File tmp = new File(file.getPath() + ".tmp");
                try {
                    // Connect and read timeouts of 15 seconds limit how long one url can hold a
                    // worker.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    InputStream in = connection.getInputStream();
                    try {
                        OutputStream out = new FileOutputStream(tmp);
                        // The nested finally blocks close the file, then the stream, then
                        // disconnect, even when the copy stops partway.
                        try {
                            byte[] buffer = new byte[8192];
                            int len;
                            while ((len = in.read(buffer)) != -1) {
                                out.write(buffer, 0, len);
                            }
                        } finally {
                            out.close();
                        }
                    } finally {
                        in.close();
                    }
                } finally {
                    connection.disconnect();
                }
                tmp.renameTo(file);
            }
            // read as a stream: decodeFile goes through a native file-descriptor check, which the JVM host
            // (Robolectric) only runs on its main thread
            InputStream cached = new FileInputStream(file);
            try {
                // A file that is not an image decodes to null, which the caller treats like any
                // other failure.
                return BitmapFactory.decodeStream(cached);
            } finally {
                cached.close();
            }
        } catch (Exception e) {
            // Any error, including a failed download, is logged and returns null instead of
            // propagating into the worker.
            e.printStackTrace();
            return null;
        }
    }
}
