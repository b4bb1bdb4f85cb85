// Stand-in for com.ipaulpro.afilechooser.utils.FileUtils (aFileChooser, not served by any registry): the
// file path behind a file:// or content:// Uri.
package com.ipaulpro.afilechooser.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class FileUtils {
    /**
     * The path of a file Uri, or the _data column a content provider gives for it; null when unknown.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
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
