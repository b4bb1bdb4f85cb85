/*
 * Bitmap helpers for display: crop to a centered square, convert to grayscale, round the corners,
 * render a drawable resource at a fixed size, mask an image by a bubble shape, and decode a stream
 * with a power-of-two downsampling factor. Both masking methods depend on drawing order: the shape
 * goes onto the canvas first, then the image is drawn with SRC_IN so it keeps only the shape's
 * opaque area. safeLoadBitmap buffers its input so it can decode twice, first for bounds only and
 * then for pixels.
 */
package com.lannonix.unicorn.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * 取中间的正方形
     */
    public static Bitmap cropSquareBimtap(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Example: a 300×200 bitmap gives side 200 and a source offset of (50, 0), so the middle
        // 200×200 is kept.
        int side = Math.min(w, h);
        if (w == h) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, (w - side) / 2, (h - side) / 2, side, side);
    }

    public static Bitmap grayBitmap(Bitmap bitmap) {
        Bitmap gray = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 maps every color to its luminance and leaves alpha unchanged.
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(gray).drawBitmap(bitmap, 0, 0, paint);
        return gray;
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int roundPx) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The opaque rounded rectangle is the mask; with SRC_IN set afterwards, the bitmap drawn
        // next survives only where the mask has alpha, so swapping these two steps would lose the
        // rounding.
        canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * 把（点九）图片资源画成 width × height 的位图
     */
    public static Bitmap getNinePatch(Context context, int resId, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        // Bounds must be set before drawing; a nine-patch then stretches its stretchable regions
        // to fill exactly width × height.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * 以 background 的形状裁剪 bitmap（缩放到 width × height），用于聊天气泡中的图片
     */
    public static Bitmap mergeBitmap(Bitmap background, Bitmap bitmap, int width, int height) {
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The background is drawn at its own size from (0, 0); only the part inside width × height
        // is kept, and its alpha becomes the mask.
        canvas.drawBitmap(background, 0, 0, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The whole source is scaled to width × height without keeping its aspect ratio.
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, width, height), paint);
        return output;
    }

    /**
     * 按不超过 maxWidth × maxHeight 的采样率解码，内存不足时返回 null
     */
    public static Bitmap safeLoadBitmap(InputStream in, int maxWidth, int maxHeight) {
        try {
            // The whole stream is held in memory because BitmapFactory reads it twice, once for
            // bounds and once to decode.
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] bytes = new byte[8192];
            int n;
            while ((n = in.read(bytes)) > 0) {
                buffer.write(bytes, 0, n);
            }
            byte[] data = buffer.toByteArray();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sample = 1;
            // Doubles sample while halving once more would still reach the limit. Example:
            // 4000×3000 with both limits 1280 gives 2000 ≥ 1280, so sample becomes 2; at 2 the
            // values are 1000 and 750, so the loop stops and decoding yields about 2000×1500. The
            // limits must be positive, because with 0 the condition never turns false. For data
            // that isn't an image the bounds are -1, the loop doesn't run, and the final decode
            // returns null.
            while (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (IOException | OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
