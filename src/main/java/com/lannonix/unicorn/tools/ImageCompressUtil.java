/*
 * Prepares an image file for sending. Each method returns an Observable whose work runs only on
 * subscription, writes a file at target, and emits target's path. The file variant either copies
 * the file unchanged or decodes it downsampled through BitmapUtils.safeLoadBitmap. Every path that
 * has a bitmap ends in save, which shrinks the longer side to at most 1280 pixels and writes JPEG
 * at quality 80. Any exception reaches subscribers as onError.
 */
package com.lannonix.unicorn.tools;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import rx.Observable;

/**
 * 发送前压缩图片：结果写入 target，发出 target 的路径
 */
public class ImageCompressUtil {

    private static final int MAX_SIZE = 1280;
    private static final int QUALITY = 80;

    /**
     * original 为 true 时发原图（复制），否则缩到不超过 1280 像素并以 JPEG 保存
     */
    public static Observable<String> compressImage(final String filePath, final boolean original, final String target) {
        // fromCallable defers the file I/O until subscribe, and whatever call throws is delivered
        // through onError.
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                if (original) {
                    InputStream in = new FileInputStream(filePath);
                    OutputStream out;
                    // If target can't be opened, the input is closed before rethrowing, because
                    // copy, which closes both streams, is never reached.
                    try {
                        out = new FileOutputStream(target);
                    } catch (Exception e) {
                        in.close();
                        throw e;
                    }
                    copy(in, out);
                    return target;
                }
                // safeLoadBitmap closes the stream itself and returns null on a decode failure or
                // OutOfMemoryError; null is turned into an error for subscribers.
                Bitmap bitmap = BitmapUtils.safeLoadBitmap(new FileInputStream(filePath), MAX_SIZE, MAX_SIZE);
                if (bitmap == null) {
                    throw new IllegalArgumentException("not an image: " + filePath);
                }
                return save(bitmap, target);
            }
        });
    }

    public static Observable<String> compressImage(final Bitmap bitmap, final String target) {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return save(bitmap, target);
            }
        });
    }

    private static String save(Bitmap bitmap, String target) throws Exception {
        // The scale is capped at 1 so small images are never enlarged. For example, 4000×3000
        // gives 1280/4000 = 0.32, or 1280×960, while 800×600 keeps scale 1 and is saved as it is.
        float scale = Math.min(1f, (float) MAX_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap scaled = scale < 1f ? Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true) : bitmap;
        // Creates or overwrites the file at target; the finally block closes it even if compress
        // throws.
        OutputStream out = new FileOutputStream(new File(target));
        try {
            scaled.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } finally {
            out.close();
        }
        return target;
    }

    private static void copy(InputStream in, OutputStream out) throws Exception {
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
