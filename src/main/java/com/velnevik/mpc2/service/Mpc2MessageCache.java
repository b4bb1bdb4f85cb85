/*
 * Stores notifications for apps that are not listening in a local SQLite table and returns them by
 * app code. The database is opened on first use and kept in a static field, so every call in the
 * process shares one connection. query reads all rows for an app code and then deletes them, so
 * each saved message comes back from only one query.
 */
package com.velnevik.mpc2.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 对一些离线的消息进行缓存，调用query取出该APPCODE对应的消息后，
 * 会将这些缓存删除
 */
class Mpc2MessageCache {

	private static SQLiteDatabase db;

	private static SQLiteDatabase getSQLiteDatabase(Context context) {
		if (db == null) {
			db = new Mpc2Sqlite(context).getWritableDatabase();
		}
		return db;
	}

	/**
	 * Returns the new row id from insert, or -1 if the insert fails.
	 */
	public static long save(Context context, Mpc2Message message) {
		ContentValues values = new ContentValues();
		values.put(MessageDbConstants.APPCODE, message.appCode);
		values.put(MessageDbConstants.USERCODE, message.userCode);
		values.put(MessageDbConstants.CONTENT, message.content);
		values.put(MessageDbConstants.SENDTIME, message.sendTime);

		return getSQLiteDatabase(context).insert(MessageDbConstants.TABLE_NAME, null, values);
	}

	/**
	 * Filters by app code alone; the rows are deleted after reading, so a second call returns an
	 * empty list until new messages are saved.
	 */
	public static List<Mpc2Message> query(Context context, String appCode, String userCode) {

		String[] projection = {MessageDbConstants.APPCODE, MessageDbConstants.USERCODE, MessageDbConstants.CONTENT, MessageDbConstants.SENDTIME};
		String selection = MessageDbConstants.APPCODE + "=?";

		String[] selectionArgs = {appCode};

		Cursor cursor = getSQLiteDatabase(context).query(MessageDbConstants.TABLE_NAME, projection, selection, selectionArgs, null, null, null);

		List<Mpc2Message> list = new ArrayList<Mpc2Message>();

		if (cursor != null) {

			while (cursor.moveToNext()) {
				list.add(new Mpc2Message(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3)));

			}
			cursor.close();
		}else{
			return list;
		}
		
		String whereClause = MessageDbConstants.APPCODE + "=?";
		String [] whereArgs = {appCode};
		
		getSQLiteDatabase(context).delete(MessageDbConstants.TABLE_NAME, whereClause, whereArgs);
		
		return list;

	}

	public static class Mpc2Message {
		public String appCode;
		public long sendTime;
		public String content;
		public String userCode;

		public Mpc2Message(String appCode, String userCode, String content, long sendTime) {
			this.appCode = appCode;
			this.userCode = userCode;
			this.content = content;
			this.sendTime = sendTime;
		}

	}

}
