/*
 * Looks up local records whose text contains a search string, across six sources: the organization
 * table, the roster held by the contact manager, and the discussion, groupchat and application
 * tables of the user's other database. Each source builds a LinkedHashMap keyed by JID or app id.
 * searchFromLocalDB merges these maps in the order of the requested types, so a key found in two
 * sources keeps its first position but holds the later source's Record. The public search
 * overloads turn the merged map into a list, and paging is applied per source, not across the
 * merged result.
 */
package com.lannonix.unicorn.xmpp.impl;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lannonix.unicorn.logs.RyLog;
import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.xmpp.interfaces.RyContactEntry;
import com.lannonix.unicorn.xmpp.interfaces.RyContactManager;
import com.lannonix.unicorn.xmpp.interfaces.RyDatabaseHelper;
import com.lannonix.unicorn.xmpp.interfaces.RyDictionary;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;
import com.lannonix.unicorn.xmpp.interfaces.RyRTPApplication;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RyXMPPDictionary extends RyXMPPBaseObject implements RyDictionary {

	/**
	 * Database Helper.
	 */
	private RyDatabaseHelper databaseHelper;

	/**
	 * Contact manager.
	 */
	private RyContactManager contactManager;

	/**
	 * JID对象
	 */
	private RyJidProperty jidProperty;

	/**
	 * RyXMPPDictionary Constructor.
	 * 
	 * @param connection
	 *            XMPP connection
	 */
	public RyXMPPDictionary(RyXMPPConnection connection, RyDatabaseHelper databaseHelper,
			RyContactManager contactManager, RyJidProperty jidProperty) {
		super(connection);
		this.databaseHelper = databaseHelper;
		this.contactManager = contactManager;
		this.jidProperty = jidProperty;

		// afterConnected has an empty body in this class, so the dictionary needs no setup when
		// the connection is already up.
		if (connection.isConnected()) {
			afterConnected(false);
		}
	}

	@Override
	protected void afterConnected(boolean isReconnected) {
	}

	@Override
	protected void afterDisconnected(boolean willReconnect) {

	}

	/**************************** 联系人部分 *********************************/
	/*
	 * 从组织机构对象中检索
	 */
	private Map<String, Record> searchFromOrganization(String tokens, int offset, int limit) {
		RyLog.d("search organization by tokens %s", tokens);

		Map<String, Record> res = new LinkedHashMap<String, Record>();
		SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.organization,
				false);
		if (db != null) {
			// The jid pattern puts an @ after the token, so it matches only when the token occurs
			// before some @ in the JID: token "li" matches "lily@host" but not "a@lihost". The
			// other eight columns use a plain %token% pattern.
			String selectionBuild = "jid like ? or name like ? or py like ? or pyinitials like ? or phone like ? or sip like ? or mobile like ? or position like ? or number like ?";

			ArrayList<String> args = new ArrayList<String>();
			args.add("%" + tokens + "%@%");
			args.add("%" + tokens + "%");
			args.add("%" + tokens + "%");
			args.add("%" + tokens + "%");
			args.add("%" + tokens + "%");
			args.add("%" + tokens + "%");
			args.add("%" + tokens + "%");
			args.add("%" + tokens + "%");
			args.add("%" + tokens + "%");

			// The array must follow the order of the ? marks in the selection, nine here, one per
			// column.
			String[] selectArgs = new String[args.size()];
			for (int i = 0; i < args.size(); i++) {
				selectArgs[i] = args.get(i);
			}

			// SQLite reads LIMIT "a, b" as offset a and count b, so offset 20 and limit 10 give
			// "20, 10", which returns rows 21 to 30. With a limit of 0 or less, no LIMIT clause is
			// sent and the offset is ignored.
			Cursor cursor = db.query("organization", new String[] { "jid", "name", "phone", "sip", "mobile", "number",
					"position" }, selectionBuild, selectArgs, null, null, null,
					limit > 0 ? String.format("%d, %d", offset, limit) : null);
			try {
				while (cursor.moveToNext()) {
					// Column 0 is the JID and becomes the map key, so a later row with the same
					// JID replaces the earlier one.
					String keyword = cursor.getString(0);
					String content = cursor.getString(1);
					String phone = cursor.getString(2);
					String sip = cursor.getString(3);
					String mobile = cursor.getString(4);
					String number = cursor.getString(5);
					String position = cursor.getString(6);
					
					// matchedField is the first non-empty detail field that contains the token,
					// checked in the order phone, sip, mobile, number, position. It stays null
					// when the row matched only on jid, name, py or pyinitials. contains is
					// case-sensitive while SQLite's LIKE ignores ASCII case, so a match that
					// differs only in case also leaves it null.
					String matchedField = null;
					if (like(tokens, phone)) {
						matchedField = phone;
					} else if (like(tokens, sip)) {
						matchedField = sip;
					} else if (like(tokens, mobile)) {
						matchedField = mobile;
					} else if (like(tokens, number)) {
						matchedField = number;
					} else if (like(tokens, position)) {
						matchedField = position;
					}
					
					res.put(keyword,
							new Record(keyword, content, matchedField, DICTIONARY_TYPE_ORG, DICTIONARY_TYPE_ORG_NAME));
				}
			} finally {
				cursor.close();
			}
		}

		return res;
	}

	/*
	 * 从本地联系人列表中检索
	 */
	private Map<String, Record> searchFromRoster(String tokens, int offset, int limit) {
		RyLog.d("search roster by tokens %s", tokens);

		Map<String, Record> res = new LinkedHashMap<String, Record>();
		// The roster is scanned from the start on every call; the first offset matches are skipped.
		int skipped = 0;
		for (RyContactEntry entry : contactManager.getEntries()) {
			// 名称
			String jidNode = XMPPUtils.parseName(entry.getJid());
			if (jidNode.contains(tokens)) {
				res.put(entry.getJid(),
						new Record(entry.getJid(), jidNode, DICTIONARY_TYPE_ROSTER, DICTIONARY_TYPE_ROSTER_JID));
			} else {
				// 昵称
				String nickName = jidProperty.getNickName(entry.getJid());
				if (!TextUtils.isEmpty(nickName) && nickName.contains(tokens)) {
					res.put(entry.getJid(),
							new Record(entry.getJid(), nickName, DICTIONARY_TYPE_ROSTER, DICTIONARY_TYPE_ROSTER_NAME));
				} else {
					// 备注
					if (!TextUtils.isEmpty(entry.getName()) && entry.getName().contains(tokens)) {
						res.put(entry.getJid(),
								new Record(entry.getJid(), entry.getName(), DICTIONARY_TYPE_ROSTER, DICTIONARY_TYPE_ROSTER_NAME));
					}
				}
			}

			// The offset is applied by adding and then removing. With offset 2 and limit 3, the
			// first two matches are removed, the next three are kept, and the loop stops. Unlike
			// the SQL sources, this offset is honoured even when limit is 0 or less.
			if (skipped < offset && res.containsKey(entry.getJid())) {
				res.remove(entry.getJid());
				skipped++;
			}

			// The loop stops once limit entries are kept; a limit of 0 or less scans the whole
			// roster.
			if (limit > 0 && res.size() >= limit)
				break;
		}
		return res;
	}

	/**************************** 群组部分 *********************************/

	/*
	 * 从讨论组中检索
	 */
	private Map<String, Record> searchFromDiscussion(String tokens, int offset, int limit) {
		RyLog.d("search discussion by tokens %s", tokens);

		Map<String, Record> res = new LinkedHashMap<String, Record>();
		SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.other, false);
		if (db != null) {
			StringBuilder selectionBuild = new StringBuilder();
			ArrayList<String> args = new ArrayList<String>();

			// Discussions match on subject only, and the LIMIT string works as in the organization
			// search.
			selectionBuild.append("subject").append(" like ?");
			args.add("%" + tokens + "%");

			String[] selectArgs = new String[args.size()];
			for (int i = 0; i < args.size(); i++) {
				selectArgs[i] = args.get(i);
			}

			Cursor cursor = db.query("discussion", new String[] { "jid",
					"subject" }, selectionBuild.toString(), selectArgs, null, null, null,
					limit > 0 ? String.format("%d, %d", offset, limit) : null);
			try {
				while (cursor.moveToNext()) {
					String keyword = cursor.getString(0);
					String content = cursor.getString(1);
					res.put(keyword, new Record(keyword, content, DICTIONARY_TYPE_DISCUSSION, DICTIONARY_TYPE_DISCUSSION_SUBJECT));
				}
			} finally {
				cursor.close();
			}
		}

		return res;
	}

	/*
	 * 从群聊中检索
	 */
	private Map<String, Record> searchFromGroupchat(String tokens, int offset, int limit) {
		RyLog.d("search group chat by tokens %s", tokens);

		Map<String, Record> res = new LinkedHashMap<String, Record>();
		SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.other, false);
		if (db != null) {
			StringBuilder selectionBuild = new StringBuilder();
			ArrayList<String> args = new ArrayList<String>();

			// Group chats match on name only, in the groupchat table of the other database.
			selectionBuild.append("name").append(" like ?");
			args.add("%" + tokens + "%");

			String[] selectArgs = new String[args.size()];
			for (int i = 0; i < args.size(); i++) {
				selectArgs[i] = args.get(i);
			}

			Cursor cursor = db.query("groupchat", new String[] { "jid", "name" },
					selectionBuild.toString(), selectArgs, null, null, null, limit > 0 ? String.format("%d, %d",
							offset, limit) : null);
			try {
				while (cursor.moveToNext()) {
					String keyword = cursor.getString(0);
					String content = cursor.getString(1);
					res.put(keyword, new Record(keyword, content, DICTIONARY_TYPE_GROUP_CHAT, DICTIONARY_TYPE_GROUP_CHAT_NAME));
				}
			} finally {
				cursor.close();
			}
		}

		return res;
	}

	/**************************** 应用中心 *********************************/
	/*
	 * 从应用中检索
	 */
	private Map<String, Record> searchFromApplication(String tokens, int offset, int limit) {
		RyLog.d("search application by tokens %s", tokens);

		Map<String, Record> res = new LinkedHashMap<String, Record>();
		SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.other, false);
		if (db != null) {
			StringBuilder selectionBuild = new StringBuilder();
			ArrayList<String> args = new ArrayList<String>();

			selectionBuild.append("title").append(" like ?");
			args.add("%" + tokens + "%");

			// servicetype is stored as the enum ordinal and sent as text, so reordering
			// RyRTPApplication.ServiceType would change which rows match.
			selectionBuild.append(" AND ").append("servicetype").append(" =?");
			args.add(String.valueOf(RyRTPApplication.ServiceType.application.ordinal()));

			String[] selectArgs = new String[args.size()];
			for (int i = 0; i < args.size(); i++) {
				selectArgs[i] = args.get(i);
			}

			Cursor cursor = db.query("application", new String[] { "appid",
					"title" }, selectionBuild.toString(), selectArgs, null, null, null,
					limit > 0 ? String.format("%d, %d", offset, limit) : null);
			try {
				while (cursor.moveToNext()) {
					String keyword = cursor.getString(0);
					String content = cursor.getString(1);
					res.put(keyword, new Record(keyword, content, DICTIONARY_TYPE_APPLICATION, DICTIONARY_TYPE_APPLICATION_TITLE));
				}
			} finally {
				cursor.close();
			}
		}

		return res;
	}

	/*
	 * 从号码中检索
	 */
	private Map<String, Record> searchFromSubscription(String tokens, int offset, int limit) {
		RyLog.d("search subscription by tokens %s", tokens);

		Map<String, Record> res = new LinkedHashMap<String, Record>();
		SQLiteDatabase db = databaseHelper.getUserDatabase(connection.getJid(), RyDatabaseHelper.Type.other, false);
		if (db != null) {
			StringBuilder selectionBuild = new StringBuilder();
			ArrayList<String> args = new ArrayList<String>();

			selectionBuild.append("title").append(" like ?");
			args.add("%" + tokens + "%");

			// The parentheses make the title test apply to both service types. Without them AND
			// binds first, and every publicNumber row would match whatever its title.
			selectionBuild.append(" AND (").append("servicetype").append(" =? OR ")
					.append("servicetype").append(" =?)");
			args.add(String.valueOf(RyRTPApplication.ServiceType.subscription.ordinal()));
			args.add(String.valueOf(RyRTPApplication.ServiceType.publicNumber.ordinal()));

			String[] selectArgs = new String[args.size()];
			for (int i = 0; i < args.size(); i++) {
				selectArgs[i] = args.get(i);
			}

			Cursor cursor = db.query("application", new String[] { "appid",
					"title" }, selectionBuild.toString(), selectArgs, null, null, null,
					limit > 0 ? String.format("%d, %d", offset, limit) : null);
			try {
				while (cursor.moveToNext()) {
					String keyword = cursor.getString(0);
					String content = cursor.getString(1);
					res.put(keyword,
							new Record(keyword, content, DICTIONARY_TYPE_SUBSCRIPTION, DICTIONARY_TYPE_SUBSCRIPTION_TITLE));
				}
			} finally {
				cursor.close();
			}
		}

		return res;
	}

	/*************************************************************************/
	@Override
	public List<Record> search(String tokens, int limit) {
		// A null type array makes searchFromLocalDB search every source.
		return search(tokens, limit, null);
	}

	private Map<String, Record> searchFromLocalDB(String tokens, int[] types, int offset, int limit) {
		RyLog.d("search organization by tokens %s", tokens);

		Map<String, Record> res = new LinkedHashMap<String, Record>();

		// 未指定类型时检索全部类型
		if (types == null || types.length == 0) {
			// This default order decides precedence in the merge. For a key found in several
			// sources, the later source's Record replaces the earlier one but keeps its place in
			// the LinkedHashMap.
			types = new int[] { DICTIONARY_TYPE_ORG, DICTIONARY_TYPE_ROSTER, DICTIONARY_TYPE_DISCUSSION, DICTIONARY_TYPE_GROUP_CHAT, DICTIONARY_TYPE_APPLICATION, DICTIONARY_TYPE_SUBSCRIPTION };
		}

		// Every source receives the same offset and limit, so with six types and limit 10 the
		// merged result can hold up to 60 records. Type values not listed here are skipped.
		for (int type : types) {
			if (type == DICTIONARY_TYPE_ROSTER) {
				res.putAll(searchFromRoster(tokens, offset, limit));
			} else if (type == DICTIONARY_TYPE_ORG) {
				res.putAll(searchFromOrganization(tokens, offset, limit));
			} else if (type == DICTIONARY_TYPE_DISCUSSION) {
				res.putAll(searchFromDiscussion(tokens, offset, limit));
			} else if (type == DICTIONARY_TYPE_GROUP_CHAT) {
				res.putAll(searchFromGroupchat(tokens, offset, limit));
			} else if (type == DICTIONARY_TYPE_APPLICATION) {
				res.putAll(searchFromApplication(tokens, offset, limit));
			} else if (type == DICTIONARY_TYPE_SUBSCRIPTION) {
				res.putAll(searchFromSubscription(tokens, offset, limit));
			}
		}

		return res;
	}

	@Override
	public List<Record> search(String tokens, int limit, int[] types) {
		// Always starts at offset 0; paging is done through the single-type overload.
		return new ArrayList<Record>(searchFromLocalDB(tokens, types, 0, limit).values());
	}

	@Override
	public List<Record> search(String tokens, int type, int offset, int limit) {
		// The offset and limit apply to this one source alone.
		return new ArrayList<Record>(searchFromLocalDB(tokens, new int[] { type }, offset, limit).values());
	}

	/**
	 * 子串模糊匹配.
	 * 
	 * @param src
	 * @param dest
	 * @return
	 */
	private boolean like(String src, String dest) {
		// Returns false for a null or empty field, and an empty src matches any non-empty field.
		return !TextUtils.isEmpty(dest) ? dest.contains(src) : false;
	}
}
