/*
 * Opens a per-account SQLite file holding a sessions table, creating it at schema version 3 and
 * adding columns when a file from an older version is upgraded.
 */
package com.lannonix.unicorn.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class SessionsSQLiteHelper extends SQLiteOpenHelper {

    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS sessions(jid VARCHAR,resource VARCHAR,type INTEGER,body VARCHAR,last_update TIMESTAMP,unread_count INTEGER,delete_time TIMESTAMP,last_jid VARCHAR, UNIQUE (jid, resource, type))";
    private static final String ALTER_TABLE_DELETE = "ALTER TABLE sessions ADD COLUMN delete_time TIMESTAMP";
    private static final String ALTER_TABLE_LAST_JID = "ALTER TABLE sessions ADD COLUMN last_jid TIMESTAMP";
    private static final int SESSION_TABLE_VERSION = 3;

    public SessionsSQLiteHelper(Context context, String bareJid) {
        super(context, SessionsSQLiteHelper.getDatabaseName(bareJid, "session"), null, SESSION_TABLE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    /**
     * Steps run cumulatively: a database at version 1 gets both ALTERs, and one at version 2 gets
     * only the last_jid column. New installs go through onCreate instead, whose CREATE_TABLE
     * already has both columns.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            db.execSQL(ALTER_TABLE_DELETE);
        }
        if (oldVersion < 3) {
            db.execSQL(ALTER_TABLE_LAST_JID);
        }
    }

    /**
     * Uri.encode escapes characters such as @ and /, so each account maps to one flat file name,
     * e.g. user@host with "session" gives user%40host_session.db.
     */
    public static String getDatabaseName(String bareJid, String dbName) {
        return String.format("%s_%s.db", Uri.encode(bareJid), dbName);
    }
}
