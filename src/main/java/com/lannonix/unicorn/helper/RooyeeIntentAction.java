/*
 * Holds the string action names that the app uses for its own Intents. Each one is a public
 * compile-time constant whose value is "ROOYEE_" followed by the part of the name after
 * INTENT_ACTION_. The one exception is INTENT_ACTION_DYNAMIC. There are no methods and no state,
 * so callers only read these values. Every value here differs from every other, which keeps any
 * two actions from colliding.
 */
package com.lannonix.unicorn.helper;

/**
 * Being abstract with no declared constructor, the class can't be instantiated directly, so it
 * works only as a namespace. Because each field is a static final String set from a literal, the
 * compiler copies the value into every class that reads it. Changing a value therefore takes
 * effect elsewhere only once those classes are recompiled.
 */
abstract public class RooyeeIntentAction {

    /**
     * Android matches an Intent action by exact, case-sensitive string equality. Renaming a value
     * changes which actions it matches, even though the Java name stays the same.
     */
    public static final String INTENT_ACTION_LOGIN = "ROOYEE_LOGIN";
    public static final String INTENT_ACTION_MAIN = "ROOYEE_MAIN";
    public static final String INTENT_ACTION_CHAT = "ROOYEE_CHAT";
    public static final String INTENT_ACTION_GROUPCHAT = "ROOYEE_GROUPCHAT";
    public static final String INTENT_ACTION_LOCATION = "ROOYEE_LOCATION";
    /**
     * LOCATION2 is a separate action with its own string rather than an alias, so it is matched
     * independently of INTENT_ACTION_LOCATION.
     */
    public static final String INTENT_ACTION_LOCATION2 = "ROOYEE_LOCATION2";
    public static final String INTENT_ACTION_MY_GROUPS = "ROOYEE_MY_GROUPS";
    public static final String INTENT_ACTION_NEW_GROUP = "ROOYEE_NEW_GROUP";
    public static final String INTENT_ACTION_GROUP_CREATOR = "ROOYEE_GROUP_CREATOR";
    public static final String INTENT_ACTION_GROUP_JOIN = "ROOYEE_GROUP_JOIN";
    public static final String INTENT_ACTION_GROUP_MANAGER = "ROOYEE_GROUP_MANAGER";
    public static final String INTENT_ACTION_GROUP_MEMBER = "ROOYEE_GROUP_MEMBER";
    public static final String INTENT_ACTION_GROUP_SETTING = "ROOYEE_GROUP_SETTING";
    public static final String INTENT_ACTION_GROUP_ADMIN_SELECTOR = "ROOYEE_GROUP_ADMIN_SELECTOR";
    public static final String INTENT_ACTION_GROUP_ADMIN_SETTING = "ROOYEE_GROUP_ADMIN_SETTING";

    public static final String INTENT_ACTION_CONTACT_TAG = "ROOYEE_CONTACT_TAG";
    public static final String INTENT_ACTION_NOTICE = "ROOYEE_NOTICE";
    /**
     * NOTICE2 differs from NOTICE only by its trailing digit, yet the two strings are still
     * distinct actions.
     */
    public static final String INTENT_ACTION_NOTICE2 = "ROOYEE_NOTICE2";
    public static final String INTENT_ACTION_VCARD = "ROOYEE_VCARD";
    public static final String INTENT_ACTION_DIALPAD = "ROOYEE_DIALPAD";
    /**
     * This value contains "NOTICE" but is not equal to INTENT_ACTION_NOTICE. Exact matching keeps
     * the two apart.
     */
    public static final String INTENT_ACTION_MESSAGE_NOTICE = "ROOYEE_MESSAGE_NOTICE";   //消息通知
    public static final String INTENT_ACTION_NEW_MESSAGE_REMIND = "ROOYEE_NEW_MESSAGE_REMIND";   //新消息提醒

    public static final String INTENT_ACTION_ORGANIZATION = "ROOYEE_ORGANIZATION";
    public static final String INTENT_ACTION_ORGAN_VCARD = "ROOYEE_ORGAN_VCARD";
    public static final String INTENT_ACTION_CONTACT_CHOOSER = "ROOYEE_CONTACT_CHOOSER";
    public static final String INTENT_ACTION_QR_CODE = "ROOYEE_QR_CODE";
    public static final String INTENT_ACTION_QR_SCAN = "ROOYEE_QR_SCAN";
    public static final String INTENT_ACTION_CHANGE_REMARK = "ROOYEE_CHANGE_REMARK";
    public static final String INTENT_ACTION_SEARCH = "ROOYEE_SEARCH";
    public static final String INTENT_ACTION_TARGET_COWORKER = "ROOYEE_TARGET_COWORKER";
    public static final String INTENT_ACTION_COWORKER = "ROOYEE_COWORKER";
    /**
     * The value keeps the same spelling as the constant name, "ROOYEE_BROSER", and that exact
     * string is what must be matched.
     */
    public static final String INTENT_ACTION_BROSER = "ROOYEE_BROSER";
    public static final String INTENT_ACTION_FONT_SETTING = "ROOYEE_FONT_SETTING";
    public static final String INTENT_ACTION_CONTACT_SETTING = "ROOYEE_CONTACT_SETTING";   //通讯录设置
    public static final String INTENT_ACTION_MODIFY_GROUP_CONFIG = "ROOYEE_MODIFY_GROUP_CONFIG";
    public static final String INTENT_ACTION_INVITE_CENTER = "ROOYEE_INVITE_CENTER";

    public static final String INTENT_ACTION_ABOUT = "ROOYEE_ABOUT";   //关于系统
    public static final String INTENT_ACTION_SETTING = "ROOYEE_SETTING";   //系统设置

    public static final String INTENT_ACTION_AUXILIARY_SETTING = "ROOYEE_AUXILIARY_SETTING";

    public static final String INTENT_ACTION_DISCUSSION_SETTING = "ROOYEE_DISCUSSION_SETTING";
    public static final String INTENT_ACTION_DISCUSSION_MEMBER = "ROOYEE_DISCUSSION_MEMBER";
    public static final String INTENT_ACTION_COWORKER_REMIND = "ROOYEE_COWORKER_REMIND";
    public static final String INTENT_ACTION_OFFICIAL_ACCOUNT_SEARCH = "ROOYEE_OFFICIAL_ACCOUNT_SEARCH";
    public static final String INTENT_ACTION_OFFICIAL_ACCOUNT_SUBSCRIPT = "ROOYEE_OFFICIAL_ACCOUNT_SUBSCRIPT";
    public static final String INTENT_ACTION_OFFICIAL_ACCOUNT = "ROOYEE_OFFICIAL_ACCOUNT";
    public static final String INTENT_ACTION_VISITOR = "ROOYEE_VISITOR";
    public static final String INTENT_ACTION_VISITOR_CHAT = "ROOYEE_VISITOR_CHAT";
    public static final String INTENT_ACTION_FILE_SESSION = "ROOYEE_FILE_SESSION";
    public static final String INTENT_ACTION_COWORKER_PUBLISH = "ROOYEE_COWORKER_PUBLISH";
    public static final String INTENT_ACTION_APPLICATION_SEARCH = "ROOYEE_APPLICATION_SEARCH";   //应用搜索
    public static final String INTENT_ACTION_DISCUSSION = "ROOYEE_DISCUSSION";

    public static final String INTENT_ACTION_IMAGE_PICKER= "ROOYEE_IMAGE_PICKER";
    public static final String INTENT_ACTION_IMAGE_SELECTOR= "ROOYEE_IMAGE_SELECTOR";
    public static final String INTENT_ACTION_IMAGE_VIEWER = "ROOYEE_IMAGE_VIEWER";
    public static final String INTENT_ACTION_GALLERY = "ROOYEE_GALLERY";

    public static final String INTENT_ACTION_VIDEO_CAPTURE = "ROOYEE_VIDEO_CAPTURE";
    public static final String INTENT_ACTION_VIDEO_PLAYER = "ROOYEE_VIDEO_PLAYER";

    public static final String INTENT_ACTION_FILE_LIST = "ROOYEE_FILE_LIST";
    public static final String INTENT_ACTION_FILE_CHOOSER = "ROOYEE_FILE_CHOOSER";
    public static final String INTENT_ACTION_MY_FILE = "ROOYEE_MY_FILE";
    public static final String INTENT_ACTION_MY_PICTURE = "ROOYEE_MY_PICTURE";
    public static final String INTENT_ACTION_PHOTO_LIST = "ROOYEE_PHOTO_LIST";
    public static final String INTENT_ACTION_PHOTO_VIEWER = "ROOYEE_PHOTO_VIEWER";
    public static final String INTENT_ACTION_PDF_VIEWER = "ROOYEE_PDF_VIEWER";

    public static final String INTENT_ACTION_SEARCH_FRIEND = "ROOYEE_SEARCH_FRIEND";
    /**
     * Each search action and its _RESULT counterpart hold different strings, so they identify two
     * separate actions.
     */
    public static final String INTENT_ACTION_SEARCH_FRIEND_RESULT = "ROOYEE_SEARCH_FRIEND_RESULT";
    public static final String INTENT_ACTION_SEARCH_GROUP = "ROOYEE_SEARCH_GROUP";
    public static final String INTENT_ACTION_SEARCH_GROUP_RESULT = "ROOYEE_SEARCH_GROUP_RESULT";
    public static final String INTENT_ACTION_NEWS = "ROOYEE_NEWS";
    public static final String INTENT_ACTION_GUIDE = "ROOYEE_GUIDE";
    public static final String INTENT_ACTION_INIT_GUIDE = "ROOYEE_INIT_GUIDE";
    public static final String INTENT_ACTION_SIGNATURE = "ROOYEE_SIGNATURE";
    /**
     * This is the one constant whose value doesn't mirror its name: the value is
     * "ROOYEE_COWORKERS_DYNAMIC", not "ROOYEE_DYNAMIC". Anything matching on the string must use
     * the value, not a form rebuilt from the name.
     */
    public static final String INTENT_ACTION_DYNAMIC = "ROOYEE_COWORKERS_DYNAMIC";
    public static final String INTENT_ACTION_GROUP_MEMBER_SEARCH= "ROOYEE_GROUP_MEMBER_SEARCH";
    public static final String INTENT_ACTION_VISITOR_SETTING = "ROOYEE_VISITOR_SETTING";
    public static final String INTENT_ACTION_GROUP_AVATAR = "ROOYEE_GROUP_AVATAR";
    public static final String INTENT_ACTION_CHAT_HISTORY = "ROOYEE_CHAT_HISTORY";
    public static final String INTENT_ACTION_CHAT_HISTORY_SEARCH = "ROOYEE_CHAT_HISTORY_SEARCH";
    public static final String INTENT_ACTION_TAG_MEMBER = "ROOYEE_TAG_MEMBER";
    public static final String INTENT_ACTION_CHANGE_NAME = "ROOYEE_CHANGE_NAME";
    public static final String INTENT_ACTION_SWITCH_ACCOUNT = "ROOYEE_SWITCH_ACCOUNT";
    public static final String INTENT_ACTION_CHANGE_GROUP = "ROOYEE_CHANGE_GROUP";
    public static final String INTENT_ACTION_ADD_TO_MOBILE = "ROOYEE_ADD_TO_MOBILE";
    public static final String INTENT_ACTION_VCARD_EDITOR = "ROOYEE_VCARD_EDITOR";
    public static final String INTENT_ACTION_GROUP_PROFILE_EDITOR = "ROOYEE_GROUP_PROFILE_EDITOR";
    public static final String INTENT_ACTION_VISITOR_CHANNEL_SEARCH="ROOYEE_VISITOR_CHANNEL_SEARCH";

}
