/*
 * Resolves the app's working folders from an application Context. Data folders sit under the
 * external files directory, or the internal files directory when that is null, and cache and temp
 * folders under the external cache directory, or the internal cache directory. Each getter creates
 * its folder on demand before returning it; a failed mkdirs is not reported, so the returned
 * folder may not exist.
 */
package com.lannonix.unicorn.storage.impl;

import android.content.Context;
import android.net.Uri;

import com.lannonix.unicorn.storage.interfaces.RyDirectory;
import com.lannonix.unicorn.tools.XMPPUtils;

import java.io.File;
import java.io.IOException;

/**
 * 有外部存储时用应用的外部目录，否则用内部目录
 */
public class RyDirectoryImpl implements RyDirectory {

    private final Context context;

    public RyDirectoryImpl(Context context) {
        // Holding the application context keeps a shorter-lived Context such as an Activity from
        // being retained by this object.
        this.context = context.getApplicationContext();
    }

    private File root() {
        // getExternalFilesDir returns null when external storage is not available, which triggers
        // the internal fallback.
        File root = context.getExternalFilesDir(null);
        return root != null ? root : context.getFilesDir();
    }

    private static File mkdirs(File dir) {
        // The boolean result is ignored, and it is false as well when the folder already exists.
        dir.mkdirs();
        return dir;
    }

    @Override
    public File getCacheDir() {
        File cache = context.getExternalCacheDir();
        return mkdirs(new File(cache != null ? cache : context.getCacheDir(), "images"));
    }

    @Override
    public String getExternalStorageDirectory(Type type) {
        // The enum constant name becomes the folder name, e.g. Type.image gives <root>/image.
        return mkdirs(new File(root(), type.name())).getAbsolutePath();
    }

    @Override
    public File getUserRoot(String jid) {
        // The resource is dropped so every resource of a user shares one folder, and Uri.encode
        // turns characters such as @ into percent escapes, e.g. a@b/phone becomes users/a%40b.
        return mkdirs(new File(new File(root(), "users"), Uri.encode(XMPPUtils.parseBareAddress(jid))));
    }

    @Override
    public File newTempFile() {
        File cache = context.getExternalCacheDir();
        File dir = mkdirs(new File(cache != null ? cache : context.getCacheDir(), "temp"));
        try {
            // createTempFile creates a new empty file with a unique name between the ry_ prefix
            // and .tmp suffix.
            return File.createTempFile("ry_", ".tmp", dir);
        } catch (IOException e) {
            // If creation fails, a unique-looking path is returned without creating the file, so
            // callers may get a File that does not exist yet.
            return new File(dir, "ry" + System.nanoTime() + ".tmp");
        }
    }
}
