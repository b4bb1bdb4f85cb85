/*
 * Holds XMPP namespace URIs and private-storage keys as public static strings, grouped by feature
 * under short comments. Most families start from one base string and derive the rest by appending
 * colon-separated suffixes, so editing a base changes every constant built from it. Final fields
 * with constant initializers are compile-time constants that Java copies into each class reading
 * them, so a changed value reaches those classes only after they are recompiled.
 */
package com.lannonix.unicorn.xmpp.protocol;

/**
 * No constructor is declared, so Java supplies a public no-argument one; every field is static, so
 * an instance carries no state.
 */
public class NameSpaces {
	public static final String XMLNS_ROOYEE_RICHTEXT = "urn:xmpp:rooyee:richtext:v1";
	public static final String XMLNS_USER_TOKENS_SEARCH_FORM = "urn:xmpp:rooyee:search:v1";
	public static final String XMLNS_USER_SEARCH_FORM = "urn:xmpp:rooyee:user:v1:usersearch";
	public static final String XMLNS_CONFIGURATION_PREVIEW_URL = "urn:xmpp:rooyee:configuration:previewurl:v1";
	public static final String XMLNS_CONFIGURATION_SENSITIVE_WORD = "urn:xmpp:rooyee:configuration:sensitivewords:v1";
	
	public static final String XMLNS_CONFIGURATION_PRESENCE = "urn:xmpp:rooyee:configuration:presence:v1";
	public static final String XMLNS_ORGANIZTION_CONFIG_V1 = "urn:xmpp:rooyee:configuration:organization:v1";
	/**
	 * Not final, so it is not a compile-time constant: readers fetch its current value at run
	 * time, and an assignment anywhere changes it for every later reader.
	 */
	public static String XMLNS_PRIVACY_CONFIG = "urn:xmpp:rooyee:configuration:privacy:v1";

	public static final String XMLNS_TIME = "urn:xmpp:time";
	/**
	 * Holds the same string as XMLNS_JINGLE_OFFLINE, so code matching on the value cannot tell the
	 * two apart.
	 */
	public static final String XMLNS_OFFLINEFILE = "urn:xmpp:rooyee:offlinefile:v1";
	/**
	 * Standard legacy namespace for delayed-delivery timestamps on stanzas.
	 */
	public static final String XMLNS_X_DELAY = "jabber:x:delay";
	public static final String XMLNS_NICKNAME = "http://jabber.org/protocol/nick";
	public static final String XMLNS_SMS = "urn:xmpp:rooyee:sms:v1";
	/**
	 * Standard namespace for application-level ping requests.
	 */
	public static final String XMLNS_PING = "urn:xmpp:ping";

	public static final String XMLNS_IQ_REGISTER = "jabber:iq:register";
	public static final String XMLNS_IQ_SEARCH = "jabber:iq:search";
	
	public static final String XMLNS_OUTBANDACCOUNT2 = "urn:xmpp:rooyee:outbandaccounts:v2";
	/**
	 * Derived by appending to the v2 base, so this evaluates to XMLNS_OUTBANDACCOUNT2 + ":normal";
	 * the sip and update variants follow the same pattern.
	 */
	public static final String XMLNS_OUTBANDACCOUNT2_NORMAL = XMLNS_OUTBANDACCOUNT2 + ":normal";
	public static final String XMLNS_OUTBANDACCOUNT2_SIP = XMLNS_OUTBANDACCOUNT2 + ":sip";
	public static final String XMLNS_OUTBANDACCOUNT2_UPDATE = XMLNS_OUTBANDACCOUNT2 + ":update";
	
	public static final String XMLNS_ORGANIZATION = "urn:xmpp:rooyee:organization";
	public static final String XMLNS_ORGANIZATION_PRESENCE = XMLNS_ORGANIZATION + ":presence";
	/**
	 * Chains two appends: XMLNS_ORGANIZATION + ":presence" + ":2".
	 */
	public static final String XMLNS_ORGANIZATION_PRESENCE2 = XMLNS_ORGANIZATION_PRESENCE + ":2";
	public static final String XMLNS_ORGANIZATION_MESSAGE = XMLNS_ORGANIZATION + ":message";
	public static final String XMLNS_ORGANIZATION_GROUP = XMLNS_ORGANIZATION + ":group";
	public static final String XMLNS_ORGANIZATION_NODE = XMLNS_ORGANIZATION + ":node";
	public static final String XMLNS_ORGANIZATION_SEARCH = XMLNS_ORGANIZATION + ":search";
	/**
	 * Built from the base with ":search:node", which spells the same string as
	 * XMLNS_ORGANIZATION_SEARCH + ":node".
	 */
	public static final String XMLNS_ORGANIZATION_SEARCH_NODE = XMLNS_ORGANIZATION + ":search:node";

	public static final String XMLNS_ORGANIZATION_COUNT = XMLNS_ORGANIZATION + ":count";
	public static final String XMLNS_ORGANIZATION_VCARD = XMLNS_ORGANIZATION + ":vcard";
	/**
	 * Versioned variants do not extend this constant: the search one is XMLNS_ORGANIZATION +
	 * ":search:2", not XMLNS_ORGANIZATION_2 + ":search".
	 */
	public static final String XMLNS_ORGANIZATION_2 = XMLNS_ORGANIZATION + ":2";
	public static final String XMLNS_ORGANIZATION_2_SEARCH = XMLNS_ORGANIZATION + ":search:2";
    /**
     * The initializer spans two lines; its value is XMLNS_ORGANIZATION + ":download:2", and the
     * next constant differs only by the ":3" version.
     */
    public static final String XMLNS_ORGANIZATION_2_DOWNLOAD = XMLNS_ORGANIZATION
            + ":download:2";
    public static final String XMLNS_ORGANIZATION_2_DOWNLOAD3 = XMLNS_ORGANIZATION
            + ":download:3";
	public static final String XMLNS_ORGANIZATION_2_VCARD = XMLNS_ORGANIZATION + ":vcard:2";
	
	public static final String XMLNS_PUBSUB = "http://jabber.org/protocol/pubsub";
	public static final String XMLNS_PUBSUB_EVENT = "http://jabber.org/protocol/pubsub#event";
	
	/**
	 * Standard namespace for the presence extension that announces vCard avatar updates.
	 */
	public static final String XMLNS_VCARD_TEMP_UPDATE = "vcard-temp:x:update";
	
	public static final String XMLNS_PNS = "urn:xmpp:rooyee:pushnotification:v1";
	
	/**
	 * Same value as XMLNS_DISCUSSION_STORAGE further down; both resolve to "storage:discussion".
	 */
	public static final String STORAGE_DISCUSSION = "storage:discussion";
	public static final String STORAGE_BULLETIN = "storage:bulletin"; // bulletin
	public static final String STORAGE_GROUPS = "storage:groups"; // cached group list
	public static final String STORAGE_CONFIG = "storage:config"; // app cfg
	
	
	
	
	/**
	 * Standard namespace for message delivery receipts.
	 */
	public static final String XMLNS_RECEIPTS = "urn:xmpp:receipts";
	
	/**
	 * Standard namespace for data forms.
	 */
	public static final String XMLNS_X_DATA = "jabber:x:data";
	// jingle
	public static final String XMLNS_JINGLE = "urn:xmpp:jingle:1";
	public static final String XMLNS_JINGLE_INFO = "google:jingleinfo";
	public static final String XMLNS_JINGLE_RTP = "urn:xmpp:jingle:apps:rtp:1";
	/**
	 * Version 3 and version 1 of the file-transfer namespace are both kept, and either string may
	 * be needed.
	 */
	public static final String XMLNS_JINGLE_FILETRANSFER3 = "urn:xmpp:jingle:apps:file-transfer:3";
	public static final String XMLNS_JINGLE_FILETRANSFER1 = "urn:xmpp:jingle:apps:file-transfer:1";
	public static final String XMLNS_JINGLE_SOCKS5 = "urn:xmpp:jingle:transports:s5b:1";
	public static final String XMLNS_JINGLE_ICE = "urn:xmpp:jingle:transports:ice-udp:1";
	public static final String XMLNS_JINGLE_THUMBS = "urn:xmpp:thumbs:0";
	public static final String XMLNS_JINGLE_VNC = "urn:xmpp:jingle:apps:remote-assistance:1";
	public static final String XMLNS_JINGLE_OFFLINE = "urn:xmpp:rooyee:offlinefile:v1";

	// messageservice
	public static final String XMLNS_MESSAGE_STATE = "urn:xmpp:rooyee:message:state:v1";
	/**
	 * Reply and request share the state base and differ only in their last suffix.
	 */
	public static final String XMLNS_MESSAGE_STATE_REPLY = XMLNS_MESSAGE_STATE + ":reply";
	public static final String XMLNS_MESSAGE_STATE_REQUEST = XMLNS_MESSAGE_STATE + ":request";
	// messagecenter
	public static final String XMLNS_MESSAGE_CENTER = "urn:xmpp:rooyee:messagecenter:v1";
	public static final String XMLNS_MESSAGE_CENTER_ERROR = XMLNS_MESSAGE_CENTER + ":error";
	public static final String XMLNS_MESSAGE_CENTER_VISITOR = XMLNS_MESSAGE_CENTER + ":visitor";
	/**
	 * Extends the visitor constant, so it is XMLNS_MESSAGE_CENTER + ":visitor:channel".
	 */
	public static final String XMLNS_MESSAGE_CENTER_VISITOR_CHANNEL = XMLNS_MESSAGE_CENTER_VISITOR + ":channel";
	public static final String XMLNS_MESSAGE_CENTER_VISITOR_CHANNEL_SEARCH = XMLNS_MESSAGE_CENTER_VISITOR_CHANNEL + ":search";
	public static final String XMLNS_MESSAGE_CENTER_VISITOR_CHANNEL_DETAIL = XMLNS_MESSAGE_CENTER_VISITOR_CHANNEL + ":detail";
	/**
	 * Extends the channel constant: XMLNS_MESSAGE_CENTER + ":visitor:channel:hot".
	 */
	public static final String XMLNS_MESSAGE_CENTER_VISITOR_HOTCHANNEL = XMLNS_MESSAGE_CENTER_VISITOR_CHANNEL + ":hot";
	public static final String XMLNS_MESSAGE_CENTER_VISITOR_FAMILIAR = XMLNS_MESSAGE_CENTER_VISITOR + ":familiar";
	public static final String XMLNS_MESSAGE_CENTER_VISITOR_ROOM_CREATE = XMLNS_MESSAGE_CENTER_VISITOR + ":roomcreate";
	/**
	 * Appended directly to the base, not to the visitor constant: XMLNS_MESSAGE_CENTER +
	 * ":waiter:roomshift".
	 */
	public static final String XMLNS_MESSAGE_CENTER_WAITER_ROOM_SHIFT = XMLNS_MESSAGE_CENTER + ":waiter:roomshift";
	public static final String XMLNS_MESSAGE_CENTER_VISITOR_QUEUE = XMLNS_MESSAGE_CENTER_VISITOR + ":queue";
	/**
	 * Built from the visitor-channel constant, giving XMLNS_MESSAGE_CENTER +
	 * ":visitor:channel:tag".
	 */
	public static final String XMLNS_MESSAGE_CENTER_TAG = XMLNS_MESSAGE_CENTER_VISITOR_CHANNEL + ":tag";
	/**
	 * A standalone literal, not derived from XMLNS_MESSAGE_CENTER, and without a version segment.
	 */
	public static final String XMLNS_MESSAGE_CENTER_RMPHOTO = "urn:xmpp:rooyee:rmphoto";
	/**
	 * Extends the visitor constant: XMLNS_MESSAGE_CENTER + ":visitor:message".
	 */
	public static final String XMLNS_MESSAGE_CENTER_MESSAGE = XMLNS_MESSAGE_CENTER_VISITOR + ":message";
	public static final String XMLNS_MESSAGE_CENTER_MEMBER = XMLNS_MESSAGE_CENTER + ":member";
	
	// servicecenter
	public static final String XMLNS_SERVICE_CENTER = "urn:xmpp:rooyee:servicecenter:v1";
	public static final String XMLNS_SERVICE_CENTER_ERROR = XMLNS_SERVICE_CENTER + ":error";
	public static final String XMLNS_SERVICE_CENTER_VISITOR = XMLNS_SERVICE_CENTER + ":visitor";
	public static final String XMLNS_SERVICE_CENTER_MONITOR = XMLNS_SERVICE_CENTER + ":monitor";
	public static final String XMLNS_SERVICE_CENTER_WAITER = XMLNS_SERVICE_CENTER + ":waiter";
	public static final String XMLNS_SERVICE_CENTER_SEARCH = XMLNS_SERVICE_CENTER + ":channelsearch";
	/**
	 * A standalone storage key, "storage:channels", grouped here but not derived from either
	 * center base.
	 */
	public static final String XMLNS_MESSAGE_CENTER_STORAGE = "storage:channels";
	
	// groupchat
	public static final String XMLNS_GROUPCHAT = "urn:xmpp:rooyee:groupchat:v1";
	/**
	 * Its value ends in ":search", while XMLNS_GROUPCHAT_SEARCH uses ":roomsearch", so the two
	 * strings differ.
	 */
	public static final String XMLNS_GROUPCHAT_CONFIG = XMLNS_GROUPCHAT + ":search";
	public static final String XMLNS_GROUPCHAT_REFRESH = XMLNS_GROUPCHAT + ":refresh";
	public static final String XMLNS_GROUPCHAT_SEARCH = XMLNS_GROUPCHAT + ":roomsearch";
	public static final String XMLNS_GROUPCHAT_ROOMCONFIG = XMLNS_GROUPCHAT + ":roomconfig";
	public static final String XMLNS_GROUPCHAT_ROOMINFO = XMLNS_GROUPCHAT + ":roominfo";
	public static final String XMLNS_GROUPCHAT_ERROR = XMLNS_GROUPCHAT + ":error";
	public static final String XMLNS_GROUPCHAT_USER = XMLNS_GROUPCHAT + ":user";
	public static final String XMLNS_GROUPCHAT_OPTION = XMLNS_GROUPCHAT + ":option";
	public static final String XMLNS_GROUPCHAT_ROOMREG = XMLNS_GROUPCHAT + ":roomreg";
	public static final String XMLNS_GROUPCHAT_OWNER = XMLNS_GROUPCHAT + ":owner";
	public static final String XMLNS_GROUPCHAT_ADMIN = XMLNS_GROUPCHAT + ":admin";
	public static final String XMLNS_GROUPCHAT_BULLETIN = XMLNS_GROUPCHAT + ":bulletin";
	/**
	 * Not derived from XMLNS_GROUPCHAT; its value ends in ":component:v1:restart".
	 */
	public static final String XMLNS_GROUPCHAT_LOGIN = "urn:xmpp:rooyee:component:v1:restart";
	public static final String XMLNS_GROUPCHAT_REGISTER = XMLNS_GROUPCHAT + ":register";
	// discussion
	public static final String XMLNS_DISCUSSION = "urn:xmpp:rooyee:discussion:v1";
	public static final String XMLNS_DISCUSSION_STORAGE = "storage:discussion";
	public static final String XMLNS_DISCUSSION_REFRESH = XMLNS_DISCUSSION + ":refresh";
	public static final String XMLNS_DISCUSSION_CREATE = XMLNS_DISCUSSION + ":create";
	public static final String XMLNS_DISCUSSION_MEMBER = XMLNS_DISCUSSION + ":member";
	public static final String XMLNS_DISCUSSION_OWNER = XMLNS_DISCUSSION + ":owner";
	/**
	 * The value suffix is ":roomconfig", appended to XMLNS_DISCUSSION.
	 */
	public static final String XMLNS_DISCUSSION_ROOMCONIFG = XMLNS_DISCUSSION + ":roomconfig";
	public static final String XMLNS_DISCUSSION_WHITEBOARD = XMLNS_DISCUSSION + ":whiteboard";
	
	// third party 
	public static final String XMLNS_HUAWEI_CONFERENCE = "urn:xmpp:rooyee:thirdparty:huawei:conference:v1";
	
	// forward
	public static final String XMLNS_FORWARD = "urn:xmpp:forward:0";
	
	// application
	public static final String XMLNS_APPLICATION = "urn:xmpp:rooyee:app:v1";
	/**
	 * Badge, follow and item each append one suffix to the application base.
	 */
	public static final String XMLNS_APPLICATION_BADGE = XMLNS_APPLICATION + ":badge";
	public static final String XMLNS_APPLICATION_FOLLOW = XMLNS_APPLICATION + ":follow";
	public static final String XMLNS_APPLICATION_ITEM = XMLNS_APPLICATION + ":item";
    
	public static final String XMLNS_COWORKERS_V1 = "urn:xmpp:rooyee:coworkers:v1";
	/**
	 * Not final, like XMLNS_PRIVACY_CONFIG, so its value is read at run time and can be reassigned
	 * by any class.
	 */
	public static String XMLNS_LBS_V1 = "urn:xmpp:rooyee:lbs:v1";
	
	// rtp
	public static final String XMLNS_RTP = "urn:xmpp:rtp:v2";
	/**
	 * RTP strings append to "urn:xmpp:rtp:v2", so this one is "urn:xmpp:rtp:v2:account".
	 */
	public static final String XMLNS_RTP_ACCOUNT = XMLNS_RTP + ":account";
	public static final String XMLNS_RTP_ROSTER = XMLNS_RTP + ":roster";
	public static final String XMLNS_RTP_CHAT = XMLNS_RTP + ":chat";
	public static final String XMLNS_RTP_APPS = XMLNS_RTP + ":apps";
	public static final String XMLNS_RTP_CONFIG = XMLNS_RTP + ":config";
	public static final String XMLNS_RTP_PASSPORT = XMLNS_RTP + ":passport";
	public static final String XMLNS_RTP_DEVICE = XMLNS_RTP + ":device";
	/**
	 * Lives under the RTP base, not XMLNS_ORGANIZATION: "urn:xmpp:rtp:v2:organization". The *_RTP
	 * constants that follow reuse the organization suffixes on this root.
	 */
	public static final String XMLNS_ORGANIZATION_RTP = XMLNS_RTP + ":organization";
	public static final String XMLNS_ORGANIZATION_COUNT_RTP = XMLNS_ORGANIZATION_RTP + ":count";
	public static final String XMLNS_ORGANIZATION_NODE_RTP = XMLNS_ORGANIZATION_RTP + ":node";
	public static final String XMLNS_ORGANIZATION_PRESENCE_RTP = XMLNS_ORGANIZATION_RTP + ":presence";
	public static final String XMLNS_ORGANIZATION_MESSAGE_RTP = XMLNS_ORGANIZATION_RTP + ":message";
	public static final String XMLNS_ORGANIZATION_GROUP_RTP = XMLNS_ORGANIZATION_RTP + ":group";
	public static final String XMLNS_ORGANIZATION_SEARCH_RTP = XMLNS_ORGANIZATION_RTP + ":search";
	/**
	 * Three appends deep: "urn:xmpp:rtp:v2" + ":organization" + ":search" + ":node".
	 */
	public static final String XMLNS_ORGANIZATION_SEARCH_NODE_RTP = XMLNS_ORGANIZATION_SEARCH_RTP + ":node";
	
	//screenshare
	public static final String XMLNS_SCREEN_SHARE_INVITE = "urn:xmpp:rooyee:screenshare:v1:invite";
	
	// disco info
	public static final String XMLNS_DISCO_INFO = "http://jabber.org/protocol/disco#info";
	// msg extra
	public static final String XMLNS_MESSATE_EXTRA = "urn:xmpp:rooyee:message:extra:v1";
	
	// message roaming
	public static final String XMLNS_MESSAGE_ROAMING = "urn:xmpp:rooyee:messageroaming:v1";
	// advance message
	public static final String XMLNS_ADVANCE_MESSAGE = "urn:xmpp:rooyee:advance:message:v1";
	   // RSM
    public static final String XMLNS_RESULT_SET = "http://jabber.org/protocol/rsm";
}
