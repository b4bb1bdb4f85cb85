/*
 * Opens the mpc2.db database at schema version 1 and hands creating and upgrading its tables to
 * MessgeDbHelper.
 */
package com.velnevik.mpc2.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class Mpc2Sqlite extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "mpc2.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on the next open, with the old and new
	 * numbers.
	 */
	private static final int INIT_VERSION = 1;

	public Mpc2Sqlite(Context context) {
		super(context, DATABASE_NAME, null, INIT_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		MessgeDbHelper.onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		MessgeDbHelper.onUpgrade(db, oldVersion, newVersion);
	}

}
