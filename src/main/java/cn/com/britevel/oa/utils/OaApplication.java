/*
 * Collects the shared constants and process-wide mutable state that the rest of the app reads
 * through static access. It holds SharedPreferences keys, broadcast actions, request and result
 * codes, server return codes, business and permission strings, and asset paths of HTML form
 * templates. Mutable statics hold login names, sync flags, screen size and three event objects,
 * with no locking shown. The nested Url class builds most server endpoints once, at its own class
 * initialization, by joining the base from AppUtils2.getXmasUrl() with the method names in Method.
 */
package cn.com.britevel.oa.utils;

import android.app.Application;

import cn.com.britevel.oa.old_main.AsyncDataProgressEvent;
import cn.com.britevel.oa.old_main.ShowNotifiBarEvent;
import cn.com.britevel.oa.old_main.ShowProtocolEvent;

/**
 * Overrides no Application callback, so the framework's default behavior applies; every member is
 * static and needs no instance of this class.
 */
public class OaApplication extends Application {
	/**
	 * Three distinct environment identifiers, 0 to 2; nothing in this class picks one of them, so
	 * the choice is made by whoever reads them.
	 */
	public static final int WORK_IN_SIT = 0;
	public static final int WORK_IN_UAT = 1;
	public static final int WORK_IN_PRT = 2;

	public static final String SETTING_DOWNLOAD_FLAG = "SETTING_DOWNLOAD_FLAG";
	/**
	 * Log.i日志切换
	 */
	public static final boolean DEBUG = false;
	/**
	 * WPS地址
	 */
	public static final String WPS_DOWN_LOAD_URL ="https://appstore.oahost.example/MDM_SERVICE/appInfoDetail/getAppInfo?appPackageName=com.kingsoft.moffice_pro&devicefamily=a";
	/**
	 * 附件处理状态
	 */
	public static final int AFFIX_NO_INTERNET = 114;
	public static final int AFFIX_CANCEL_REQ = 115;
	public static final int AFFIX_REQ_FAILED = 116;
	public static final int AFFIX_DOWNLOADING = 117;
	public static final int AFFIX_OPENING= 118;
	/** 调用wps的包名 */
	public static final String WPS_PG_NAME = "com.kingsoft.moffice_pro";
	/** 调用wps的类名 */
	public static final String WPS_CLASS_NAME = "cn.wps.moffice.documentmanager.PreStartActivity2";
	public static final String IS_LOGIN = "IS_LOGIN";
	/**********************Sharedprefrence*****************************/
	/** 用户基础数据版本号 */
	public static final String DBBASE_VERSION = "DBBASE_VERSION";
	/** 用户业务数据版本号 */
	public static final String DBBUSINESS_VERSION = "DBBUSINESS_VERSION";
	/** 用户登录信息 */
	public static final String LOGINED_INFO = "LOGINED_INFO";
	/** 用户信息map */
	public static final String USER_INFO_MAP = "USER_INFO_MAP";
	/** 用户自定义信息map */
	public static final String USER_CUSTOM_INFO_MAP = "USER_CUSTOM_INFO_MAP";
	/** 用户标签 */
	public static final String USER_LABELS_DATA = "USER_LABELS_DATA";
	/** 初始化，用于表示同步基础数据的数据版本*/
	public static final String INIT_BASEDATA_VERSION = "INIT_BASEDATA_VERSION";
	/** 是否初始化了 */
	public static final String IS_INIT_KEY = "IS_INIT_KEY";
	/** 用户IMEI */
	public static final String SAVE_IMEI = "SAVE_IMEI";
	/** 常量定义-sp标志已弹出过app应用管理协议 */
	public static final String SP_HAS_SHOW_PROTOCOL = "hasShowProtocol";
	/**sp异步获取基础数据标志 */
	public static final String SP_HAS_ASYNC_BASIC_DATA = "sp_has_async_basic_data";
	/** 是否已上报设备信息 */
	public static final String SP_HAS_REPORT_DEVICE_INFO = "has_report_device_info";
	
	/** 当前模块  */
	public static String CURRENT_MOUDLE="";
	/**
	 * 广播action
	 */
	public static final String ACTION_PINLOGIN = "ACTION_PINLOGIN"; 
	/**
	 * The value is "ACTION_CLEAR_TOP", which differs from the constant's name, so intent filters
	 * and receivers must match the value string.
	 */
	public static final String ACTION_PINLOGIN_CLEAR_TOP = "ACTION_CLEAR_TOP"; 
	public static final String ACTION_GENERAL = "ACTION_GENERAL"; 
	/**********************Const define********************************/
	public static final String APP_CODE = "002901";
	/**
	 * BUSI_RES_CODE below begins with the same four characters as this code, "0004"; keep them in
	 * step if this one changes.
	 */
	public static final String BUSI_SYSTEM_CODE = "0004";// 业务系统代码
	public static final String BUSI_RES_CODE = "00040000000010";// 业务资源代码
	/**
	 * Both start as null and stay null until some caller assigns them; they live for the whole
	 * process, and any reader must handle the null case.
	 */
	public static String USER_PASS;
	public static String USER_NAME;
	// 默认编码:utf-8。
	public static final String DEFAULT_ENCODE = "utf-8";
	// emap公共参数:接口成功状态码
	public static final String EMAP_SUCCESS = "MS000A000";
	/**
	 * EMAP 返回码
	 */
	public static class EMAPReturnCodes {
		/**
		 * Holds the same value as the outer EMAP_SUCCESS, so an equals check against either gives
		 * the same result; if one is changed the other must follow.
		 */
		public static final String SUCCESS = "MS000A000";
		public static final String PAGER_DETAIL_ERROR = "E0004009";
		public static final String USER_NAME_PASS_WRONG = "ME000FB01";
		/**
		 * Return codes are Strings, so compare them with equals, not ==.
		 */
		public static final String USER_TOKEN_FAIL = "ME000AM03";
		public static final String USER_PHONE_NET_EXIST = "ME000FB11";
	}

	public static final String OFF_LINE_ASYNC = "off_line_async";
	public static final long OFF_LINE_TIME = 1000;
	public static final String ON_LINE_DATA = "online_data";
	/**
	 * 新功能提示标记key
	 */
	public static class NewFunctionNotifyKey {
		public static final String IS_SHOW_NOTIFYMARK_USERMARKS = "is_show_notifymark_usermarks";
	}

	/**
	 * SharedPreferences key
	 */
	public static class PrefKeyConstant {
		public static final String APP_START_TIME = "app_start_time";
		public static final String APP_END_TIME = "app_end_time";
		// 按用户格式化
		public static final String IS_AUTO_CANTEEN = "%s_is_auto_canteen";
		/**
		 * Unlike IS_AUTO_CANTEEN above, which is a pattern to pass through String.format, so
		 * "%s_is_auto_canteen" with "u1" yields "u1_is_auto_canteen", this key and IS_EDIT are
		 * used as they stand.
		 */
		public static final String IS_DAY_MODE = "is_day_mode";
		public static final String IS_EDIT = "is_edit";
	}
	/**
	 * 展示底部消息通知栏
	 */
	public static  ShowNotifiBarEvent showNotifiBarEvent=new ShowNotifiBarEvent(false, 2, false, 16, "", "0#0");
	/**
	 * 展示底部消息通知栏时间
	 */
	public static final int NOTIFIBARSHOWTIME=3000;
	/**
	 * 静默更新的进度条进度
	 */
	public static AsyncDataProgressEvent  asyncDataProgressEvent=new AsyncDataProgressEvent(false);
	/**
	 * 设置协议状态
	 */
	public static ShowProtocolEvent showProtocolEvent = new ShowProtocolEvent();
	/**
	 * Protocol states are two-character strings, not ints, so "01" and "1" are different values.
	 */
	public static final String PROTOCOL_ENSURE = "01";
	public static final String PROTOCOL_QUERY = "02";
	/** 桌面摆放GridView列数 */
	public static final int LAUNCHER_COLUMN_SIZE = 4;
	/** 桌面摆放页数 */
	public static final int LAUNCHER_PAGE_SIZE = 500;
	/**
	 * Three rows at ROW_HEIGHT of 60.0F span 180.0F; no unit is fixed here, so callers decide
	 * whether to scale by screen density.
	 */
	public static final int MAX_ROW = 3;
	public static final float ROW_HEIGHT = 60.0F;

	/**
	 * Holds 0 until some caller measures and stores the real height; code that reads it earlier
	 * gets 0.
	 */
	public static int STATUS_BAR_HEIGHT = 0;
	/**
	 * Not final, so these default header heights can be overwritten at run time, and every later
	 * reader sees the new value.
	 */
	public static float HOME_HEADER_HEIGHT = 45.0F;
	public static float OTHER_HEADER_HEIGHT = 52.0F;

	public static final String MIAN_REFRESH_STATUS_STR = "MAIN_refreshStatus";
	public static final String REFRESH_ALL_STATUS_STR = "refresh_all_status";
	public static final String REFRESH_LIST_STATUS_STR = "refresh_list_status";

	/********************** Const define ********************************/
	/** 在线/离线标志 */
	public static final String OFFLINE = "no";
	/**
	 * DetailConst.ONLINE_STR and OFFLINE_STR hold the same "yes" and "no" values, so flags written
	 * with either pair compare equal.
	 */
	public static final String ONLINE = "yes";

	/**业务状态:发送中*/
	public static final String SENDING = "sending";
	
	public static final int ASYNC_DATA = 0x7053;

	/********************** 同步数据 ********************************/
	public static final int DB_BASE_DATA = 1;
	public static final int DB_BUSINESS_DATA = 2;

	/**
	 * Table ids run 1 to 12 with no gaps, and the ACTION_DB values reuse 1 to 3; a table id and an
	 * action id can't be told apart by value, so they must travel in separate fields.
	 */
	public static final int TABLE_AFFIXDATA = 1;
	public static final int TABLE_APPROVAL = 2;
	public static final int TABLE_BUSINESS_DATA = 3;
	public static final int TABLE_MENU_PERMISSION = 4;
	public static final int TABLE_READED = 5;
	public static final int TABLE_SQLITE_SEQUENCE = 6;
	public static final int TABLE_TIME_STAMP = 7;
	public static final int TABLE_TODO = 8;
	public static final int TABLE_UNREAD = 9;
	public static final int TABLE_DEPARTMENT = 10;
	public static final int TABLE_EMPLOYEE_INFO = 11;
	public static final int TABLE_PERSON = 12;
	public static final int ACTION_DB_ADD = 1;
	public static final int ACTION_DB_DELETE = 2;
	public static final int ACTION_DB_UPDATE_OR_INSERT = 3;
	
	public static final String AUTH_CONN_CODE = "conn_cn.com.britevel.oa";

	/**
	 * Url is a separate nested class, so its static fields are computed only when Url is first
	 * touched, not when OaApplication loads.
	 */
	public static class Url {
		/**
		 * Static initializers run in text order, so this base must stay above every field that
		 * uses it; a field moved above it would see null and concatenate the literal "null" into
		 * its URL.
		 */
		static String xmasUrl = AppUtils2.getXmasUrl();
		/**
		 * These are not compile-time constants, so each is computed once at Url initialization; a
		 * later change in what getXmasUrl returns does not reach them. No separator is added: a
		 * base of "B/" gives "B/checkLDAPUser_v2", and a base without the slash gives
		 * "BcheckLDAPUser_v2".
		 */
		public static final String CHECK_LDAP_URL = xmasUrl
				+ Method.CHECK_LDAP_METHOD;
		//设备注册用户上传接口
		public static final String DEVICE_MANAGER_URL = xmasUrl + Method.DEVICE_MANAGER_METHOD;
		public static final String SYNC_PACKAGE_VERSION_URL = xmasUrl
				+ Method.SYNC_PACKAGE_VERSION_METHOD;
		public static final String SYNC_BUSINESS_DATA_URL = xmasUrl
				+ Method.SYNC_BUSINESS_DATA_METHOD;
		public static final String SYNC_BASE_DATA_URL = xmasUrl
				+ Method.SYNC_BASE_DATA_METHOD;
		public static final String FILE_DOWNLOAD_URL = xmasUrl + Method.FILE_DOWNLOAD;
		public static final String ONLINE_FILE_DOWNLOAD_URL = xmasUrl
				+ Method.ONLINE_FILE_DOWNLOAD;
		/**
		 * 获取版本号请求url
		 */
		public static final String VERSOIN_REQUEST_URL = "https://app.oahost.example/MDM_SERVICE/appInfoDetail/getAppInfo";
		/**
		 * Differs from VERSOIN_REQUEST_URL only in host; which of the two a request uses is
		 * decided outside this class.
		 */
		public static final String VERSOIN_REQUEST_URL_PRT = "https://appstore.oahost.example/MDM_SERVICE/appInfoDetail/getAppInfo";
		public static final String MDM_URL = "https://appstore.oahost.example/appstore/appstoreFile/mdm/mdm.apk";
		/**
		 * Ends with "deviceId=", so callers append the id directly; no encoding of that id is done
		 * here.
		 */
		public static final String CHECK_MDM_URL = "https://appstore.oahost.example/MDM_SERVICE/assetInfo/getAssetInfo?deviceId=";
		public static final String APP_STORE = "https://appstore.oahost.example";
		//ITSM详情参数
		public static final String ITSMDETAILPARAMS ="itsm/request/toItsmRequest#/troubleOrderDetails?sysRequestId=";
	}

	// 同步状态 全局静态量
	public static boolean STOP_ASYNC = false;
	/**
	 * Plain static booleans, not volatile; a write made on one thread is guaranteed visible to
	 * another only through some other synchronization between them.
	 */
	public static boolean IS_ASYNC = false;
	public static boolean IS_LOGOUT = false;//判断是否为注销账号登录
	public static boolean IS_LOCAL_VERIFY = false;
	// 屏幕宽度 高
	public static int SCREEN_WIDTH = 0;
	/**
	 * Width and height are 0 until some caller stores the measured screen size, and IMEI is an
	 * empty string until set.
	 */
	public static int SCREEN_HEIGH = 0;
	public static String IMEI = "";
	public static long last_update_msgCount_time = 0L;
	public static final String DECRYPT_KEY = "YOUR_DECRYPT_KEY";
	public static final String KEY_CODE = "YOUR_KEY_CODE";

	/**
	 * Request and result codes in this class, including the BundleConstant and AFFIX ones,
	 * together cover 102 to 118 with each value used once, so one onActivityResult or handler
	 * switch can tell them apart; a new code must avoid that range.
	 */
	public static final int PEOPLE_SELECTED = 107;
	public static final int PEOPLE_UNSELECTED = 108;
	public static final int ON_LINE_SUCCESS = 112;
	public static final int ON_LINE_FAILED = 113;

	/**
	 * 移动审批获取json数据的value常量
	 */
	public static class Method {
		/**
		 * Each value ends in a version suffix such as "_v2"; changing the suffix changes the
		 * endpoint that Url builds from it.
		 */
		public static final String MOBLIE_REQUEST = "mobileRequest_v2";
		public static final String UPLOAD_ERROR_INFO = "mLogService_v1";
		public static final String OFFLINE_APPROVAL = "offlineApproval_v2";

		/**
		 * Url composes seven of these names into full endpoints at its initialization, so editing
		 * one changes the matching Url field only on the next process start.
		 */
		public static final String DEVICE_MANAGER_METHOD = "deviceManager_v2";
		public static final String SYNC_PACKAGE_VERSION_METHOD = "syncPackageVersion_v2";
		public static final String SYNC_BUSINESS_DATA_METHOD = "syncBusinessData_v2";
		public static final String SYNC_BASE_DATA_METHOD = "syncBaseData_v2";
		public static final String CHECK_LDAP_METHOD = "checkLDAPUser_v2";
		public static final String FILE_DOWNLOAD = "fileDownload_v2";
		public static final String ONLINE_FILE_DOWNLOAD = "onlineDownload_v2";
		public static final String VERSION_NAME = "getVersion_v2";
	}

	/**
	 * 业务类型常量定义
	 */
	@Deprecated
	public static class BusinessType {
		public static final String TYPE_ALL = "全部";
		public static final String TYPE_ADDRESS = "通讯录";
		public static final String TYPE_BXGL = "报销管理";
		public static final String TYPE_BXGL_JT = "集团部室费用报销";
		public static final String TYPE_BXGL_ZGS = "总公司费用报销";
		public static final String TYPE_BXGL_XXB = "信息部报销管理";
		public static final String TYPE_CCGL = "出差管理";
		public static final String TYPE_CCGL_CWB = "财务部出差管理";
		public static final String TYPE_CCGL_ZLGLB = "战略管理部出差管理";
		public static final String TYPE_CREATE_NEW = "新建";
		public static final String TYPE_FTDC = "饭堂订餐";
		public static final String TYPE_FWGL = "发文管理";
		public static final String TYPE_GRQKGL = "个人签卡管理";
		public static final String TYPE_HQGL = "会签管理";
		public static final String TYPE_QBGL = "签报管理";
		public static final String TYPE_QJGL = "请假管理";
		public static final String TYPE_QJGL_JT = "集团请假管理";
		public static final String TYPE_SZYD = "三重一大";
		public static final String TYPE_WORKINGHOURS = "工时填报";
		public static final String TYPE_ALL_TODO = "待办中心";
	}
	/**
	 *  此处代替上方  业务类型常量定义
	 */
	public static class BusinessCode{
		/**
		 * TYPE_ALL and TYPE_BXGL keep the same Chinese labels used in BusinessType, while all the
		 * others are four-digit strings; code that assumes every value here is numeric will fail
		 * on those two.
		 */
		public static final String TYPE_ALL = "全部";
		/**
		 * Every value in this class is distinct, so a lookup from a code back to its constant has
		 * one answer.
		 */
		public static final String TYPE_ADDRESS = "1001";
		public static final String TYPE_ALL_TODO = "0001";
		public static final String TYPE_BE_SEC = "1002";
		public static final String TYPE_BE_LEADER = "1003";

		public static final String TYPE_BXGL = "报销管理";
		public static final String TYPE_BXGL_JT = "4009";
		public static final String TYPE_BXGL_ZGS = "4010";
		public static final String TYPE_BXGL_XXB = "4011";
		public static final String TYPE_CCGL = "4003";
		public static final String TYPE_CCGL_CWB = "4006";
		public static final String TYPE_CCGL_ZLGLB = "4007";
		public static final String TYPE_CREATE_NEW = "4099";
		public static final String TYPE_FTDC = "4100";
		public static final String TYPE_FWGL = "4012";
		public static final String TYPE_GRQKGL = "4001";
		public static final String TYPE_QBGL = "4004";
		public static final String TYPE_QJGL = "4002";
		public static final String TYPE_QJGL_JT = "4008";
		public static final String TYPE_SZYD = "4005";
		public static final String TYPE_WORKINGHOURS = "4023";
		public static final String TYPE_SCHEDULE = "4200";
	}
	public static class BundleConstant {
		/**
		 * Result codes 102 to 106 and 109 to 111 sit here; 107 and 108 belong to PEOPLE_SELECTED
		 * and PEOPLE_UNSELECTED in the outer class, so the block leaves no collision.
		 */
		public static final int FINISH_CODE = 109;
		public static final String WEB_TYPE = "web_type";// 文件类型
		public static final int REJECT_CODE = 110;
		public static final int REJECT_TO_CODE = 111;

		public static final String REJECT_SEND_TO = "REJECT_SEND_TO";
		public static final String REJECT_EMAIL_NOTICE = "REJECT_EMAIL_NOTICE";

		public static final int DOWNLOAD_RESULT_CODE = 102;
		public static final int SEND_TO_RESULT_CODE = 103;
		public static final int MUTI_RULE_RESULT_CODE = 104;
		public static final String MUTI_RULE_VALUE = "MUTI_RULE_VALUE";
		public static final int TRANSTOR_RESULT_CODE = 105;
		public static final int MAIL_RESULT_CODE = 106;

		/**
		 * Plain string keys for Intent or Bundle extras; the sender and the receiver must use the
		 * same constant for the lookup to find the value.
		 */
		public static final String ARG_PARAMS_0 = "param0";
		public static final String ARG_PARAMS_1 = "param1";
		public static final String ARG_PARAMS_2 = "param2";
		public static final String ARG_PARAMS_URL = "URL";
		public static final String ARG_PARAMS_IS_EDIT_MODE = "EDIT_MODE";

		// 我要请假主键
		public static final String FLOW_SELECTTYPE = "FLOW_SELECTTYPE";
		// 选择具体请假类别的类型英文
		public static final String FLOW_SELECTTYPE_VALUE = "FLOW_SELECT_TYPE";
		// 选择具体请假的类别中文
		public static final String FLOW_SELECTTYPE_NAME = "FLOW_SELECTTYPE_NAME";
	}

	/**
	 * All values are lowercase strings, and a permission check matches them exactly, so "Travel"
	 * would not equal TRAVEL.
	 */
	public static class PermissionType {
		public static final String ALL = "all";
		public static final String JTREIMBURSED = "jtreimbursed";
		public static final String ZGSREIMBURSED = "zgsreimbursed";
		public static final String XXBREIMBURSED = "xxbreimbursed";
		public static final String REIMBURSED = "reimbursed";
		public static final String TRAVEL = "travel";
		public static final String CWBTRAVEL = "cwbtravel";
		public static final String ZLBTRAVEL = "zlbtravel";
		public static final String LEAVE = "leave";
		public static final String JTLEAVE = "jtleave";
		public static final String DISPATCH = "dispatch";
		public static final String CONTACTS = "contacts";
		/**
		 * Its value is "important", which does not follow the constant's name as most entries here
		 * do; compare against the value.
		 */
		public static final String SZYD = "important";
		public static final String MINE = "mine";
		public static final String ADD_FEATURE = "addfeature";
		public static final String CANTEEN = "canteen";
		public static final String CREATE_NEW = "createnew";
		public static final String SIGN = "sign";
		public static final String REPORT = "report";
		public static final String TODO = "todo";
		public static final String DONE = "done";
		public static final String UNREAD = "unread";
		public static final String READED = "readed";
		public static final String WORKINGHOURS = "workinghours";

	}

	/**
	 * 流程审批
	 */
	public static class BX_ZGS {
		/**
		 * TYPE_JKBX and TYPE_PTBX hold the same strings here as in BX_JT, so the form type alone
		 * can't tell which of the two classes a form came from; the caller must already know the
		 * branch.
		 */
		public static final String TYPE_JKBX = "sfrmjiekuan_xm";
		public static final String TYPE_PTBX = "sfrmbaoxiao_xm";
		public static final String TYPE_LWBX = "sfrmwanglai_xm";

	}

	/**
	 * 流程审批
	 */
	public static class BX_JT {
		public static final String TYPE_JKBX = "sfrmjiekuan_xm";
		public static final String TYPE_PTBX = "sfrmbaoxiao_xm";
		public static final String TYPE_ZXBX = "sfrmzxbaoxiao_xm";
	}

	/**
	 * 信息部判断流程类型
	 */
	public static class BX_XXB {
		/**
		 * Each value is a form type string starting with "sfrm", and each is distinct within this
		 * class, so an equals check picks one branch.
		 */
		public static final String TYPE_YCBX = "sfrmycfbx";
		public static final String TYPE_WQCSF = "sfrmwaiqin";
		public static final String TYPE_JBCSF = "sfrmjiaban";
		public static final String TYPE_CLBX = "sfrmchailv";// 差旅报销
		public static final String TYPE_TAXI = "sfrmdsf";// 打车费用类型
		public static final String TYPE_OTHER_PAY = "sfrmbukou";// 其他支付
		public static final String TYPE_YGHD_QT = "sfrmother";// 员工活动_其他
	}

	// 集团报销_差旅
	public static final String WEB_TEMPLATE_BXGL_JT_PTBX_CHAILV = "webtemplet/jt-ptbx_chailv.html";
	// 集团报销_普通报销
	public static final String WEB_TEMPLATE_BXGL_JT_PTBX = "webtemplet/jt-ptbx.html";
	// 集团报销_借款
	public static final String WEB_TEMPLATE_BXGL_JT_JK = "webtemplet/jt-jk.html";
	// 集团报销_转销普通报销翻衬
	public static final String WEB_TEMPLATE_BXGL_JT_ZX_PTBXFB = "webtemplet/jt-zx_ptbxfb.html";
	// 集团报销_转销普通报销_差旅
	public static final String WEB_TEMPLATE_BXGL_JT_ZX_PTBX_CL = "webtemplet/jt-zx_ptbx_cl.html";
	// 集团报销_普通报销异常处理
	public static final String WEB_TEMPLATE_BXGL_JT_PTBX_YC_CF = "webtemplet/jt-ptbx_yc_cf.html";
	// 集团报销_普通报销异常处理(其他)
	public static final String WEB_TEMPLATE_BXGL_JT_PTBX_YC_CF_QT = "webtemplet/jt-ptbx_yc_cf_qt.html";
	// 集团报销_转销普通报销异常处理
	public static final String WEB_TEMPLATE_BXGL_JT_ZX_PTBX_YC_CF = "webtemplet/jt-zx_ptbx_yc_cf.html";
	// 集团报销_转销普通报销异常处理(其他)
	public static final String WEB_TEMPLATE_BXGL_JT_ZX_PTBX_YC_CF_QT = "webtemplet/jt-zx_ptbx_yc_cf_qt.html";
	// 集团报销_资本性支出申请
	public static final String WEB_TEMPLATE_BXGL_JT_PTBX_ZBXZC = "webtemplet/jt-ptbx_zbxzc.html";

	// 信息部报销管理
	// 外勤
	public static final String WEB_TEMPLATE_BXGL_XXB_WQ = "webtemplet/xxb_reimburse_wqcsfbx.html";
	// 加班
	public static final String WEB_TEMPLATE_BXGL_XXB_JB = "webtemplet/xxb_reimburse_jbcsfbx.html";
	// 异常报销
	public static final String WEB_TEMPLATE_BXGL_XXB_YQ = "webtemplet/xxb_reimburse_ycbx.html";
	// 其他
	public static final String WEB_TEMPLATE_BXGL_XXB_QT = "webtemplet/xxb_reimburse_qtbx.html";
	// 其他支付
	public static final String WEB_TEMPLATE_BXGL_XXB_QTZF = "webtemplet/xxb_reimburse_qtzflbx.html";
	// 员工活动
	public static final String WEB_TEMPLATE_BXGL_XXB_YGHD = "webtemplet/xxb_reimburse_yghdbx.html";
	// 打车
	public static final String WEB_TEMPLATE_BXGL_XXB_DSF = "webtemplet/xxb_reimburse_dsbx.html";
	// 差旅
	public static final String WEB_TEMPLATE_BXGL_XXB_CL = "webtemplet/xxb_reimburse_clbx.html";

	/**
	 * 总公司报销html页面
	 */
	// 借款报销 zgs_jk.html
	public static final String WEB_TEMPLATE_BXGL_ZGS_JK = "webtemplet/zgs_jk.html";
	// 普通报销 zgs_ptbx.html
	public static final String WEB_TEMPLATE_BXGL_ZGS_PTBX = "webtemplet/zgs_ptbx.html";
	// 物流费用报销 zgs_wlfybx.html
	public static final String WEB_TEMPLATE_BXGL_ZGS_WLFYBX = "webtemplet/zgs_wlfybx.html";
	// 异常费用报销(异常处理) zgs_ycfbx_cf.html
	public static final String WEB_TEMPLATE_BXGL_ZGS_YCFBX_CF = "webtemplet/zgs_ycfbx_cf.html";
	// 异常费用报销(其他) zgs_ycfbx_qt.html
	public static final String WEB_TEMPLATE_BXGL_ZGS_YCFBX_QT = "webtemplet/zgs_ycfbx_qt.html";
	// 资本性支出申请 zgs_zbxzc.html
	public static final String WEB_TEMPLATE_BXGL_ZGS_ZBXZC = "webtemplet/zgs_zbxzc.html";
	// 差旅报销 zgs_clbx.html
	public static final String WEB_TEMPLATE_BXGL_ZGS_CLBX = "webtemplet/zgs_clbx.html";

	// 出差管理
	public static final String WEB_TEMPLATE_CCGL = "webtemplet/xxbccgl_sfrmChuChai.html";
	/**
	 * The cancel template at the next line is a separate page from the plain one, so the cancel
	 * flow must load its own path rather than reuse this one.
	 */
	public static final String WEB_TEMPLATE_CCGL_CWB = "webtemplet/cwbccgl_sfrmChuChai.html";
	public static final String WEB_TEMPLATE_CCGL_CWB_QX = "webtemplet/cancelcwbccgl_sfrmChuChai.html";
	public static final String WEB_TEMPLATE_CCGL_ZLGLB = "webtemplet/zlbccgl_sfrmChuChai.html";
	// 三重一大
	public static final String WEB_TEMPLATE_SZYD = "webtemplet/crcszyd_sfrmhyjy.html";
	// 签报管理
	public static final String WEB_TEMPLATE_QBGL = "webtemplet/dep1qbgl_1_sfrmcrcqianbao.html";
	// 个人签卡
	public static final String WEB_TEMPLATE_GRQK = "webtemplet/xxbgrqk_sfrmgrqk.html";
	/** 工时审批 */
	public static final String WEB_TEMPLATE_GSSP = "webtemplet/xxb_timesheet_gssp.html";
	//新的emap模板
	public static final String WEB_TEMPLATE_EMAP_NEW = "webtemplet_new/index.html";

	// 信息部请假管理
	public static final String WEB_TEMPLATE_QJGL = "webtemplet/qjglnsf_sfrmqingjia.html";
	// 集团请假管理
	public static final String WEB_TEMPLATE_QJGL_JT = "webtemplet/jtqingjia.html";

	/**
	 * 网页模板基础路径
	 */
	public static final String BASE_URL = "file:///android_asset/webtemplet_new/";
	/**
	 * BASE_URL points into the webtemplet_new asset folder, the same folder as
	 * WEB_TEMPLATE_EMAP_NEW; the older webtemplet paths above sit in a sibling folder, so pages
	 * loaded from them resolve relative links against a different base.
	 */
	public static final String MIME_TYPE = "text/html";
	public static final String JS_METHOD_NAME = "wps";

	/** 获取头像的URL */
	public static final String IMG_URL = "imgUrl";

	/** +==================数据详情页==========================+ */
	public static class DetailConst {
		/**
		 * A boxed Long; compare it with equals or unbox it first, since == compares references and
		 * only matches for small values such as 7 because of the Long.valueOf cache.
		 */
		public static final Long FLOW_TYPE = 7L;
		//下拉刷新参数
		public static final String REFRESH_ALL_STR = "全";
		//已阅参数
		public static final String READ_DOC_STR = "readoc";
		//在线
		public static final String ONLINE_STR = "yes";
		//离线
		public static final String OFFLINE_STR = "no";

		//工时填报函数参数
		public static final String OUTER_BASEINFO_STR="OUTER_BASEINFO";
		/**
		 * The OUTER_ names equal their values, so the strings can be passed by callers as the
		 * parameters they name.
		 */
		public static final String OUTER_AFFIX_STR="OUTER_AFFIX";
		public static final String OUTER_APPROVAL_STR="OUTER_APPROVAL";

		public static final String TODO_UNID = "todo_unid";
		public static final String OPTYPE_GOU_TONG_START="goutongstart";
		public static final String TITLE_STR = "title";
		public static final String ITEM_TITLE = "item_title";
		// 详情页面title展示字样
		public static final String TITLE_LEFT_STR = "title_left_str";
		/**
		 * The key string is "isItemTitleUserful" while the constant's name ends in _STR; senders
		 * and readers must both go through this constant to agree on it.
		 */
		public static final String ITEM_TITLE_USERFUL_STR = "isItemTitleUserful";

		/** +===================Bundle数据===============================+ */
		public static final String BUNDLE_STR = "detail";
		/**
		 * Keys for the Bundle stored under BUNDLE_STR; a reader gets null or a default for any key
		 * the sender did not put.
		 */
		public static final String KEY_STR = "key";
		public static final String DB_NAME = "db_name";
		public static final String SERVER_NAME = "server_name";
		public static final String BUSINESS_UNID = "businessUnid";

		/**
		 * A string suffix, so joining it to a code "X" gives "X10" rather than adding a number.
		 */
		public static final String NETWORK_ERROR_SUFFIX = "10";// 网络失败后缀

	}
}
