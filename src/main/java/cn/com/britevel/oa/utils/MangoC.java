package cn.com.britevel.oa.utils;

import android.os.Environment;

import cn.com.britevel.oa.BuildConfig;

/**
 * Mango 常量类
 */

public class MangoC {

    public static boolean is_ignore_pass = false;//是否忽略密码锁
    public static boolean current_screen_state = true;//是否息屏
    public static final String DECRYPT_KEY = "placeholder_key";
    public static final String CURRENTVERSIONNAME = "currentversionname";
    public static final String WEB_TYPE = "web_type";// html5应用类型


    //应用在OIM的标识
    public static final String APPCODE = "002601";

    //未处理待办状态
    public static final String TODO_STATUS_NORMAL = "0";
    //已审批待办状态
    public static final String TODO_STATUS_APPROVED_NOT_UPLOAD = "1";
    //已上传待办状态
    public static final String TODO_STATUS_APPROVED_HAS_UPLOAD = "2";
    //待办最大重试次数
    public static final int APPROVED_TODOS_UPLOADR_ETRY_COUNT = 3;

    //待办详情加载主页面模板文件地址
    public static final String HTML_TEMPLATE_BASE_URL = "file:///android_asset/webtemplet_new/";
    /**
     * Not final and empty at start, unlike the neighbouring constants.
     */
    public static String APP_DOWNLOAD_URL = "";
    public static final String APP_DOWNLOAD_URL_SP_KEY = "app_download_url";

    public static final String HTML_TEMPLATE_BASE_URL_JSB = "file:///android_asset/webtemplet_jsb/";
    public static final String HTML_TEMPLATE_INDEX = "webtemplet_new/index.html";
    public static final String FORGETLOGINUSERNAME = "https://password.example/OIMPWD/retrieveUnameController/prepareInputName.do";
    public static final String FORGETLOGINPASSWORD = "https://password.example/OIMPWD/retrievePwdController/prepareInputName.do";
    public static final String MODIFYUSERPASSWORD = "https://password.example/";
    public static final String MODIFY_OR_FORGET_PASSWORD_TITLE_KEY = "modify_or_forget_password_title_key";
    public static final String MODIFY_OR_FORGET_PASSWORD_URL_KEY = "modify_or_forget_password_url_key";
    public static final String USER_INFO_MAPS = "USER_INFO_MAPS";
    //接口同步数据返回数据解密存储文件
    public static final String SyncBusinessDataDecodeDataFileName = "syncBusinessDecodeData.txt";
    //接口同步返回数据加密存储文件
    public static final String SyncBusinessDataReturnDataFileName = "syncBusinessReturnData.txt";
    public static final String VERSION_FUNCTION_DETAIL_URL_KEY = "VersionIntroduceDetailURL";
    //接口同步返回数据md5校验
    public static String SyncBusinessDataMD5 = "";

    //保存基础数据库文件名
    public static final String BASE_DATABASE_NAME = "basedata_mango.db";
    public static String todoClickType = "";//待办点击跳转来源，首页/待办列表
    /**
     * Both start at 0 until some caller assigns them.
     */
    public static long rotation_get_time=0;
    public static long todo_count_get_time=0;
    public static final String OTHER_CLEAN_CACHE_FILES = "other_clean_cache_files";
    /**
     * BASE_DATABASE_NAME ends with this same suffix, after its basedata prefix.
     */
    public static final String db_suffix = "_mango.db";

    public static final String IMG_URL="imgUrl";

    //保存wps下载链接
    public static final String WPS_DOWN_LOAD_URL = "https://appstore.example/MDM_SERVICE/appInfoDetail/getAppInfo?appPackageName=com.kingsoft.moffice_pro&devicefamily=a";

    /**
     * Mutable, starting at 3.
     */
    public static int GET_MONTH=3;
    /**
     * 保存设置页面下载开关
     */
    public static final String SETTING_DOWNLOAD_FLAG = "SETTING_DOWNLOAD_FLAG";

    public static boolean isPublicUser = false;

    public static final int notifi_id = 1001002;

    /**
     * Computed once at class load, so the path embeds C.USER_NAME as it was at that moment. A
     * later change of user name does not change this path.
     */
    public static final String USERIMAGECACHEPATH = Utils.context.getFilesDir().getAbsolutePath() + "/user_img/"+ C.USER_NAME +".jpg";
    /**
     * The directory that contains the user image file above.
     */
    public static final String USERIMAGECACHEDIR = Utils.context.getFilesDir().getAbsolutePath() + "/user_img";

    /**
     * These three temporary image paths sit at the root of external storage, which is read once
     * when the class loads.
     */
    public static final String CAMERATEMPPATH = Environment.getExternalStorageDirectory().getPath() + "/image_from_camera.jpg";
    public static final String CAMERACROPIMGPATH = Environment.getExternalStorageDirectory().getPath() + "/image_from_camera_crop.jpg";
    public static final String PHOTOSCROPIMGPATH = Environment.getExternalStorageDirectory().getPath() + "/image_from_photos_crop.jpg";

    public static final String WPS_PG_NAME = "com.kingsoft.moffice_pro";
    public static final String WPS_CLASS_NAME = "cn.wps.moffice.documentmanager.PreStartActivity2";

    /**
     * True only when BuildConfig.ENVIRONMENT equals 2. The value is fixed at class load.
     */
    public static final boolean isPrtEnvironment = BuildConfig.ENVIRONMENT.intValue()==2?true:false;
}
