/*
 * Handles content shared in from other apps: it pulls the first http(s) link out of text and
 * derives a favicon address for link cards. It also copies shared images into local files,
 * recording each successful copy in a static list so clearCacheFiles can delete them all later.
 */
package com.lannonix.unicorn.tools;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 其他应用分享进来的链接与图片
 */
public class ShareUtil {

    private static final Pattern URL = Pattern.compile("https?://[\\w\\-._~:/?#\\[\\]@!$&'()*+,;=%]+");

    /**
     * Guarded by synchronizing on the list itself, since copies and clears may come from different
     * threads.
     */
    private static final List<String> cacheFiles = new ArrayList<>();

    /**
     * 文字中的第一个网址，没有时为 null
     */
    public static String getUrlFromString(String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = URL.matcher(text);
        return matcher.find() ? matcher.group() : null;
    }

    /**
     * 链接卡片的默认图：网站的 favicon
     */
    public static String getUrlBeanImageUrl(String url) {
        Uri uri = Uri.parse(url);
        // Keeps only scheme and host; any port, path and query are replaced by /favicon.ico.
        return uri.getScheme() + "://" + uri.getHost() + "/favicon.ico";
    }

    /**
     * 把分享来的图片复制到 target，退出时由 clearCacheFiles 删除
     */
    public static void loadNetImageToCacheByUrl(Context context, String target, Uri uri) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // A path is recorded only after the whole stream was written, so failed copies are
            // never in the list.
            synchronized (cacheFiles) {
                cacheFiles.add(target);
            }
        } catch (Exception e) {
            e.printStackTrace();
            RyFileUtils.closeQuietly(out);
            // On failure the output is closed before the partly written target is deleted, so no
            // incomplete file is left behind.
            new File(target).delete();
        } finally {
            RyFileUtils.closeQuietly(in);
            RyFileUtils.closeQuietly(out);
        }
    }

    public static void clearCacheFiles(Context context) {
        synchronized (cacheFiles) {
            for (String path : cacheFiles) {
                new File(path).delete();
            }
            // Cleared after the loop so each path is deleted at most once per recording.
            cacheFiles.clear();
        }
    }
}
