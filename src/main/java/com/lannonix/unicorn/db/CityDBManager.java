/*
 * Gives read-only access to a SQLite database shipped as a raw resource. openDatabase copies the
 * resource into the app's database path only when the file is missing, then opens it read-only and
 * keeps the handle so closeDatabase can release it.
 */
package com.lannonix.unicorn.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 随应用发布的只读数据库（raw 资源）：第一次打开时复制到应用的数据库目录
 */
public class CityDBManager {

    private final Context context;
    private final String dbName;
    private final int rawResId;
    private SQLiteDatabase database;

    public CityDBManager(Context context, String dbName, String packageName, int rawResId) {
        this.context = context;
        this.dbName = dbName;
        this.rawResId = rawResId;
    }

    /**
     * 复制或打开失败时返回 null
     */
    public SQLiteDatabase openDatabase() {
        File file = context.getDatabasePath(dbName);
        try {
            // An existing file is reused as is, so a newer raw resource is not copied until the
            // file is deleted.
            if (!file.exists()) {
                // The database directory may not exist yet on first launch.
                file.getParentFile().mkdirs();
                InputStream in = context.getResources().openRawResource(rawResId);
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    // Copies in 8192-byte chunks: a 20000-byte resource takes reads of 8192, 8192
                    // and 3616 bytes, and the loop ends when read returns -1.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                    out.close();
                }
            }
            database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        } catch (Exception e) {
            e.printStackTrace();
            // Deleting the partly written or unreadable file makes the next call copy it again
            // instead of reopening a broken copy.
            file.delete();
            database = null;
        }
        return database;
    }

    public void closeDatabase() {
        if (database != null) {
            database.close();
            database = null;
        }
    }
}
