/*
 * MIME-type helpers for files. getMimeType looks up an extension in a built-in table, then in
 * Android's MimeTypeMap, and falls back to application/octet-stream. The is* predicates classify a
 * type string by prefix, substring or exact match. closeQuietly and readableFileSize stand on
 * their own.
 */
package com.lannonix.unicorn.tools;

import android.webkit.MimeTypeMap;

import java.io.Closeable;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RyFileUtils {

    public static final String MIMETYPE_JPG = "image/jpeg";
    public static final String MIMETYPE_AUDIO_AMR = "audio/amr";

    public static void closeQuietly(Closeable closeable) {
        // Null is ignored, and an IOException from close is swallowed.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        // Flat list of extension/type pairs read two at a time, so its length must stay even or
        // the static initializer fails. A repeated extension would keep its last type.
        String[] table = {
                "jpg", MIMETYPE_JPG, "jpeg", MIMETYPE_JPG, "png", "image/png", "gif", "image/gif", "bmp", "image/bmp",
                "webp", "image/webp", "amr", MIMETYPE_AUDIO_AMR, "mp3", "audio/mpeg", "wav", "audio/x-wav",
                "aac", "audio/aac", "m4a", "audio/mp4", "mp4", "video/mp4", "3gp", "video/3gpp", "txt", "text/plain",
                "pdf", "application/pdf", "doc", "application/msword",
                "docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                "xls", "application/vnd.ms-excel",
                "xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                "ppt", "application/vnd.ms-powerpoint",
                "pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                "zip", "application/zip", "rar", "application/x-rar-compressed", "7z", "application/x-7z-compressed",
                "apk", "application/vnd.android.package-archive"};
        for (int i = 0; i < table.length; i += 2) {
            MIME_TYPES.put(table[i], table[i + 1]);
        }
    }

    /**
     * 按扩展名取 MIME 类型，未知时为 application/octet-stream
     */
    public static String getMimeType(String fileName) {
        String extension = "";
        // Only the text after the last dot counts, lowercased: "Photo.JPG" gives "jpg" and
        // image/jpeg, and "a.tar.gz" gives "gz". A null name, a name without a dot, or one ending
        // in "." leaves the extension empty, which the table doesn't contain.
        if (fileName != null && fileName.lastIndexOf('.') >= 0) {
            extension = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        }
        String mime = MIME_TYPES.get(extension);
        if (mime == null) {
            // The platform map is asked only for extensions the built-in table lacks.
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return mime == null ? "application/octet-stream" : mime;
    }

    public static boolean isImage(String mimeType) {
        // The predicates need a non-null type; getMimeType never returns null, so its result can
        // be passed straight in.
        return mimeType.startsWith("image/");
    }

    public static boolean isAudio(String mimeType) {
        return mimeType.startsWith("audio/");
    }

    public static boolean isVideo(String mimeType) {
        return mimeType.startsWith("video/");
    }

    public static boolean isPlainText(String mimeType) {
        return mimeType.startsWith("text/");
    }

    public static boolean isWord(String mimeType) {
        // Matching substrings covers both the older binary type and the Office Open XML type
        // listed in the table.
        return mimeType.contains("msword") || mimeType.contains("wordprocessingml");
    }

    public static boolean isExcel(String mimeType) {
        return mimeType.contains("ms-excel") || mimeType.contains("spreadsheetml");
    }

    public static boolean isPowerPoint(String mimeType) {
        return mimeType.contains("ms-powerpoint") || mimeType.contains("presentationml");
    }

    public static boolean isPDF(String mimeType) {
        return mimeType.equals("application/pdf");
    }

    public static boolean isCompressedFile(String mimeType) {
        // Substring tests: "application/zip" matches "zip", "application/x-7z-compressed" matches
        // "7z", and any type containing "tar" counts as well.
        return mimeType.contains("zip") || mimeType.contains("rar") || mimeType.contains("7z")
                || mimeType.contains("tar");
    }

    public static boolean isApk(String mimeType) {
        return mimeType.equals("application/vnd.android.package-archive");
    }

    /**
     * 例如 1536 得 “1.5 KB”
     */
    public static String readableFileSize(long size) {
        // Zero and negative sizes both print as "0 B".
        if (size <= 0) {
            return "0 B";
        }
        String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // group is the floor of log base 1024, capped at TB. For 1536 that is 1, and 1536/1024 =
        // 1.5 gives "1.5 KB"; 1023 stays in group 0 as "1,023 B". The pattern allows one decimal
        // and uses the default locale's separators.
        int group = Math.min(units.length - 1, (int) (Math.log10(size) / Math.log10(1024)));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, group)) + " " + units[group];
    }
}
