/*
 * Declares full-text search over dictionary entries and the Record value in which each hit comes
 * back. Type codes are two-digit numbers whose tens digit names a module and units digit a field,
 * so module code 10 groups field codes 11 to 16. Code 99 stands outside every module range. The
 * three search overloads take a module type and, optionally, one or several field codes and a
 * result limit.
 */
package com.lannonix.unicorn.xmpp.interfaces;

import java.util.List;

public interface RyDictionary {
	// The tens digit is the module code, the units digit tells the field within the module

	int VALUE_DICTIONARY_TYPE_OTHER = 99;

	// Organization Module Code 1x
	int DICTIONARY_TYPE_ORG = 10;
	int DICTIONARY_TYPE_ORG_JID = 11;
	int DICTIONARY_TYPE_ORG_NAME = 12;
	int DICTIONARY_TYPE_ORG_PHONE = 13;
	int DICTIONARY_TYPE_ORG_SIP = 14;
	int DICTIONARY_TYPE_ORG_MOBILE = 15;
	int DICTIONARY_TYPE_ORG_NUMBER = 16;

	// Roster Module Code 2x
	int DICTIONARY_TYPE_ROSTER = 20;
	int DICTIONARY_TYPE_ROSTER_JID = 21;
	int DICTIONARY_TYPE_ROSTER_NAME = 22;

	// Group Chat Module Code 3x
	int DICTIONARY_TYPE_GROUP_CHAT = 30;
	int DICTIONARY_TYPE_GROUP_CHAT_JID = 31;
	int DICTIONARY_TYPE_GROUP_CHAT_NAME = 32;
	int DICTIONARY_TYPE_GROUP_CHAT_SUBJECT = 33;

	// Discussion Module Code 4x
	int DICTIONARY_TYPE_DISCUSSION = 40;
	/**
	 * Discussions define only the subject field, code 42.
	 */
	int DICTIONARY_TYPE_DISCUSSION_SUBJECT = 42;

	// VCard Module Code 5x
	int DICTIONARY_TYPE_VCARD = 50;
	int DICTIONARY_TYPE_VCARD_NICKNAME = 51;
	int DICTIONARY_TYPE_VCARD_NAME = 52;
	int DICTIONARY_TYPE_VCARD_PHONE_WORK = 53;
	int DICTIONARY_TYPE_VCARD_PHONE_HOME = 54;
	int DICTIONARY_TYPE_VCARD_MOBIE = 55;
	int DICTIONARY_TYPE_VCARD_SIP = 56;

	int DICTIONARY_TYPE_APPLICATION = 60;

	int DICTIONARY_TYPE_APPLICATION_TITLE = 62;

	/**
	 * Subscription codes 70 and 72 are not in DICTIONARY_TYPE_ALL, so loops over that array skip
	 * them.
	 */
	int DICTIONARY_TYPE_SUBSCRIPTION = 70;

	int DICTIONARY_TYPE_SUBSCRIPTION_TITLE = 72;


	// All dictionary type constant
	int DICTIONARY_TYPE_ALL[] = { DICTIONARY_TYPE_ORG, DICTIONARY_TYPE_ROSTER,
			DICTIONARY_TYPE_GROUP_CHAT, DICTIONARY_TYPE_DISCUSSION,
			DICTIONARY_TYPE_VCARD, DICTIONARY_TYPE_APPLICATION };

	// Search operations
	List<Record> search(String expression, int type, int[] subTypes);

	/**
	 * This overload takes a single field code and a result limit, unlike the array form above.
	 */
	List<Record> search(String expression, int type, int subType, int limit);

	List<Record> search(String expression, int type);

	// Data object
	class Record {
		/**
		 * Fields are private with getters only, so a Record cannot change after construction.
		 */
		private String content;
		private String keyword;
		private String matchedField;
		private int type;
		private int subType;

		public Record(String keyword, String content, int type, int subType) {
			// The four-argument form leaves matchedField null, so getMatchedField can return null.
			this(keyword, content, null, type, subType);
		}

		public Record(String keyword, String content, String matchedField, int type, int subType) {
			this.content = content;
			this.keyword = keyword;
			this.matchedField = matchedField;
			this.type = type;
			this.subType = subType;
		}

		public String getContent() {
			return content;
		}

		public String getKeyword() {
			return keyword;
		}

		public int getType() {
			return type;
		}

		public int getSubType() {
			return subType;
		}

		public String getMatchedField() {
			return matchedField;
		}

	}
}
