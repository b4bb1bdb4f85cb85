/*
 * Two static helpers: encoding a bitmap as JPEG bytes, and turning a file or content Uri into a
 * file path.
 */
package cn.com.britevel.oa.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;

/**
 * 图片工具
 */
public class ImageUtils {

    /** JPEG（质量 100）字节 */
    public static byte[] Bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Quality 100 gives the largest JPEG output, and any transparency is lost.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        return bos.toByteArray();
    }

    /** file:// 直接取路径，content:// 查媒体库的文件路径 */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // The scheme comparison ignores case; any scheme other than file goes to the media query
        // below.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Reads the DATA column of the first row. The result is null when the query returns no
        // cursor or no rows; otherwise it is the column's value, which may itself be null.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
