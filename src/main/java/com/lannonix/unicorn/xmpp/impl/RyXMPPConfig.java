/*
 * Static key-value access to a "config" table with "key" and "value" columns, kept in two
 * databases. The per-user database is chosen by the connection's JID through RyDatabaseHelper, and
 * the system database is shared. Each database has string and integer getters and setters; the
 * boolean helpers exist only for the system database and store 0 or 1. Getters return the given
 * default when no row matches, and setters use replace so a key keeps a single current value.
 */
package com.lannonix.unicorn.xmpp.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lannonix.unicorn.xmpp.interfaces.RyConnection;
import com.lannonix.unicorn.xmpp.interfaces.RyDatabaseHelper;

public class RyXMPPConfig {
	
	// config
	public static final String CONFIG_PRIVACY_VISIBLE = "config_privacy_visible";
	public static final String CONFIG_STRANGER_MESSAGE = "config_stranger_message";
	public static final String CONFIG_ORGANIZATION_SORT = "config_organization_sort";
	public static final String CONFIG_PRESENCE_STATUS = "presence_status";
	public static final String CONFIG_ORGANIZATION_DISABLE_PRESENCE = "config_organization_disable_presence";
	public static final String CONFIG_ORGANIZATION_WEIGHT = "config_organization_weight";
	public static final String CONFIG_ORGANIZATION_VERSION = "organization_version";
	public static final String CONFIG_LANGUAGE = "language";
	public static final String CONFIG_LAST_LOGIN_JID = "last_login_jid";
	public static final String CONFIG_SERVICE_GROUPCHAT = "config_service_groupchat";
	public static final String CONFIG_SERVICE_OFFLINEFILE = "config_service_offlinefile";
	public static final String CONFIG_SERVICE_LBS = "config_service_lbs";
	public static final String CONFIG_SERVICE_SERVICE_CENTER = "config_service_service_center";
	public static final String CONFIG_SERVICE_COWORKER = "config_service_coworker";
	public static final String CONFIG_SERVICE_THIRD_PARTY_APP = "config_service_third_party_app";
	public static final String CONFIG_SUPPORT_ORGANIZATION = "config_support_organization";
	public static final String CONFIG_SUPPORT_ORGANIZATION_VCARD = "config_support_organization_vcard";
	public static final String CONFIG_DICTIONARY_ORGANIZATION_VERSION = "dictionary_organization_version";
	
	// user database
	public static String getStringValue( RyConnection connection, RyDatabaseHelper databaseHelper, String key, String def) {
		// When the helper returns no user database, the default is returned and nothing is
		// queried.
		SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.other, false);
		if(db != null) {
			String selection = String.format("%s=?", "key");
			String[] selectionArgs = {key};
			// The key is bound as a selection argument, so any key text is matched literally.
			Cursor cursor = db.query("config",
					new String[] {"value"}, selection, selectionArgs, null, null, null, null);
			try {
				// The loop breaks after one pass, so it acts as an "if": only the first matching
				// row's value is used, and no row leaves def unchanged.
				while(cursor.moveToNext()) {
					def = cursor.getString(0);
					break;
				}
			} finally {
				cursor.close();
			}
		}
		return def;
	}
	
	public static void setStringValue(RyConnection connection, RyDatabaseHelper databaseHelper, String key, String value) {
		SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.other, true);
		// With no user database, the write is dropped without any error.
		if(db != null) {
			ContentValues configValues = new ContentValues();
			configValues.put("key", key);
			configValues.put("value", value);
			// SQLite REPLACE inserts the row or, on a uniqueness conflict, deletes the clashing
			// row and inserts this one.
			db.replace("config", null, configValues);
		}
	}
	
	public static int getIntegerValue(RyConnection connection, RyDatabaseHelper databaseHelper, String key, int def) {
		SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.other, false);
		if(db != null) {
			String selection = String.format("%s=?", "key");
			String[] selectionArgs = {key};
			Cursor cursor = db.query("config",
					new String[] {"value"}, selection, selectionArgs, null, null, null, null);
			try {
				while(cursor.moveToNext()) {
					// The value column is read as an int whatever the declared column type, and
					// only the first row counts.
					def = cursor.getInt(0);
					break;
				}
			} finally {
				cursor.close();
			}
		}
		return def;
	}
	
	public static void setIntegerValue(RyConnection connection, RyDatabaseHelper databaseHelper, String key, int value) {
		SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.other, true);
		if(db != null) {
			ContentValues configValues = new ContentValues();
			configValues.put("key", key);
			configValues.put("value", value);
			db.replace("config", null, configValues);
		}
	}
	
	// system database
	public static String getStringValue(RyDatabaseHelper databaseHelper, String key, String def) {
		// Unlike the per-user methods, the system methods do not check the database for null
		// before querying or writing.
		SQLiteDatabase db = databaseHelper.getSystemDatabase(false);
		String selection = String.format("%s=?", "key");
		String[] selectionArgs = {key};
		Cursor cursor = db.query("config",
				new String[] {"value"}, selection, selectionArgs, null, null, null, null);
		try {
			while(cursor.moveToNext()) {
				def = cursor.getString(0);
				break;
			}
		} finally {
			cursor.close();
		}
		return def;
	}
	
	public static void setStringValue(RyDatabaseHelper databaseHelper, String key, String value) {
		SQLiteDatabase db = databaseHelper.getSystemDatabase(true);
		ContentValues configValues = new ContentValues();
		configValues.put("key", key);
		configValues.put("value", value);
		db.replace("config", null, configValues);
	}
	
	public static int getIntegerValue(RyDatabaseHelper databaseHelper, String key, int def) {
		SQLiteDatabase db = databaseHelper.getSystemDatabase(false);
		String selection = String.format("%s=?", "key");
		String[] selectionArgs = {key};
		Cursor cursor = db.query("config",
				new String[] {"value"}, selection, selectionArgs, null, null, null, null);
		try {
			while(cursor.moveToNext()) {
				def = cursor.getInt(0);
				break;
			}
		} finally {
			cursor.close();
		}
		return def;
	}
	
	public static void setIntegerValue(RyDatabaseHelper databaseHelper, String key, int value) {
		SQLiteDatabase db = databaseHelper.getSystemDatabase(true);
		ContentValues configValues = new ContentValues();
		configValues.put("key", key);
		configValues.put("value", value);
		db.replace("config", null, configValues);
	}
	
	public static boolean getBooleanValue(RyDatabaseHelper databaseHelper, String key, boolean def) {
		// The boolean default becomes 1 or 0. For example, a default of true with no row gives 1
		// and so true, while a stored 0 gives false. Any nonzero stored value counts as true.
		return getIntegerValue(databaseHelper, key, def ? 1 : 0) != 0;
	}
	
	public static void setBooleanValue(RyDatabaseHelper databaseHelper, String key, boolean value) {
		setIntegerValue(databaseHelper, key, value ? 1 : 0);
	}
}
