/*
 * Hands out Android SQLite databases: one shared system database, and per-user databases split by
 * type, each in a file named from an optional prefix, the URL-encoded bare JID and a type segment.
 * getUserDatabase builds that name, then reuses or creates a RyUserSQLiteHelper keyed by it,
 * giving the helper the type's version, create statements and drop statements. The platform helper
 * runs onCreate or onUpgrade when the file is first opened. deleteUserDatabase rebuilds the same
 * name prefix to find a user's files among cached helpers. The public database methods synchronize
 * on this object, which guards the helper map and the lazily built system helper.
 */
package com.lannonix.unicorn.xmpp.impl;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.lannonix.unicorn.xmpp.interfaces.RyDatabaseHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * SQLiteDatabaseHelper
 */
public class RySQLiteDatabaseHelper implements RyDatabaseHelper {
	
	private Context context;
	/**
	 * Optional; when empty, database names have no prefix segment.
	 */
	private String prefixName;

	public RySQLiteDatabaseHelper(Context context){
		this.context = context;
	}
	
	public RySQLiteDatabaseHelper(Context context, String prefixName){
		this.context = context;
		this.prefixName = prefixName;
	}
	
	/**
	 * Maps each full database file name to its helper, so each file gets one SQLiteOpenHelper; it
	 * is read and written only inside synchronized methods.
	 */
	private Map<String, RyUserSQLiteHelper> userHelperMap = new HashMap<String, RyUserSQLiteHelper>(); 
	
	/**
	 * Uri.encode percent-escapes characters such as '@'. With bareJid "user@host" and name
	 * "message" the result is "user%40host_message.db", and with prefix "p" it is
	 * "p_user%40host_message.db". deleteUserDatabase matches this prefix and
	 * RyUserSQLiteHelper.onUpgrade picks migrations by the name's ending, so all three must change
	 * together.
	 */
	public static String getDatabaseName(String bareJid, String name, String prefixName){
		String databaseName = "";
		// TextUtils.isEmpty treats null and "" alike, so the one-argument constructor, which
		// leaves prefixName null, yields names without a prefix.
		if (TextUtils.isEmpty(prefixName)) {
			databaseName = String.format("%s_%s.db", Uri.encode(bareJid), name);
		} else {
			databaseName = String.format("%s_%s_%s.db", prefixName, Uri.encode(bareJid), name);
		}
		return databaseName;
	}
	
	/**
	 * The type only picks the name segment; other and any unlisted type both map to "other" and so
	 * share one file.
	 */
	public String getDatabaseName(String bareJid, Type type){
		String databaseName = "";
		switch (type) {
		case message:
			databaseName = getDatabaseName(bareJid, "message", prefixName);
			break;
		case organization:
			databaseName = getDatabaseName(bareJid, "organization", prefixName);
			break;
		case dictionary:
			databaseName =  getDatabaseName(bareJid, "dictionary", prefixName);
			break;
		case other:
			databaseName =  getDatabaseName(bareJid, "other", prefixName);
			break;
		default:
			databaseName =  getDatabaseName(bareJid, "other", prefixName);
			break;
		}
		return databaseName;
	}
	
	/**
	 * Gives the full current schema for a new file of the given type, run statement by statement
	 * in onCreate. The other and default lists are identical. A new file and an upgraded one match
	 * only if each list equals the state that onUpgrade's steps reach for the same version.
	 */
	private String[] getSQLCreate(Type type) {
		String[] createSQL = null;
		switch (type) {
		case message:
			createSQL = new String[] {
    				"create table message (id integer primary key autoincrement, packet VARCHAR, jid VARCHAR, resource VARCHAR, send SMALLINT, subject VARCHAR, stamp TIMESTAMP, body VARCHAR, type SMALLINT, read SMALLINT, device VARCHAR, match_resource VARCHAR, extra VARCHAR, text VARCHAR, packet_type SMALLINT, state SMALLINT);",
    				"create table notice (id integer primary key autoincrement, packet VARCHAR, jid VARCHAR, send SMALLINT, subject VARCHAR, stamp TIMESTAMP, body VARCHAR, read SMALLINT, receipt SMALLINT);",
    				"create table dynamic (id integer primary key autoincrement, dynamic_id VARCHAR, text VARCHAR, pictures VARCHAR, remind VARCHAR, location VARCHAR, timestamp TIMESTAMP, owner VARCHAR,video VARCHAR,picturetext VARCHAR);",
                    "create table dynamic_comment (id integer primary key autoincrement, com_id VARCHAR, from_ VARCHAR, text VARCHAR, target VARCHAR, timestamp TIMESTAMP, dynamic_id VARCHAR);",
                    "create table dynamic_praise (id integer primary key autoincrement, jid VARCHAR, timestamp TIMESTAMP, dynamic_id VARCHAR);",
                    "create table coworker_remind (id integer primary key autoincrement, remind_from VARCHAR, remind_dynamic_id VARCHAR, remind_com_id VARCHAR, remind_type VARCHAR, body VARCHAR, remind_stamp TIMESTAMP, remind_read SMALLINT);"
			};
			break;
		case dictionary:
			// An FTS3 full-text virtual table rather than an ordinary one, so it has no
			// autoincrement id column and is searched through full-text queries.
			createSQL = new String[] {
    				"CREATE VIRTUAL TABLE dictionary USING fts3(type SMALLINT, sub_type SMALLINT, keyword VARCHAR, tokens VARCHAR, content VARCHAR);"
			};
			break;
		case organization:
			createSQL = new String[] {
    				"create table organization (id integer primary key autoincrement, parent VARCHAR, jid VARCHAR, groupid VARCHAR, name VARCHAR, type SMALLINT, sex SMALLINT, py VARCHAR, pyinitials VARCHAR, sip VARCHAR, phone VARCHAR, mobile VARCHAR, weight INTEGER, position VARCHAR, email VARCHAR, number VARCHAR);"
			};
			break;
		case other:
			createSQL = new String[] {
    				"create table session (id integer primary key autoincrement, jid VARCHAR, source VARCHAR, last TIMESTAMP, type SMALLINT,UNIQUE (jid, type,source));",
    				"create table invite (id integer primary key autoincrement, jid VARCHAR, extra VARCHAR, message VARCHAR, stamp TIMESTAMP, type SMALLINT, state SMALLINT);",
                   "create table invite_handle (id integer primary key autoincrement, jid VARCHAR, handle SMALLINT, state SMALLINT, UNIQUE (jid));",
    				"create table transfer (id integer primary key autoincrement, jid VARCHAR, send SMALLINT, local VARCHAR, service VARCHAR, session VARCHAR, hash VARCHAR, state SMALLINT, size INTEGER, mime VARCHAR, reason SMALLINT, type SMALLINT, UNIQUE (session));",
    				"create table groupchat (id integer primary key autoincrement, jid VARCHAR, name VARCHAR, UNIQUE (jid));",
    				"create table discussion (id integer primary key autoincrement, jid VARCHAR, subject VARCHAR, UNIQUE (jid));",
    				"create table roster (id integer primary key autoincrement, jid VARCHAR, name VARCHAR, subscription SMALLINT, subscription_status SMALLINT, groups VARCHAR, UNIQUE (jid));",
			        "create table application (id integer primary key autoincrement, appid VARCHAR, title VARCHAR, image VARCHAR, url VARCHAR, tags VARCHAR, loadtype SMALLINT, type SMALLINT, downloadurl VARCHAR,extra VARCHAR,location_type SMALLINT,badge VARCHAR, followed SMALLINT, servicetype SMALLINT,favorite SMALLINT,sort FLOAT);",
    				"create table config (id integer primary key autoincrement, key VARCHAR, value VARCHAR, UNIQUE (key));",
    				"create table servertime (id integer primary key autoincrement, jid VARCHAR, stamp TIMESTAMP, type VARCHAR, UNIQUE (jid, type));",
    				"create table recent_mc_channles(id integer primary key autoincrement, channelId text, name text, note text, tags text, last timestamp, UNIQUE(channelId));",
    				"create table seat_room(id integer primary key autoincrement, seat_jid text, room_jid text, UNIQUE(room_jid));",
    				"create table groupmember (id integer primary key autoincrement, group_jid VARCHAR, member_jid VARCHAR, member_type VARCHAR, UNIQUE (group_jid, member_jid));"
			};
			break;
		default:
			createSQL = new String[] {
    				"create table session (id integer primary key autoincrement, jid VARCHAR, source VARCHAR, last TIMESTAMP, type SMALLINT,UNIQUE (jid, type,source));",
    				"create table invite (id integer primary key autoincrement, jid VARCHAR, extra VARCHAR, message VARCHAR, stamp TIMESTAMP, type SMALLINT, state SMALLINT);",
                    "create table invite_handle (id integer primary key autoincrement, jid VARCHAR, handle SMALLINT, state SMALLINT, UNIQUE (jid));",
    				"create table transfer (id integer primary key autoincrement, jid VARCHAR, send SMALLINT, local VARCHAR, service VARCHAR, session VARCHAR, hash VARCHAR, state SMALLINT, size INTEGER, mime VARCHAR, reason SMALLINT, type SMALLINT, UNIQUE (session));",
    				"create table groupchat (id integer primary key autoincrement, jid VARCHAR, name VARCHAR, UNIQUE (jid));",
    				"create table discussion (id integer primary key autoincrement, jid VARCHAR, subject VARCHAR, UNIQUE (jid));",
    				"create table roster (id integer primary key autoincrement, jid VARCHAR, name VARCHAR, subscription SMALLINT, subscription_status SMALLINT, groups VARCHAR, UNIQUE (jid));",
			        "create table application (id integer primary key autoincrement, appid VARCHAR, title VARCHAR, image VARCHAR, url VARCHAR, tags VARCHAR, loadtype SMALLINT, type SMALLINT, downloadurl VARCHAR,extra VARCHAR,location_type SMALLINT,badge VARCHAR, followed SMALLINT, servicetype SMALLINT,favorite SMALLINT,sort FLOAT);",
    				"create table config (id integer primary key autoincrement, key VARCHAR, value VARCHAR, UNIQUE (key));",
    				"create table servertime (id integer primary key autoincrement, jid VARCHAR, stamp TIMESTAMP, type VARCHAR, UNIQUE (jid, type));",
    				"create table recent_mc_channles(id integer primary key autoincrement, channelId text, name text, note text, tags text, last timestamp, UNIQUE(channelId));",
    				"create table seat_room(id integer primary key autoincrement, seat_jid text, room_jid text, UNIQUE(room_jid));",
    				"create table groupmember (id integer primary key autoincrement, group_jid VARCHAR, member_jid VARCHAR, member_type VARCHAR, UNIQUE (group_jid, member_jid));"
			};
			break;
		}
		return createSQL;
	}
	
	/**
	 * The message, organization and dictionary versions come from RyDatabaseHelper constants; the
	 * other file is at 36, which is what lets the oldVersion < 36 step in onUpgrade run. Raising a
	 * version pairs with a new onUpgrade step and the new schema in getSQLCreate.
	 */
	private int getDatabaseVersion(Type type) {
		int version = 36;
		switch (type) {
		case organization:
			version = DATABASE_USER_ORGANIZATION_VERSION;
			break;
		case message:
			version = DATABASE_USER_MESSAGE_VERSION;
			break;
		case dictionary:
			version = DATABASE_USER_DICTIONARY_VERSION;
			break;
		case other:
			version = 36;
			break;
		default:
			version = 36;
			break;
		}
		return version;
	}
	
	/**
	 * These drop statements go to each RyUserSQLiteHelper together with the create statements.
	 */
	private String[] getSQLDrop(Type type) {
		String[] dropSQL = null;
		switch (type) {
		case message:
			dropSQL = new String[] {
    				"DROP TABLE IF EXISTS message", "DROP TABLE IF EXISTS notice"
			};
			break;
		case organization:
			dropSQL = new String[] {
    				"DROP TABLE IF EXISTS organization"
			};
			break;
		case dictionary:
			dropSQL = new String[] {
    				"DROP TABLE IF EXISTS dictionary"
			};
			break;
		case other:
			dropSQL = new String[] { 
    				"DROP TABLE IF EXISTS session", "DROP TABLE IF EXISTS invite",
                     "DROP TABLE IF EXISTS invite_handle", "DROP TABLE IF EXISTS transfer",
    				"DROP TABLE IF EXISTS groupchat", "DROP TABLE IF EXISTS discussion",
    				"DROP TABLE IF EXISTS roster", "DROP TABLE IF EXISTS application", "DROP TABLE IF EXISTS config",
    				"DROP TABLE IF EXISTS servertime","drop table if exists recent_mc_channles",
    				"DROP TABLE IF EXISTS groupmember"
			};
			break;
		default:
			dropSQL = new String[] { 
    				"DROP TABLE IF EXISTS session", "DROP TABLE IF EXISTS invite",
                     "DROP TABLE IF EXISTS invite_handle", "DROP TABLE IF EXISTS transfer",
    				"DROP TABLE IF EXISTS groupchat", "DROP TABLE IF EXISTS discussion",
    				"DROP TABLE IF EXISTS roster", "DROP TABLE IF EXISTS application", "DROP TABLE IF EXISTS config",
    				"DROP TABLE IF EXISTS servertime","drop table if exists recent_mc_channles",
    				"DROP TABLE IF EXISTS groupmember"
			};
			break;
		}
		return dropSQL;
	}
	
	/**
	 * Returns null for an empty or null JID. The first call for a file builds and caches its
	 * helper, and later calls in either access mode reuse it. Opening may run onCreate or
	 * onUpgrade inside this call, and other callers wait on the lock meanwhile.
	 */
	@Override
	synchronized public  SQLiteDatabase getUserDatabase(String bareJid, Type type, boolean writeAble) {
		if (TextUtils.isEmpty(bareJid)) {
			return null;
		}
		
		String dbName = getDatabaseName(bareJid, type);
		RyUserSQLiteHelper helper = userHelperMap.get(dbName);
		if (helper == null) {
			helper = new RyUserSQLiteHelper(context, dbName, getDatabaseVersion(type),getSQLCreate(type), getSQLDrop(type));
			userHelperMap.put(dbName, helper);
		}
		// getReadableDatabase normally returns the same writable handle and falls back to
		// read-only only when the file cannot be opened for writing.
		return writeAble ? helper.getWritableDatabase() : helper.getReadableDatabase();
	}
	
	/**
	 * Only files whose helper sits in userHelperMap are deleted, which means those opened through
	 * getUserDatabase on this instance. With no prefix and JID "user@host", namePrefix is
	 * "user%40host_", matching user%40host_message.db and user%40host_other.db.
	 */
	@Override
	public synchronized void deleteUserDatabase(String bareJid){
		// database names are built by getDatabaseName(bareJid, name, prefixName)
		String encodedJid = Uri.encode(bareJid);
		String namePrefix = TextUtils.isEmpty(prefixName) ? encodedJid + "_" : prefixName + "_" + encodedJid + "_";
		for (String dbName : userHelperMap.keySet()) {
			if (dbName.startsWith(namePrefix))  {
				RyUserSQLiteHelper helper = userHelperMap.get(dbName);
				if (helper != null) {
					// Closing first releases the open connection on the file about to be deleted.
					helper.close();
				}
				context.deleteDatabase(dbName);
			}
		}
	}
	
	/**
	 * Built on the first getSystemDatabase call and reused after that.
	 */
	private RySystemSQLiteHelper systemSQLiteHelper;

	@Override
	public synchronized SQLiteDatabase getSystemDatabase(boolean writeAble) {
		if (systemSQLiteHelper == null) {
			systemSQLiteHelper = new RySystemSQLiteHelper(context);
		}
		return writeAble ? systemSQLiteHelper.getWritableDatabase() : systemSQLiteHelper.getReadableDatabase();
	}
	
	/**
	 * Owns the system file with media, property, vcard and config tables. Any upgrade drops all
	 * four and recreates them empty, so their rows are lost.
	 */
	private class RySystemSQLiteHelper extends SQLiteOpenHelper {

		public RySystemSQLiteHelper(Context context) {
			// The file name carries no JID, so every user shares this database.
			super(context, DATABASE_SYSTEM, null, DATABASE_SYSTEM_VERSION);
			
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table media (id integer primary key autoincrement, hash VARCHAR, service VARCHAR, local VARCHAR, state SMALLINT, UNIQUE (hash, service));");
			db.execSQL("create table property (id integer primary key autoincrement, jid VARCHAR, name VARCHAR, type INTEGER, image VARCHAR, phone VARCHAR, mobile VARCHAR, sip VARCHAR, position VARCHAR, jid_group VARCHAR, email VARCHAR, UNIQUE (jid));");
			db.execSQL("create table vcard (id integer primary key autoincrement, jid VARCHAR, normal VARCHAR, org VARCHAR, UNIQUE (jid));");
			db.execSQL("create table config (id integer primary key autoincrement, key VARCHAR, value VARCHAR, UNIQUE (key));");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS media");
			db.execSQL("DROP TABLE IF EXISTS property");
			db.execSQL("DROP TABLE IF EXISTS vcard");
			db.execSQL("DROP TABLE IF EXISTS config");
			onCreate(db);		
		}
	}
	
	/**
	 * Runs the per-type create list on a new file and, on upgrade, applies version-gated
	 * migrations chosen by the file name's ending. A dictionary file matches no branch, so
	 * upgrading it changes no tables.
	 */
	private class RyUserSQLiteHelper extends SQLiteOpenHelper {
		
		private String databaseName;
		private String[] sqlCreate;
		private String[] sqlDrop;
		
		public RyUserSQLiteHelper(Context context, String databaseName, int version, String[] sqlCreate, String[] sqlDrop) {
			// The platform compares this version with the one stored in the file to choose between
			// onCreate and onUpgrade.
			super(context, databaseName, null, version);
			this.sqlCreate = sqlCreate;
			this.sqlDrop = sqlDrop;
			this.databaseName = databaseName;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			for (String sql : sqlCreate) {
				db.execSQL(sql);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Each step tests only oldVersion, so an old file runs every later step in order. From
            // 30 to 36 it adds session.source, creates seat_room, adds the four application
            // columns, then creates groupmember.
            if (databaseName.endsWith("other.db")) {

                if (oldVersion  <= 24) {
                    db.execSQL("create table invite_handle (id integer primary key autoincrement, jid VARCHAR, handle SMALLINT, state SMALLINT, UNIQUE (jid));");
                }
                	if (oldVersion <= 25){
                		db.execSQL("create table servertime (id integer primary key autoincrement, jid VARCHAR, stamp TIMESTAMP, type VARCHAR, UNIQUE (jid, type));");
                	}
                
                	if (oldVersion <= 26){
                		db.execSQL("create table recent_mc_channles(id integer primary key autoincrement, channelId text, name text, note text, tags text, last timestamp, UNIQUE(channelId));");
                	}
                	// The rebuilt application table already has followed, servicetype, favorite
                	// and sort. So for oldVersion up to 29 the later ALTER TABLE steps fail with a
                	// duplicate column error, and their catch blocks swallow it.
                	if(oldVersion <= 29){
                		db.execSQL("DROP TABLE IF EXISTS application");
                		db.execSQL("create table application (id integer primary key autoincrement, appid VARCHAR, title VARCHAR, image VARCHAR, url VARCHAR, tags VARCHAR, loadtype SMALLINT, type SMALLINT, downloadurl VARCHAR,extra VARCHAR,location_type SMALLINT,badge VARCHAR, followed SMALLINT, servicetype SMALLINT,favorite SMALLINT,sort FLOAT);");
                	}
                	// A failure here is printed and the upgrade continues with the next step.
                	if(oldVersion < 31){
                		try {
							db.execSQL("ALTER TABLE session ADD COLUMN source VARCHAR;");
						} catch (Exception e) {
							e.printStackTrace();
						}
                	}
	               	if (oldVersion < 32){
	               		db.execSQL("create table seat_room(id integer primary key autoincrement, seat_jid text, room_jid text, UNIQUE(room_jid));");
	               	}
	               	if (oldVersion < 33) {
	               		try {
	               			db.execSQL("ALTER TABLE application ADD COLUMN followed SMALLINT;");
	               		} catch (SQLException e) {
	               		}
	               		try {
	               			db.execSQL("ALTER TABLE application ADD COLUMN servicetype SMALLINT;");
	               		} catch (SQLException e) {
	               		}
	               	}
	               	
	               	if (oldVersion < 34){
	               		try {
	               			db.execSQL("ALTER TABLE application ADD COLUMN favorite SMALLINT;");
	               		} catch (SQLException e) {
	               		}
	               	}
	               	if (oldVersion < 35){
	               		try {
	               			db.execSQL("ALTER TABLE application ADD COLUMN sort FLOAT");
	               		} catch (SQLException e) {
	               		}
	               	}
	               	if (oldVersion < 36){
	               		db.execSQL("create table groupmember (id integer primary key autoincrement, group_jid VARCHAR, member_jid VARCHAR, member_type VARCHAR, UNIQUE (group_jid, member_jid));");
	               	}
            }
            // Organization files older than 26 lose their rows, since the table is dropped and
            // recreated with the current columns.
            if (databaseName.endsWith("organization.db")) {
                if (oldVersion  <= 25) {
                    db.execSQL("DROP TABLE IF EXISTS organization");
                    db.execSQL("create table organization (id integer primary key autoincrement, parent VARCHAR, jid VARCHAR, groupid VARCHAR, name VARCHAR, type SMALLINT, sex SMALLINT, py VARCHAR, pyinitials VARCHAR, sip VARCHAR, phone VARCHAR, mobile VARCHAR, weight INTEGER, position VARCHAR, email VARCHAR, number VARCHAR);");
                }
            }
            // From 28, message.db gains dynamic_comment and dynamic_praise, gets packet_type added
            // to message, and has dynamic and coworker_remind dropped and rebuilt empty.
            if(databaseName.endsWith("message.db")) {
                if (oldVersion < 29) {
                    db.execSQL("create table dynamic_comment (id integer primary key autoincrement, com_id VARCHAR, from_ VARCHAR, text VARCHAR, target VARCHAR, timestamp TIMESTAMP, dynamic_id VARCHAR);");
                    db.execSQL("create table dynamic_praise (id integer primary key autoincrement, jid VARCHAR, timestamp TIMESTAMP, dynamic_id VARCHAR);");
                }
                if (oldVersion < 32){
                	try {
                		// If this ALTER fails, for instance because the column exists, the error
                		// is dropped and the later steps still run.
                		db.execSQL("ALTER TABLE message ADD COLUMN packet_type SMALLINT;");
                	} catch (SQLException e) {
                	}
                }
                if(oldVersion < 33) {
                    db.execSQL("DROP TABLE IF EXISTS dynamic");
                    db.execSQL("create table dynamic (id integer primary key autoincrement, dynamic_id VARCHAR, text VARCHAR, pictures VARCHAR, remind VARCHAR, location VARCHAR, timestamp TIMESTAMP, owner VARCHAR,video VARCHAR,picturetext VARCHAR);");
                }
				if (oldVersion < 34) {
					db.execSQL("DROP TABLE IF EXISTS coworker_remind");
					db.execSQL("create table coworker_remind (id integer primary key autoincrement, remind_from VARCHAR, remind_dynamic_id VARCHAR, remind_com_id VARCHAR, remind_type VARCHAR, body VARCHAR, remind_stamp TIMESTAMP, remind_read SMALLINT);");
				}
            }
		}
	}
	
}
