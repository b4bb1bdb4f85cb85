/*
 * Holds the names, version numbers and SQL text that describe the app's SQLite storage, and
 * declares the three calls that hand out or remove the databases. Table and column name constants
 * are joined into CREATE and DROP statements. Every part is a constant, so each statement is a
 * compile-time constant that matches the names it is built from, and renaming one name constant
 * changes every statement that uses it. Storage is split into one system database and per-user
 * databases. A user database is picked by username together with the nested Type enum, whose four
 * values share their names with the four DATABASE_USER_* constants.
 */
package com.lannonix.unicorn.xmpp.interfaces;

import android.database.sqlite.SQLiteDatabase;

/**
 * This interface is to define the database helper operations.
 */
public interface RyDatabaseHelper {
	/**
	 * Only the system name carries a .db extension; the user database names below are bare words.
	 */
	String	DATABASE_SYSTEM				     = "system.db";
	/**
	 * Each database name has its own version constant, and the five numbers are separate values
	 * rather than one shared counter.
	 */
	int		DATABASE_SYSTEM_VERSION          = 9;

	/**
	 * Three user database names also equal table names (message, organization, dictionary), but
	 * database names and table names live in different namespaces, so the overlap causes no clash.
	 */
	String	DATABASE_USER_DICTIONARY	  = "dictionary";
	int		DATABASE_USER_DICTIONARY_VERSION = 22;

	String	DATABASE_USER_MESSAGE		  = "message";
	int		DATABASE_USER_MESSAGE_VERSION = 34;

	String	DATABASE_USER_ORGANIZATION		 = "organization";
	int		DATABASE_USER_ORGANIZATION_VERSION = 26;

	String	DATABASE_USER_OTHER		   = "other";
	int		DATABASE_USER_OTHER_VERSION = 35;

	// Tables
	String	TABLE_MESSAGE			 = "message";
	/**
	 * Table names are spliced into the SQL strings unquoted, so any new value must stay a valid
	 * SQLite identifier that is not a reserved word.
	 */
	String	TABLE_NOTICE			 = "notice";
	String	TABLE_ROSTER			 = "roster";
    String  TABLE_GROUP_MEMBER       = "groupmember";
	String	TABLE_SESSION			 = "session";
	String	TABLE_SERVER_TIME		 = "servertime";
	String	TABLE_VCARD				 = "vcard";
	String	TABLE_TRANSFER			 = "transfer";
	String	TABLE_MEDIA			     = "media";
	String	TABLE_INVITE			 = "invite";
	String	TABLE_INVITE_HANDLE		 = "invite_handle";
	String	TABLE_PROPERTY			 = "property";
	String	TABLE_CONFIG			 = "config";
	String	TABLE_ORGANIZATION		 = "organization";
	String	TABLE_DICTIONARY		 = "dictionary";
	String	TABLE_GROUPCHAT			 = "groupchat";
	String	TABLE_DISCUSSION		 = "discussion";
	/**
	 * This is the same string as TABLE_CONFIG, so SQL_CREATE_CONFIG and SQL_CREATE_SYSTEM_CONFIG
	 * both create a table named config. Running both against one database fails on the second
	 * statement.
	 */
	String	TABLE_SYSTEM_CONFIG		 = "config";
	String	TABLE_DYNAMIC		 	 = "dynamic";
	String	TABLE_DYNAMIC_COMMENT = "dynamic_comment";
	String	TABLE_DYNAMIC_PRAISE	 = "dynamic_praise";
	String	TABLE_COWORKER_REMIND  = "coworker_remind";
	/**
	 * The table name stored in a database is exactly this string, so changing it points the CREATE
	 * and DROP statements at a new table and leaves rows in the old one out of reach.
	 */
	String	TABLE_MC_RECENT_CHANNELS  = "recent_mc_channles";
	String	TABLE_SEAT_ROOMS  = "seat_room";
	String	TABLE_APPLICATION  = "application";

	// Columns
	String	COLUMN_CONFIG_KEY				  = "key";
	String	COLUMN_CONFIG_VALUE				  = "value";

	/**
	 * These constants are not in the CREATE statement's order, which puts packet_type and state
	 * last; column order in the table follows the SQL, not this list.
	 */
	String	COLUMN_MESSAGE_PACKET_TYPE		  = "packet_type";
	String	COLUMN_MESSAGE_PACKET			  = "packet";
	String	COLUMN_MESSAGE_JID				  = "jid";
	String	COLUMN_MESSAGE_RESOURCE			  = "resource";
	String	COLUMN_MESSAGE_SEND				  = "send";
	String	COLUMN_MESSAGE_SUBJECT			  = "subject";
	String	COLUMN_MESSAGE_STAMP			  = "stamp";
	String	COLUMN_MESSAGE_BODY				  = "body";
	String	COLUMN_MESSAGE_TYPE				  = "type";
	String	COLUMN_MESSAGE_READ				  = "read";
	String	COLUMN_MESSAGE_DEVICE			  = "device";
	String	COLUMN_MESSAGE_MATCH_RESOURCES	  = "match_resource";
	String	COLUMN_MESSAGE_EXTRA			  = "extra";
	String	COLUMN_MESSAGE_TEXT				  = "text";
    String  COLUMN_MESSAGE_STATE              = "state";
	/**
	 * Several notice column names (packet, jid, send, subject, stamp, body, read) equal the
	 * message ones, but they address their own table, so the constants match only in value.
	 */
	String	COLUMN_NOTICE_PACKET			  = "packet";
	String	COLUMN_NOTICE_JID				  = "jid";
	String	COLUMN_NOTICE_SEND				  = "send";
	String	COLUMN_NOTICE_SUBJECT			  = "subject";
	String	COLUMN_NOTICE_STAMP				  = "stamp";
	String	COLUMN_NOTICE_BODY				  = "body";
	String	COLUMN_NOTICE_READ				  = "read";
	String	COLUMN_NOTICE_RECEIPT			  = "receipt";

	String	COLUMN_ROSTER_JID				  = "jid";
	String	COLUMN_ROSTER_NAME				  = "name";
	String	COLUMN_ROSTER_SUBSCRIPTION		  = "subscription";
	String	COLUMN_ROSTER_SUBSCRIPTION_STATUS = "subscription_status";
	String	COLUMN_ROSTER_GROUPS			  = "groups";

	String	COLUMN_SESSION_JID				  = "jid";
	/**
	 * source appears both in SQL_CREATE_SESSION and as the target of SQL_UPDATE_SESSION's ALTER
	 * TABLE, and running that ALTER on a table that already has the column fails with a
	 * duplicate-column error.
	 */
	String	COLUMN_SESSION_SOURCE			  = "source";
	String	COLUMN_SESSION_TYPE				  = "type";
	String	COLUMN_SESSION_LAST				  = "last";

	String	COLUMN_VCARD_JID				  = "jid";
	String	COLUMN_VCARD_NORMAL				  = "normal";
	String	COLUMN_VCARD_ORG				  = "org";

	String	COLUMN_TIME_JID					  = "jid";
	String	COLUMN_TIME_TYPE				  = "type";
	/**
	 * The constant says DATE but the column it names is stamp, the same column name the message,
	 * notice and invite tables use for their timestamps.
	 */
	String	COLUMN_TIME_DATE				  = "stamp";

	String	COLUMN_TRANSFER_JID				  = "jid";
	String	COLUMN_TRANSFER_SEND			  = "send";
	String	COLUMN_TRANSFER_LOCAL			  = "local";
	String	COLUMN_TRANSFER_SERVICE			  = "service";
	/**
	 * session is the UNIQUE key of the transfer table, so each non-null session string identifies
	 * at most one transfer row.
	 */
	String	COLUMN_TRANSFER_SESSION			  = "session";
	String	COLUMN_TRANSFER_HASH			  = "hash";
	String	COLUMN_TRANSFER_STATE			  = "state";
	String	COLUMN_TRANSFER_SIZE			  = "size";
	String	COLUMN_TRANSFER_MIME			  = "mime";
	String	COLUMN_TRANSFER_REASON			  = "reason";
	String	COLUMN_TRANSFER_TYPE			  = "type";

	/**
	 * hash alone is not unique in media; SQL_CREATE_MEDIA makes the pair (hash, service) unique,
	 * so one hash can appear once per service.
	 */
	String	COLUMN_MEDIA_HASH				  = "hash";
	String	COLUMN_MEDIA_SERVICE			  = "service";
	String	COLUMN_MEDIA_LOCAL				  = "local";
	String	COLUMN_MEDIA_STATE				  = "state";

	String	COLUMN_INVITE_JID				  = "jid";
	String	COLUMN_INVITE_TYPE				  = "type";
	String	COLUMN_INVITE_EXTRA				  = "extra";
	String	COLUMN_INVITE_MESSAGE			  = "message";
	String	COLUMN_INVITE_STAMP				  = "stamp";
	String	COLUMN_INVITE_STATE				  = "state";

	String	COLUMN_INVITE_HANDLE_JID		  = "jid";
	String	COLUMN_INVITE_HANDLE_HANDLE		  = "handle";
	String	COLUMN_INVITE_HANDLE_STATE		  = "state";

	String	COLUMN_PROPERTY_JID			      = "jid";
	String	COLUMN_PROPERTY_NAME		      = "name";
	String	COLUMN_PROPERTY_TYPE		      = "type";
	String	COLUMN_PROPERTY_IMAGE		      = "image";
	String	COLUMN_PROPERTY_PHONE		      = "phone";
	String	COLUMN_PROPERTY_MOBILE		      = "mobile";
	String	COLUMN_PROPERTY_SIP			      = "sip";
	String	COLUMN_PROPERTY_POSITION	      = "position";
	String	COLUMN_PROPERTY_EMAIL		      = "email";
	/**
	 * The constant says GROUP but the column is jid_group, and SQL_CREATE_PROPERTY declares it
	 * before email, unlike the order here.
	 */
	String	COLUMN_PROPERTY_GROUP		      = "jid_group";

	String	COLUMN_ORGANIZATION_JID		 	  = "jid";
	String	COLUMN_ORGANIZATION_GROUP_ID 	  = "groupid";
	String	COLUMN_ORGANIZATION_NAME	 	  = "name";
	String	COLUMN_ORGANIZATION_TYPE	 	  = "type";
	String	COLUMN_ORGANIZATION_SEX		 	  = "sex";
	String	COLUMN_ORGANIZATION_PARENT	 	  = "parent";
	String	COLUMN_ORGANIZATION_PY		 	  = "py";
	String	COLUMN_ORGANIZATION_PY_INITIALS	  = "pyinitials";
	String	COLUMN_ORGANIZATION_SIP		 	  = "sip";
	String	COLUMN_ORGANIZATION_PHONE	 	  = "phone";
	String	COLUMN_ORGANIZATION_MOBILE	 	  = "mobile";
	String	COLUMN_ORGANIZATION_EMAIL	 	  = "email";
	String	COLUMN_ORGANIZATION_POSITION 	  = "position";
	String	COLUMN_ORGANIZATION_NUMBER	 	  = "number";
	String	COLUMN_ORGANIZATION_WEIGHT	 	  = "weight";

	String	COLUMN_DICTIONARY_TYPE			  = "type";
	String	COLUMN_DICTIONARY_TYPE_SUB		  = "sub_type";
	String	COLUMN_DICTIONARY_KEYWORD		  = "keyword";
	String	COLUMN_DICTIONARY_TOKENS		  = "tokens";
	String	COLUMN_DICTIONARY_CONTENT		  = "content";

	String	COLUMN_GROUPCHAT_JID		  	  = "jid";
	String	COLUMN_GROUPCHAT_NAME		  	  = "name";
	String	COLUMN_GROUPCHAT_CACHE		  	  = "cache";
	String	COLUMN_DISCUSSION_JID	  	      = "jid";
	String	COLUMN_DISCUSSION_SUBJECT	  	  = "subject";
	
	/**
	 * These carry the same column names as COLUMN_CONFIG_KEY and COLUMN_CONFIG_VALUE, in keeping
	 * with both config tables sharing one table name.
	 */
	String  COLUMN_SYSTEM_CONFIG_KEY          = "key";
	String  COLUMN_SYSTEM_CONFIG_VALUE        = "value";	
	
	/**
	 * The same dynamic_id column name is used by the comment and praise tables, which lets their
	 * rows carry the dynamic_id of a row here. The SQL below declares no foreign key between them.
	 */
	String  COLUMN_DYNAMIC_ID               = "dynamic_id";
	String  COLUMN_DYNAMIC_LOCATION         = "location";
	String  COLUMN_DYNAMIC_OWNER            = "owner";
	String  COLUMN_DYNAMIC_PICTURES            = "pictures";
	String  COLUMN_DYNAMIC_PICTURE_TEXT            = "picturetext";
	String  COLUMN_DYNAMIC_REMIND           = "remind";
	String  COLUMN_DYNAMIC_TEXT             = "text";
	String  COLUMN_DYNAMIC_TIMESTAMP        = "timestamp";
    String  COLUMN_DYNAMIC_VIDEO     = "video";
    
    /**
     * In the CREATE statements below, group_jid belongs to the groupmember table, while room_jid
     * and seat_jid are the two data columns of seat_room.
     */
    String  COLUMN_GROUP_JID                = "group_jid";
    String  COLUMN_ROOM_JID                 = "room_jid";
    String  COLUMN_SEAT_JID                 = "seat_jid";
    String  COLUMN_GROUP_MEMBER_JIS         = "member_jid";
    String  COLUMN_GROUP_MEMBER_TYPE        = "member_type";
    
    String  COLUMN_COMMENT_ID               = "com_id";
    /**
     * The column is named from_ because FROM is an SQL keyword, and the trailing underscore lets
     * the name appear unquoted in statements.
     */
    String  COLUMN_COMMENT_FROM             = "from_";
    String  COLUMN_COMMENT_DYNAMIC_ID       = "dynamic_id";
    String  COLUMN_COMMENT_TEXT             = "text";
    String  COLUMN_COMMENT_TARGET           = "target";
    String  COLUMN_COMMENT_TIMESTAMP        = "timestamp";
    
    String  COLUMN_PRAISE_JID               = "jid";
    String  COLUMN_PRAISE_DYNAMIC_ID        = "dynamic_id";
    String  COLUMN_PRAISE_TIMESTAMP         = "timestamp";
    
    /**
     * Every remind column except body carries the remind_ prefix.
     */
    String  COLUMN_REMIND_FROM              = "remind_from";
    String  COLUMN_REMIND_DYNAMIC_ID        = "remind_dynamic_id";
    String  COLUMN_REMIND_COM_ID            = "remind_com_id";
    String  COLUMN_REMIND_TYPE              = "remind_type";
    String  COLUMN_REMIND_BODY              = "body";
    String  COLUMN_REMIND_STAMP             = "remind_stamp";
    String  COLUMN_REMIND_READ              = "remind_read";

    /* Recent created mc channels table */
    String COLUMN_MC_CHANNEL_ID = "channelId";
    /**
     * SQLite identifiers are case-insensitive, so channelId and channelid address the same column.
     */
    String COLUMN_MC_CHNNEL_NAME = "name";
    String COLUMN_MC_CHANNEL_NOTE = "note";
    String COLUMN_MC_CHANNEL_TAGS = "tags";
    String COLUMN_MC_CHANNEL_LAST = "last";


    String  COLUMN_APPLICATION_ID="appid";
    String  COLUMN_APPLICATION_TITLE="title";
    String  COLUMN_APPLICATION_IMAGE="image";
    String  COLUMN_APPLICATION_URL="url";
    String  COLUMN_APPLICATION_TAGS="tags";
    String  COLUMN_APPLICATION_LOAD_TYPE="loadtype";
    String  COLUMN_APPLICATION_TYPE="type";
    String  COLUMN_APPLICATION_DOWNLOAD_URL="downloadurl";
    String  COLUMN_APPLICATION_EXTRA="extra";
    String  COLUMN_APPLICATION_LOCATION_TYPE="location_type";
    String  COLUMN_APPLICATION_BADGE="badge";
    String  COLUMN_APPLICATION_FOLLOWED="followed";
    String  COLUMN_APPLICATION_SERVICE_TYPE="servicetype";
    String  COLUMN_APPLICATION_FAVORITE="favorite";
    /**
     * A column declared FLOAT gets REAL affinity in SQLite, so fractional sort values are kept as
     * floating-point numbers.
     */
    String  COLUMN_APPLICATION_SORT="sort";

	// Sql to create table
	String	SQL_CREATE_CONFIG					= "create table " + TABLE_CONFIG + " (id integer primary key autoincrement, " + COLUMN_CONFIG_KEY + " VARCHAR, "
																+ COLUMN_CONFIG_VALUE + " VARCHAR, UNIQUE (" + COLUMN_CONFIG_KEY + "));";
	/**
	 * Apart from its constants this matches SQL_CREATE_CONFIG. UNIQUE (key) lets each key appear
	 * once, so a plain INSERT of an existing key fails with a constraint error.
	 */
	String	SQL_CREATE_SYSTEM_CONFIG			= "create table " + TABLE_SYSTEM_CONFIG + " (id integer primary key autoincrement, " + COLUMN_SYSTEM_CONFIG_KEY + " VARCHAR, "
																+ COLUMN_SYSTEM_CONFIG_VALUE + " VARCHAR, UNIQUE (" + COLUMN_SYSTEM_CONFIG_KEY + "));";
	/**
	 * SQLite maps the declared types by affinity: VARCHAR gives TEXT, SMALLINT gives INTEGER and
	 * TIMESTAMP gives NUMERIC. There is no UNIQUE clause, so identical messages can be stored
	 * twice and are told apart only by id.
	 */
	String	SQL_CREATE_MESSAGE					= "create table " + TABLE_MESSAGE + " (id integer primary key autoincrement, " + COLUMN_MESSAGE_PACKET + " VARCHAR, "
																+ COLUMN_MESSAGE_JID + " VARCHAR, " + COLUMN_MESSAGE_RESOURCE + " VARCHAR, " + COLUMN_MESSAGE_SEND + " SMALLINT, "
																+ COLUMN_MESSAGE_SUBJECT + " VARCHAR, " + COLUMN_MESSAGE_STAMP + " TIMESTAMP, " + COLUMN_MESSAGE_BODY + " VARCHAR, " + COLUMN_MESSAGE_TYPE
																+ " SMALLINT, " + COLUMN_MESSAGE_READ + " SMALLINT, " + COLUMN_MESSAGE_DEVICE + " VARCHAR, " + COLUMN_MESSAGE_MATCH_RESOURCES
																+ " VARCHAR, " + COLUMN_MESSAGE_EXTRA + " VARCHAR, " + COLUMN_MESSAGE_TEXT + " VARCHAR, " + COLUMN_MESSAGE_PACKET_TYPE + " SMALLINT, "
                                                                + COLUMN_MESSAGE_STATE + " SMALLINT);";
	/**
	 * The layout follows the message table without resource, type, device and the later columns,
	 * adds receipt, and again has no UNIQUE clause.
	 */
	String	SQL_CREATE_NOTICE					= "create table " + TABLE_NOTICE + " (id integer primary key autoincrement, " + COLUMN_NOTICE_PACKET + " VARCHAR, "
																+ COLUMN_NOTICE_JID + " VARCHAR, " + COLUMN_NOTICE_SEND + " SMALLINT, " + COLUMN_NOTICE_SUBJECT
																+ " VARCHAR, " + COLUMN_NOTICE_STAMP + " TIMESTAMP, " + COLUMN_NOTICE_BODY + " VARCHAR, "
																+ COLUMN_NOTICE_READ + " SMALLINT, " + COLUMN_NOTICE_RECEIPT + " SMALLINT" + ");";
	/**
	 * UNIQUE (jid) keeps one roster row per jid, and groups is a single VARCHAR, so any set of
	 * groups has to be encoded into one text value.
	 */
	String	SQL_CREATE_ROSTER					= "create table " + TABLE_ROSTER + " (id integer primary key autoincrement, " + COLUMN_ROSTER_JID + " VARCHAR, "
																+ COLUMN_ROSTER_NAME + " VARCHAR, " + COLUMN_ROSTER_SUBSCRIPTION + " SMALLINT, "
																+ COLUMN_ROSTER_SUBSCRIPTION_STATUS + " SMALLINT, " + COLUMN_ROSTER_GROUPS + " VARCHAR, UNIQUE ("
																+ COLUMN_ROSTER_JID + ")" + ");";
	/**
	 * The UNIQUE key spans jid, type and source. SQLite treats NULLs in a UNIQUE index as
	 * distinct, so ('a', 1, NULL) inserted twice gives two rows, while ('a', 1, 'x') inserted
	 * twice is rejected the second time.
	 */
	String	SQL_CREATE_SESSION					= "create table " + TABLE_SESSION + " (id integer primary key autoincrement, " + COLUMN_SESSION_JID + " VARCHAR, "
																+ COLUMN_SESSION_SOURCE + " VARCHAR, " + COLUMN_SESSION_LAST + " TIMESTAMP, " + COLUMN_SESSION_TYPE + " SMALLINT,"
																+ "UNIQUE (" + COLUMN_SESSION_JID + ", " + COLUMN_SESSION_TYPE + "," + COLUMN_SESSION_SOURCE + "));";
	/**
	 * UNIQUE (jid, type) allows one stamp per jid and type. Here type is VARCHAR rather than
	 * SMALLINT as in other tables, so values stored in it get TEXT affinity.
	 */
	String	SQL_CREATE_TIME						= "create table " + TABLE_SERVER_TIME + " (id integer primary key autoincrement, " + COLUMN_TIME_JID + " VARCHAR, "
																+ COLUMN_TIME_DATE + " TIMESTAMP, " + COLUMN_TIME_TYPE + " VARCHAR, UNIQUE (" + COLUMN_TIME_JID
																+ ", " + COLUMN_TIME_TYPE + ")" + ");";
	/**
	 * The table keeps one vcard row per jid, with normal and org as VARCHAR columns.
	 */
	String	SQL_CREATE_VCARD					= "create table " + TABLE_VCARD + " (id integer primary key autoincrement, " + COLUMN_VCARD_JID + " VARCHAR, "
																+ COLUMN_VCARD_NORMAL + " VARCHAR, " + COLUMN_VCARD_ORG + " VARCHAR, UNIQUE (" + COLUMN_VCARD_JID
																+ ")" + ");";
	/**
	 * size is INTEGER, which SQLite stores as up to 64 bits. UNIQUE (session) still accepts any
	 * number of rows whose session is NULL.
	 */
	String	SQL_CREATE_TRANSFER					= "create table " + TABLE_TRANSFER + " (id integer primary key autoincrement, " + COLUMN_TRANSFER_JID + " VARCHAR, "
																+ COLUMN_TRANSFER_SEND + " SMALLINT, " + COLUMN_TRANSFER_LOCAL + " VARCHAR, " + COLUMN_TRANSFER_SERVICE
																+ " VARCHAR, " + COLUMN_TRANSFER_SESSION + " VARCHAR, " + COLUMN_TRANSFER_HASH + " VARCHAR, "
																+ COLUMN_TRANSFER_STATE + " SMALLINT, " + COLUMN_TRANSFER_SIZE + " INTEGER, " + COLUMN_TRANSFER_MIME
																+ " VARCHAR, " + COLUMN_TRANSFER_REASON + " SMALLINT, " + COLUMN_TRANSFER_TYPE + " SMALLINT, "
																+ "UNIQUE (" + COLUMN_TRANSFER_SESSION + ")" + ");";
	/**
	 * The composite key means one hash stored for two services yields two rows, for example ('h1',
	 * 's1') and ('h1', 's2'), while a repeat of ('h1', 's1') is rejected.
	 */
	String	SQL_CREATE_MEDIA					= "create table " + TABLE_MEDIA + " (id integer primary key autoincrement, " + COLUMN_MEDIA_HASH + " VARCHAR, "
																+ COLUMN_MEDIA_SERVICE + " VARCHAR, " + COLUMN_MEDIA_LOCAL + " VARCHAR, " + COLUMN_MEDIA_STATE
																+ " SMALLINT, " + "UNIQUE (" + COLUMN_MEDIA_HASH + ", " + COLUMN_MEDIA_SERVICE + ")" + ");";
	/**
	 * There is no UNIQUE clause, so repeated invites for one jid each get their own row, whereas
	 * invite_handle below keeps one row per jid.
	 */
	String	SQL_CREATE_INVITE					= "create table " + TABLE_INVITE + " (id integer primary key autoincrement, " + COLUMN_INVITE_JID + " VARCHAR, "
																+ COLUMN_INVITE_EXTRA + " VARCHAR, " + COLUMN_INVITE_MESSAGE + " VARCHAR, " + COLUMN_INVITE_STAMP
																+ " TIMESTAMP, " + COLUMN_INVITE_TYPE + " SMALLINT, " + COLUMN_INVITE_STATE + " SMALLINT" + ");";
	String	SQL_CREATE_INVITE_HANDLE			= "create table " + TABLE_INVITE_HANDLE + " (id integer primary key autoincrement, " + COLUMN_INVITE_HANDLE_JID
																+ " VARCHAR, " + COLUMN_INVITE_HANDLE_HANDLE + " SMALLINT, " + COLUMN_INVITE_HANDLE_STATE + " SMALLINT, "
																+ "UNIQUE (" + COLUMN_INVITE_HANDLE_JID + ")" + ");";
	/**
	 * UNIQUE (jid) gives one property row per jid. type is INTEGER here while similar columns
	 * elsewhere are SMALLINT, and both get INTEGER affinity.
	 */
	String	SQL_CREATE_PROPERTY					= "create table " + TABLE_PROPERTY + " (id integer primary key autoincrement, " + COLUMN_PROPERTY_JID + " VARCHAR, "
            													+ COLUMN_PROPERTY_NAME + " VARCHAR, " + COLUMN_PROPERTY_TYPE + " INTEGER, " + COLUMN_PROPERTY_IMAGE
            													+ " VARCHAR, " + COLUMN_PROPERTY_PHONE + " VARCHAR, " + COLUMN_PROPERTY_MOBILE + " VARCHAR, "
            													+ COLUMN_PROPERTY_SIP + " VARCHAR, " + COLUMN_PROPERTY_POSITION + " VARCHAR, " + COLUMN_PROPERTY_GROUP
            													+ " VARCHAR, " + COLUMN_PROPERTY_EMAIL + " VARCHAR, " + "UNIQUE (" + COLUMN_PROPERTY_JID + ")" + ");";
	/**
	 * There is no UNIQUE clause, so the schema lets one jid appear in several rows. The column
	 * list starts with parent and places weight before position.
	 */
	String	SQL_CREATE_ORGANIZATION				= "create table " + TABLE_ORGANIZATION + " (id integer primary key autoincrement, " + COLUMN_ORGANIZATION_PARENT
																+ " VARCHAR, " + COLUMN_ORGANIZATION_JID + " VARCHAR, " + COLUMN_ORGANIZATION_GROUP_ID + " VARCHAR, "
																+ COLUMN_ORGANIZATION_NAME + " VARCHAR, " + COLUMN_ORGANIZATION_TYPE + " SMALLINT, "
																+ COLUMN_ORGANIZATION_SEX + " SMALLINT, " + COLUMN_ORGANIZATION_PY + " VARCHAR, "
																+ COLUMN_ORGANIZATION_PY_INITIALS + " VARCHAR, " + COLUMN_ORGANIZATION_SIP + " VARCHAR, "
																+ COLUMN_ORGANIZATION_PHONE + " VARCHAR, " + COLUMN_ORGANIZATION_MOBILE + " VARCHAR, "
																+ COLUMN_ORGANIZATION_WEIGHT + " INTEGER, " + COLUMN_ORGANIZATION_POSITION + " VARCHAR, "
																+ COLUMN_ORGANIZATION_EMAIL + " VARCHAR, " + COLUMN_ORGANIZATION_NUMBER + " VARCHAR" + ");";
	/**
	 * This builds an FTS3 virtual table. FTS3 ignores declared types such as SMALLINT and stores
	 * every column as text, and the table has only the implicit rowid/docid instead of an id
	 * column. Full-text searches on it use MATCH.
	 */
	String	SQL_CREATE_DICTIONARY				= "CREATE VIRTUAL TABLE " + TABLE_DICTIONARY + " USING fts3(" + COLUMN_DICTIONARY_TYPE + " SMALLINT, "
        														+ COLUMN_DICTIONARY_TYPE_SUB + " SMALLINT, " + COLUMN_DICTIONARY_KEYWORD + " VARCHAR, "
        														+ COLUMN_DICTIONARY_TOKENS + " VARCHAR, " + COLUMN_DICTIONARY_CONTENT + " VARCHAR)" + ";";
	String	SQL_CREATE_GROUPCHAT				= "create table " + TABLE_GROUPCHAT + " (id integer primary key autoincrement, " + COLUMN_GROUPCHAT_JID + " VARCHAR, "
            														+ COLUMN_GROUPCHAT_NAME + " VARCHAR, " + "UNIQUE (" + COLUMN_GROUPCHAT_JID + ")" + ");";
	/**
	 * The discussion table has the same layout as groupchat, with subject in place of name.
	 */
	String	SQL_CREATE_DISCUSSION				= "create table " + TABLE_DISCUSSION + " (id integer primary key autoincrement, " + COLUMN_DISCUSSION_JID + " VARCHAR, "
            														+ COLUMN_DISCUSSION_SUBJECT + " VARCHAR, " + "UNIQUE (" + COLUMN_DISCUSSION_JID + ")" + ");";
	/**
	 * dynamic_id has no UNIQUE constraint, so the schema does not limit a dynamic to one row.
	 * video and picturetext are the last columns.
	 */
	String	SQL_CREATE_DYNAMIC				      = "create table " + TABLE_DYNAMIC + " (id integer primary key autoincrement, " + COLUMN_DYNAMIC_ID + " VARCHAR, "
            														+ COLUMN_DYNAMIC_TEXT + " VARCHAR, " + COLUMN_DYNAMIC_PICTURES + " VARCHAR, " 
            														+ COLUMN_DYNAMIC_REMIND + " VARCHAR, " + COLUMN_DYNAMIC_LOCATION + " VARCHAR, "
            														+ COLUMN_DYNAMIC_TIMESTAMP + " TIMESTAMP, " + COLUMN_DYNAMIC_OWNER + " VARCHAR,"+COLUMN_DYNAMIC_VIDEO+" VARCHAR"
            														+","+COLUMN_DYNAMIC_PICTURE_TEXT+" VARCHAR);";
	/**
	 * Comment rows carry the dynamic_id of their dynamic. With no foreign key declared, deleting a
	 * dynamic row leaves its comment rows in place.
	 */
	String	SQL_CREATE_DYNAMIC_COMMENT		    = "create table " + TABLE_DYNAMIC_COMMENT + " (id integer primary key autoincrement, " + COLUMN_COMMENT_ID + " VARCHAR, "
                    														+ COLUMN_COMMENT_FROM + " VARCHAR, " + COLUMN_COMMENT_TEXT + " VARCHAR, " 
                    														+ COLUMN_COMMENT_TARGET + " VARCHAR, " + COLUMN_COMMENT_TIMESTAMP + " TIMESTAMP, " + COLUMN_COMMENT_DYNAMIC_ID + " VARCHAR"
                    														+");";
	/**
	 * There is no UNIQUE (jid, dynamic_id), so the schema allows the same jid to be stored twice
	 * for one dynamic.
	 */
	String	SQL_CREATE_DYNAMIC_PRAISE	        = "create table " + TABLE_DYNAMIC_PRAISE + " (id integer primary key autoincrement, " + COLUMN_PRAISE_JID + " VARCHAR, " 
                            										+ COLUMN_PRAISE_TIMESTAMP + " TIMESTAMP, " + COLUMN_PRAISE_DYNAMIC_ID + " VARCHAR"
                            										+");";
	/**
	 * remind_type is VARCHAR, remind_read SMALLINT and remind_stamp TIMESTAMP, which gives it
	 * NUMERIC affinity.
	 */
	String	SQL_CREATE_COWORKER_REMIND  		= "create table " + TABLE_COWORKER_REMIND + " (id integer primary key autoincrement, " + COLUMN_REMIND_FROM + " VARCHAR, " 
                    										+ COLUMN_REMIND_DYNAMIC_ID + " VARCHAR, " + COLUMN_REMIND_COM_ID + " VARCHAR, "
                    										+ COLUMN_REMIND_TYPE + " VARCHAR, " + COLUMN_REMIND_BODY + " VARCHAR, "
                    										+ COLUMN_REMIND_STAMP + " TIMESTAMP, " + COLUMN_REMIND_READ + " SMALLINT"
                    										+");";
    /**
     * The table name runs straight into the opening parenthesis with no space, which SQLite
     * accepts. member_type is VARCHAR.
     */
    String  SQL_CREATE_GROUP_MEMBER             = "create table " + TABLE_GROUP_MEMBER + "(id integer primary key autoincrement, " + COLUMN_GROUP_JID + " VARCHAR, "
    														+ COLUMN_GROUP_MEMBER_JIS +" VARCHAR, "+COLUMN_GROUP_MEMBER_TYPE+ " VARCHAR"+");";


    /**
     * The lower-case text and timestamp type names give the same TEXT and NUMERIC affinities as
     * VARCHAR and TIMESTAMP above. UNIQUE (channelId) keeps one row per channel.
     */
    String SQL_CREATE_RECENT_MC_CHANNELS = "create table " + TABLE_MC_RECENT_CHANNELS + "(id integer primary key autoincrement, "
            + COLUMN_MC_CHANNEL_ID + " text, " + COLUMN_MC_CHNNEL_NAME + " text, " + COLUMN_MC_CHANNEL_NOTE + " text, "
            + COLUMN_MC_CHANNEL_TAGS + " text, " + COLUMN_MC_CHANNEL_LAST + " timestamp, " + "UNIQUE(" + COLUMN_MC_CHANNEL_ID + "));";

    /**
     * Only room_jid is unique, so each room has at most one row while one seat_jid may appear for
     * many rooms.
     */
    String SQL_CREATE_SEAT_ROOMS  ="create table " + TABLE_SEAT_ROOMS +"(id integer primary key autoincrement, "
            + COLUMN_SEAT_JID + " text, " + COLUMN_ROOM_JID + " text, " + "UNIQUE(" + COLUMN_ROOM_JID +")" + ");";
    /**
     * badge is VARCHAR and sort is FLOAT, and the other flag-like columns are SMALLINT with
     * INTEGER affinity.
     */
    String SQL_CREATE_APPLICATION="create table " +TABLE_APPLICATION +" (id integer primary key autoincrement, "
            +COLUMN_APPLICATION_ID+ " VARCHAR, "
            +COLUMN_APPLICATION_TITLE + " VARCHAR, "
            +COLUMN_APPLICATION_IMAGE + " VARCHAR, "
            +COLUMN_APPLICATION_URL + " VARCHAR, "
            +COLUMN_APPLICATION_TAGS + " VARCHAR, "
            +COLUMN_APPLICATION_LOAD_TYPE +" SMALLINT, "
            +COLUMN_APPLICATION_TYPE +" SMALLINT, "
            +COLUMN_APPLICATION_DOWNLOAD_URL +" VARCHAR,"
            +COLUMN_APPLICATION_EXTRA +" VARCHAR,"
            +COLUMN_APPLICATION_LOCATION_TYPE +" SMALLINT,"
            +COLUMN_APPLICATION_BADGE +" VARCHAR, "
            +COLUMN_APPLICATION_FOLLOWED +" SMALLINT, "
            +COLUMN_APPLICATION_SERVICE_TYPE +" SMALLINT,"
            +COLUMN_APPLICATION_FAVORITE+" SMALLINT,"
            +COLUMN_APPLICATION_SORT+" FLOAT"+");";



	// Sql to delete table
	String	SQL_DROP_CONFIG					= "DROP TABLE IF EXISTS " + TABLE_CONFIG;
	/**
	 * IF EXISTS makes each DROP a no-op when the table is absent. This string equals
	 * SQL_DROP_CONFIG because both tables are named config.
	 */
	String	SQL_DROP_SYSTEM_CONFIG			= "DROP TABLE IF EXISTS " + TABLE_SYSTEM_CONFIG;
	String	SQL_DROP_MESSAGE					= "DROP TABLE IF EXISTS " + TABLE_MESSAGE;
	String	SQL_DROP_NOTICE					= "DROP TABLE IF EXISTS " + TABLE_NOTICE;
	String	SQL_DROP_ROSTER					= "DROP TABLE IF EXISTS " + TABLE_ROSTER;
	String	SQL_DROP_SESSION					= "DROP TABLE IF EXISTS " + TABLE_SESSION;
	String	SQL_DROP_SERVER_TIME				= "DROP TABLE IF EXISTS " + TABLE_SERVER_TIME;
	String	SQL_DROP_VCARD					= "DROP TABLE IF EXISTS " + TABLE_VCARD;
	String	SQL_DROP_TRANSFER					= "DROP TABLE IF EXISTS " + TABLE_TRANSFER;
	String	SQL_DROP_MEDIA					= "DROP TABLE IF EXISTS " + TABLE_MEDIA;
	String	SQL_DROP_INVITE					= "DROP TABLE IF EXISTS " + TABLE_INVITE;
	String	SQL_DROP_INVITE_HANDLE			= "DROP TABLE IF EXISTS " + TABLE_INVITE_HANDLE;
	String	SQL_DROP_PROPERTY					= "DROP TABLE IF EXISTS " + TABLE_PROPERTY;
	String	SQL_DROP_ORGANIZATION				= "DROP TABLE IF EXISTS " + TABLE_ORGANIZATION;
	/**
	 * Dropping the FTS3 virtual table also removes the shadow tables SQLite keeps for its
	 * full-text index.
	 */
	String	SQL_DROP_DICTIONARY				= "DROP TABLE IF EXISTS " + TABLE_DICTIONARY;
	String	SQL_DROP_GROUPCHAT				= "DROP TABLE IF EXISTS " + TABLE_GROUPCHAT;
	String	SQL_DROP_DISCUSSION				= "DROP TABLE IF EXISTS " + TABLE_DISCUSSION;
	String	SQL_DROP_DYNAMIC          = "DROP TABLE IF EXISTS " + TABLE_DYNAMIC;
	String	SQL_DROP_DYNAMIC_COMMENT          = "DROP TABLE IF EXISTS " + TABLE_DYNAMIC_COMMENT;
	String	SQL_DROP_DYNAMIC_PRAISE          = "DROP TABLE IF EXISTS " + TABLE_DYNAMIC_PRAISE;
	String	SQL_DROP_COWORKER_REMIND          = "DROP TABLE IF EXISTS " + TABLE_COWORKER_REMIND;
    /**
     * Lower-case SQL keywords behave the same as the upper-case ones used in the other DROP
     * strings.
     */
    String  SQL_DROP_RECENT_MC_CHANNELS = "drop table if exists "+ TABLE_MC_RECENT_CHANNELS;
    String  SQL_DROP_APPLICATION  ="DROP TABLE IF EXISTS " +  TABLE_APPLICATION;
    
	// Sql to add the source column to the session table
	String	SQL_UPDATE_SESSION					= "ALTER TABLE " + TABLE_SESSION + " ADD COLUMN " + COLUMN_SESSION_SOURCE + " VARCHAR;";
	
    /**
     * Declared inside an interface, the enum is implicitly public and static, so callers can use
     * it as RyDatabaseHelper.Type.
     */
    enum Type {
    	message,
    	organization,
    	dictionary,
    	other
    }
    
    /**
     * The caller passes a username, one Type value and a boolean write flag, and gets back an
     * android SQLiteDatabase.
     */
    SQLiteDatabase getUserDatabase(String username, Type type, boolean write);

	/**
	 * Like getUserDatabase, but for the single system database, so it takes no username or Type.
	 */
	SQLiteDatabase getSystemDatabase(boolean write);

	void deleteUserDatabase(String username);
}
