/*
 * Holds the string keys under which settings are saved and looked up, plus a small set of int
 * codes for the organization layout. Nothing here reads or writes storage. Code that does so
 * passes these constants as keys, so the string value, not the constant name, identifies an entry.
 * Changing a value means entries already saved under the old string are no longer found. Two
 * constants with the same value address one entry. Values mostly begin with user_ for per-user
 * items and sys_ for system items, with speech input keys using iat_ or pref_key_; the exceptions
 * are noted where they occur.
 */
package com.lannonix.unicorn.common.contans;

/**
 * 系统预定义设置项
 *
 */
public class PreferencesConstants {

    /**
     * user info
     */
    public static final String USER_PASSWORD = "user_password";                                   // 保存用户密码
    /**
     * The constant is only a key and sets no default value, so the value used before anything is
     * saved is whatever the reading code supplies.
     */
    public static final String USER_NEED_AUTHENTICATE = "user_need_authenticate";                 // 保存是否需要验证
    public static final String USER_SSOTOKEN = "user_ssotoken";                                   // 保存用户单点登录token
    public static final String USER_SIP_CACHE = "user_sip_cache";                                 // 用户通讯录缓存hash
    public static final String USER_ROLESTAG = "user_rolestag";
    public static final String USER_REMINDER_HARASS_TIME = "user_reminder_harass_time";           // 禁止听筒骚扰的时间段
    public static final String USER_IMAGEFAIL = "user_image_fail_hash";                           // 用户图片下载失败集合
    public static final String USER_REMINDER_VIBRATE_TIP = "user_reminder_vibrate_tip";           // 消息提醒后震动提醒
    public static final String USER_REMINDER_VOICE_TIP = "user_reminder_voice_tip";               // 消息提醒后声音提醒
    public static final String USER_REMINDER_ACCEPT_MSG = "user_reminder_accept_msg";
    public static final String USER_REMINDER_SHOW_MESSAGE_CONTENT = "user_reminder_show_message_content";
    public static final String USER_LAST_LOGIN = "user_last_login";
    public static final String USER_SESSIONKEY = "user_sessionkey";
    public static final String USER_COOKIE = "user_cookie";
    public static final String USER_ROAMING_ON = "user_roaming_message_on";                       // 消息漫游
    public static final String USER_STICK_LIST = "user_stick_list";                               // 会话置顶列表
    public static final String EXPAND_CONTACT_LIST = "user_expand_contact_list";                  // 联系人展开列表
    public static final String USER_NO_DISTURB_LIST = "user_no_disturb_list";                     // 会话免打扰列表
    public static final String DISCUSSION_MESSAGE_OFF = "user_discussion_message_off";            // 讨论组消息离线
    public static final String GROUP_MESSAGE_OFF = "user_group_message_off";                      // 群消息离线
    /**
     * These three coworker-feed keys are separate entries: the time of the last refresh, a has-new
     * flag, and the JID of the user who updated most recently. Writing one leaves the other two as
     * they were, so code that updates the feed state has to keep them in step itself.
     */
    public static final String USER_LATEST_COWORKER_TIMESTAMP = "user_latest_coworker_timestamp"; // 最近一次同事圈动态刷新时间戳
    public static final String USER_COWORKER_HAS_NEW_MOMENTS_UPDATES = "user_coworker_has_new_moments_updates"; // 是否有新动态
    public static final String USER_LATEST_COWORKER_OWNER = "user_latest_coworker_owner";         // 最近更新动态的用户JID
    public static final String HIDE_OFFLINE = "user_hide_offline";                                 // 隐藏离线联系人
    public static final String USER_HAS_APP = "user_has_app";                                     // 标记用户是否拥有应用

    /**
     * 手势密码
     */
    public static final String USER_LOCK_PATTERN = "user_lock_pattern";         // 用户手势密码
    /**
     * The lock-pattern keys are four independent entries: the pattern, whether it is enabled,
     * whether setup was skipped, and whether a pattern has been set. Nothing here links them, so
     * clearing the stored pattern does not by itself reset the three flags.
     */
    public static final String USER_LOCK_PATTERN_ENABLE = "user_lock_pattern_enable"; // 是否启用手势密码
    public static final String USER_LOCK_PATTERN_SKIP = "user_lock_pattern_skip";     // 是否跳过手势密码设置
    public static final String USER_LOCK_PATTERN_IS_SET = "user_lock_pattern_is_set"; // 是否设置密码

    /**
     * 提醒
     */
    public static final String MESSAGE_DISPATCH_TIPS = "user_message_dispatch_tips"; // 消息不同处理提示


    /**
     * system infomation
     */
    public static final String FIRST_LOGIN = "sys_first_login";                                   // 第一次登陆
    public static final String SOUND_ON = "sys_sound_on";                                         // 启动声音
    public static final String NEW_MESSAGE_SHOW = "sys_show_content_notification";                // 新信息提示显示内容
    public static final String NIGHT_DISTURB = "sys_night_disturb";                               // 夜晚免打扰
    public static final String VIBRATE_ON = "sys_vibrate_on";                                     // 启动震动
    /**
     * Its value begins with user_ even though it sits among the system keys, so the prefix is not
     * a reliable guide to which group a key belongs to.
     */
    public static final String NEW_MESSAGE_REMIND = "user_new_message_remind";                   // 新信息震动提示
    public static final String APP_ABOUT_INFO = "sys_app_about_info";                             // 关于
    public static final String SYSTEM_SHOW_SPLASH = "sys_show_splash";
    public static final String SYSTEM_NEW_VERSION_INTRODUCE = "sys_new_version_introduce";        // 最新版本
    public static final String SYSTEM_SHOW_EXTENSION = "sys_show_extension";
    public static final String SYSTEM_EXTENSION_URL = "sys_extension_url";                        // 分机信息
    public static final String SYSTEM_SHOW_114 = "sys_show_114";                                  // 显示114
    public static final String SYSTEM_114_URL = "sys_114_url";                                    // 114服务
    /**
     * SYSTEM_VERSION_CODE and SYS_VERSION_CODE below hold the same string, so reading or writing
     * through either name touches the one stored entry.
     */
    public static final String SYSTEM_VERSION_CODE = "sys_version_code";                          // 版本号
    public static final String SYSTEM_WEAVER_SESSION_URL = "weaver_session_url";                  // 协同系统URL
    public static final String SYS_VERSION_CODE = "sys_version_code";                             // 版本号
    public static final String SYS_DOWNLOAD_URL = "sys_download_url";                             // 下载地址
    public static final String SYS_FIRST_INSTALL = "sys_first_install";                           // 第一次安装标志
    public static final String SYS_OPEN_DEBUG = "sys_open_debug";                                 // 是否打开Log
    public static final String SYS_CHAT_FONT_SIZE = "sys_chat_font_size";                         // 消息字体大小
    /**
     * The value begins with sys_ although the constant name begins with USER_; only the string
     * matters for lookup.
     */
    public static final String USER_LOGIN_HISTORY = "sys_user_login_history";                     // 用户登录历史
    public static final String SYS_ESCAPE_USERNAME = "sys_escape_username";
    public static final String SYS_APPLICATION_DISPLAY_GRID = "sys_application_display_grid";     // 网格显示应用
    public static final String SYS_AUTO_UPDATE = "sys_auto_update";                               // 自动跟新APK
    /**
     * The APK length, name and download range are saved as three separate keys, so each is read
     * and cleared on its own.
     */
    public static final String SYS_APK_FILE_LENGTH = "sys_apk_file_length";                       // APK文件长度
    public static final String SYS_APK_NAME = "sys_apk_name";                                     // APK名称
    public static final String SYS_APK_FILE_RANGE = "sys_apk_file_range";                         // APK下载范围
    public static final String SYS_QUIT_GROUP = "sys_quit_group";
    public static final String SYS_LAST_LOGIN_JID = "sys_last_login_jid";
    public static final String SYS_DESTROY_GROUP = "sys_destroy_group";
    public static final String SYS_CONTACT_VCARD = "sys_web_contact_vcard";   //vcard  visible map
    public static final String SYS_GUIDE_PICTURES = "sys_guide_pictures";                         //  进入应用欢迎图
    public static final String SYS_HIDE_EXTEND_BUTTONS = "sys_hide_extend_buttons";               // 隐藏个人中心
    public static final String SYS_FRIST_TIME = "sys_frist_time";
    public static final String SYS_FRIST_ORGANIZATION = "sys_frist_organization";
    public static final String SYS_LANGUAGE = "sys_language";                                     // 国际化
    public static final String SYS_DEFAULT_PAGE = "sys_default_page";                             // 启动页面
    public static final String SYS_SHOW_COWORKERS = "sys_show_coworkers";                         // 同事圈
    public static final String SYS_ORGANIZATION_ORDER_FIRST = "sys_organization_order_first";
    public static final String SYS_ORGANIZATION_TYPE = "sys_organization_type";                   // 组织架构样式
    public static final String SYS_VCARD_ITEM_DISEDITABLE_SET = "sys_vcard_item_diseditable_set"; //个人信息中不可编辑的项目
    /**
     * These ten values carry no prefix because they are item names, not keys. Each must match the
     * stored string exactly, so phone and mobile are distinct items, and renaming one stops it
     * matching entries saved earlier.
     */
    public static final String SYS_VCARD_ITEM_DEPARTMENT = "department";                          // 个人信息中不可编辑项目--所属部门
    public static final String SYS_VCARD_ITEM_HEAD = "head";                                      // 个人信息中不可编辑项目--头像
    public static final String SYS_VCARD_ITEM_SEX = "sex";                                        // 个人信息中不可编辑项目--性别
    public static final String SYS_VCARD_ITEM_JOB = "job";                                        // 个人信息中不可编辑项目--职位
    public static final String SYS_VCARD_ITEM_ORGANIZATION = "organization";                      // 个人信息中不可编辑项目--所在机构
    public static final String SYS_VCARD_ITEM_PHONE = "phone";                                    // 个人信息中不可编辑项目--电话
    public static final String SYS_VCARD_ITEM_ADDRESS = "address";                                // 个人信息中不可编辑项目--地址
    public static final String SYS_VCARD_ITEM_EMAIL = "email";                                    // 个人信息中不可编辑项目--Email
    public static final String SYS_VCARD_ITEM_MOBILE = "mobile";                                  // 个人信息中不可编辑项目--手机号码
    public static final String SYS_VCARD_ITEM_SIGNATURE = "signature";                            // 个人信息中不可编辑项目--个性签名
    public static final String SYS_HIDE_ROAMING_SWITCH = "sys_hide_roaming_switch";               // 隐藏消息漫游按钮
    public static final String SYS_HOST = "sys_host";                                             // XMPP访问地址
    public static final String SYS_PORT = "sys_port";                                             // XMPP访问端口
    public static final String SYS_DOMAIN = "sys_domain";                                         // XMPP访问域名
    public static final String SYS_HTTP_DOMAIN = "sys_http_domain";                               // XMPP Http连接访问域名
    public static final String SYS_GROUP_SEARCH_CLOSE = "sys_group_search_close";                 // 关闭群组搜索功能
    public static final String SYS_TRANSFER_TASK = "sys_transfer_task";                           // 传输任务
    public static final String SYS_WEB_VCARD = "sys_web_vcard";                                   // 同步移动端字段到网络版资料卡
    public static final String SYS_SUPPORT_HTTP_CONNECTION = "sys_support_http_connection";       // 支持Http链接
    public static final String SYS_ORGANIZATION_ROOT_NAME = "sys_organization_root_name";         // 机构树更名根节点名称
    public static final String SYS_HIDE_SYNC_SOURCES = "sys_hide_sync_sources";                   // 隐藏同步源
    public static final String SYS_IS_HIDE_DIALPAD = "sys_is_hide_dialpad";                       // 隐藏拨号盘
    public static final String SYS_IS_HIDE_FULL_PATH = "sys_is_hide_full_path";                   // 联系人是否显示群路径
    public static final String SYS_REMOVE_ROAMING_DATA = "sys_remove_roaming_data";
    public static final String SYS_URL_LOGIN_FAIL = "sys_url_login_fail";                         // 登录失败跳转URL
    public static final String SYS_URL_RETAKE_PASSWORD = "sys_url_retake_password";               // 找回密码跳转URL
    public static final String SYS_PROXY_SERVER = "sys_proxy_service";                            // 代理URL

    /**
     * Plain int codes rather than an enum: CASCADING is 0 and TREE is 1. A stored int matches a
     * layout only when it equals one of these, and any other number matches neither.
     */
    public static class OrganizationType {
        public static final int CASCADING = 0;
        public static final int TREE = 1;
    }


    /**
     * 科大讯飞语音配置
     */
    public static final String PREF_KEY_IAT_SHOW = "pref_key_iat_show";
    public static final String IAT_LANGUAGE_PREFERENCE = "iat_language_preference";  //语言
    public static final String IAT_VADBOS_PREFERENCE = "iat_vadbos_preference";      //前端点超时
    public static final String IAT_VADEOS_PREFERENCE = "iat_vadeos_preference";      //后端点超时
    public static final String IAT_PUNC_PREFERENCE = "iat_punc_preference";
}
