/*
 * Creates the t_message table with an autoincrement id and columns for app code, user code,
 * content text and an integer send time. Any version upgrade drops the table, together with its
 * cached rows, before recreating it.
 */
package com.velnevik.mpc2.service;

import android.database.sqlite.SQLiteDatabase;

/**
 * t_message表：缓存尚未注册监听的APP收到的消息
 */
class MessgeDbHelper {
	static void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + MessageDbConstants.TABLE_NAME + " ("
				+ MessageDbConstants._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ MessageDbConstants.APPCODE + " TEXT, "
				+ MessageDbConstants.USERCODE + " TEXT, "
				+ MessageDbConstants.CONTENT + " TEXT, "
				+ MessageDbConstants.SENDTIME + " INTEGER)");
	}

	static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + MessageDbConstants.TABLE_NAME);
		onCreate(db);
	}
}
