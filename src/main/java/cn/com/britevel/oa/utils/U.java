package cn.com.britevel.oa.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.http.bean.EMAPParamsU;

/**
 * 应用级工具：EMAP 接口参数、文本与时间判断
 */
public class U {

    /**
     * Application context set by initContext. getString dereferences it, so it must be set before
     * any string lookup.
     */
    private static Context mContext;

    /** EMAP 系统参数中的应用编码、接口版本与接口令牌，各接口相同 */
    public static final String EMAP_APPCODE = MangoC.APPCODE;
    public static final String EMAP_APIVERSION = "v1";
    public static final String EMAP_TOKEN = "moa";
    /** LDAP 认证的 target */
    public static final String EMAP_LDAP_TARGET = "ldap";
    /** 旧 XMAS 接口的 keycode */
    private static final String XMAS_KEYCODE = "YOUR_KEY_CODE";

    /** 待办在线状态图标，按 isonline（yes/no） */
    public static final Map<String, Integer> mStatus = new HashMap<>();
    /** 待办类型名称，按 type */
    public static final Map<String, String> mPermissionType = new HashMap<>();

    static {
        // A key not listed here, such as an unexpected isonline value, gets null from Map.get.
        mStatus.put("yes", R.drawable.todo_status_online);
        mStatus.put("no", R.drawable.todo_status_offline);
        mPermissionType.put("todo", "待办");
        mPermissionType.put("unread", "待阅");
        mPermissionType.put("done", "已办");
        mPermissionType.put("readed", "已阅");
    }

    public static void initContext(Context application) {
        mContext = application.getApplicationContext();
    }

    /**
     * Every builder below except the LDAP one uses this four-argument form and differs only in the
     * API code string.
     */
    private static EMAPParamsU emap(String apiCode) {
        return new EMAPParamsU(apiCode, EMAP_APPCODE, EMAP_APIVERSION, EMAP_TOKEN);
    }

    // ---- EMAP 接口参数：每个接口一个 apicode ----

    public static EMAPParamsU getEMAPEncryptionLDAPParams3() {
        // Only this builder passes the fifth argument, the LDAP target.
        return new EMAPParamsU("ldapIdentify", EMAP_APPCODE, EMAP_APIVERSION, EMAP_TOKEN, EMAP_LDAP_TARGET);
    }

    public static EMAPParamsU getEMAPAppInfoReqParams() {
        return emap("appInfo");
    }

    public static EMAPParamsU getReportDeviceInfoParams() {
        return emap("reportDeviceInfo");
    }

    public static EMAPParamsU getEMAPBindDeviceParams() {
        return emap("bindDevice");
    }

    public static EMAPParamsU getEMAPUnBindDeviceParams() {
        return emap("unBindDevice");
    }

    public static EMAPParamsU getEMAPExceptionReportReqParams() {
        return emap("exceptionReport");
    }

    public static EMAPParamsU getEMAPTodoNumberDataParams() {
        return emap("todoNumber");
    }

    public static EMAPParamsU getEMAPTodoDataParams() {
        return emap("todoList");
    }

    public static EMAPParamsU getEMAPMyTodoDataParams() {
        return emap("myTodoList");
    }

    public static EMAPParamsU getEMAPSecretaryDataParams() {
        return emap("secretaryList");
    }

    public static EMAPParamsU getCornerParams() {
        return emap("cornerNum");
    }

    public static EMAPParamsU getBatchReadParams() {
        return emap("batchRead");
    }

    public static EMAPParamsU getEMAPBusinessDataParams() {
        return emap("businessData");
    }

    public static EMAPParamsU getEMAPDepartmentInfoReqParams() {
        return emap("departmentInfo");
    }

    public static EMAPParamsU getEMAPPersonReqParams() {
        return emap("personInfo");
    }

    public static EMAPParamsU getEMAPEmployeeInfoReqParams() {
        return emap("employeeInfo");
    }

    public static EMAPParamsU getAppParams() {
        return emap("appList");
    }

    public static EMAPParamsU getEMAPPermissionParams() {
        return emap("permission");
    }

    public static EMAPParamsU getEMAPOnlineOperationReqParams() {
        return emap("onlineOperation");
    }

    public static EMAPParamsU getEMAPOfflineOperationReqParams() {
        return emap("offlineOperation");
    }

    public static EMAPParamsU getEMAPRotationImagesParams() {
        return emap("rotationImages");
    }

    public static EMAPParamsU getEMAPEmpHRRecodeInfo() {
        return emap("empHRInfo");
    }

    public static EMAPParamsU getEMAPSalaryHRRecodeInfo() {
        return emap("salaryHRInfo");
    }

    public static EMAPParamsU getEMAPTeamHRRecodeInfo() {
        return emap("teamHRInfo");
    }

    public static EMAPParamsU getMultiVersionAppInfo() {
        return emap("multiVersionAppInfo");
    }

    public static EMAPParamsU getOperationParams() {
        return emap("operationLog");
    }

    public static EMAPParamsU getFeedBackSubmitParams() {
        return emap("feedBackSubmit");
    }

    public static EMAPParamsU getFeedBackListParams() {
        return emap("feedBackList");
    }

    public static EMAPParamsU getFeedBackInfoParams() {
        return emap("feedBackInfo");
    }

    public static EMAPParamsU getAddFeedBackInfoParams() {
        return emap("addFeedBackInfo");
    }

    public static EMAPParamsU getEMAPCanteenDataReqParams() {
        return emap("canteenData");
    }

    public static EMAPParamsU getEMAPCanteenDataBookParams() {
        return emap("canteenBook");
    }

    public static EMAPParamsU getEMAPCanteenDataAutoBookParams() {
        return emap("canteenAutoBook");
    }

    public static EMAPParamsU getScheduleListParams() {
        return emap("scheduleList");
    }

    public static EMAPParamsU getSchedulesCreateParams() {
        return emap("scheduleCreate");
    }

    public static EMAPParamsU getScheduleDetailedParams() {
        return emap("scheduleDetail");
    }

    public static EMAPParamsU getScheduleReplyParams() {
        return emap("scheduleReply");
    }

    public static EMAPParamsU getPersonByLDAPInfoParams() {
        return emap("personByLDAP");
    }

    public static EMAPParamsU getScheduleAffixParams() {
        return emap("scheduleAffix");
    }

    public static EMAPParamsU getMEPRNewsParams() {
        return emap("merpNews");
    }

    public static EMAPParamsU getEMAPFileDownReqParams() {
        return emap("fileDown");
    }

    public static EMAPParamsU getBetaLogin() {
        return emap("betaLogin");
    }

    // ---- 其他 ----

    public static String getAppcode() {
        return MangoC.APPCODE;
    }

    public static String getKeycode() {
        return XMAS_KEYCODE;
    }

    /** 旧 XMAS 服务地址：EMAP 地址下的 /xmas/ */
    public static String getXmasUrl() {
        // Reads the url property through Utils.PropertiesUtils, which needs Utils.init to have
        // run. A missing asset or key yields an empty base, so the result is just /xmas/.
        return Utils.PropertiesUtils.getProperties("crc_emap_sdk.properties").getProperty("url", "") + "/xmas/";
    }

    public static String getString(int resId) {
        // Throws NullPointerException when initContext has not been called.
        return mContext.getString(resId);
    }

    public static String getLocaleVersionName(Context context) {
        try {
            // Any lookup failure, such as the package not being found, gives an empty string
            // instead of an exception.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as unavailable.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void cancelAllNotification(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            // Removes every notification this app has posted.
            nm.cancelAll();
        }
    }

    public static String getBusinessRealType(String businesstype) {
        return BusinessTypeUtils.getInstance().getNameByBusinessType(businesstype);
    }

    /** 首页是否需要刷新待办数 */
    public static boolean getMainRefreshStatus(Context context) {
        // The preference file is named after the app code and shared with setMainRefreshStatus.
        // When the flag was never written, the answer is false.
        return context.getSharedPreferences(getAppcode(), Context.MODE_PRIVATE).getBoolean("MAIN_REFRESH_STATUS", false);
    }

    public static void setMainRefreshStatus(Context context, boolean refresh) {
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // following getMainRefreshStatus already sees the new value.
        context.getSharedPreferences(getAppcode(), Context.MODE_PRIVATE).edit().putBoolean("MAIN_REFRESH_STATUS", refresh).apply();
    }

    /**
     * 文本是 Base64 且解码后不是乱码时返回解码结果，否则原样返回
     */
    public static String aotuBase64Decode(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        try {
            // Text that is not valid Base64 makes decode throw IllegalArgumentException, which is
            // caught below. Bytes that are not valid UTF-8 turn into U+FFFD, which isMessyCode
            // rejects. Either way the original text comes back.
            String decoded = new String(Base64.decode(text, Base64.NO_WRAP), "UTF-8");
            // An empty decode result is rejected as well, keeping the input.
            if (!TextUtils.isEmpty(decoded) && !isMessyCode(decoded)) {
                return decoded;
            }
        } catch (Exception ignored) {
        }
        return text;
    }

    /** 含替换字符或非空白控制字符即为乱码 */
    public static boolean isMessyCode(String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Tabs and line breaks count as whitespace and pass, while a character such as U+0001
            // marks the text as garbled.
            if (c == '\uFFFD' || (Character.isISOControl(c) && !Character.isWhitespace(c))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isJson(String text) {
        try {
            // Null input throws inside the try and gives false, as does any parse error.
            String s = text.trim();
            // The first non-blank character picks the parser. Text starting with [ must be a whole
            // array, anything else must be an object, and bare strings or numbers give false.
            if (s.startsWith("[")) {
                new JSONArray(s);
            } else {
                new JSONObject(s);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** 去掉整体加引号并转义的 JSON 外壳 */
    public static String correctJson2(Object raw) {
        // String.valueOf turns null into the text null.
        String s = String.valueOf(raw).trim();
        if (s.length() > 1 && s.startsWith("\"") && s.endsWith("\"")) {
            // Escaped quotes are restored before escaped backslashes; for example, the quoted text
            // "{\"a\":1}" becomes {"a":1}. The length check leaves a lone quote character
            // unchanged.
            s = s.substring(1, s.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
        }
        return s;
    }

    /** yyyy-MM-dd HH:mm:ss 的时间是否为今天 */
    public static boolean date2Today(String time) {
        return isSameDay(time, 0);
    }

    /** yyyy-MM-dd HH:mm:ss 的时间是否为昨天 */
    public static boolean date2Yesterday(String time) {
        return isSameDay(time, -1);
    }

    private static boolean isSameDay(String time, int offsetDays) {
        // Needs at least the yyyy-MM-dd prefix; shorter or empty input is neither today nor
        // yesterday.
        if (TextUtils.isEmpty(time) || time.length() < 10) {
            return false;
        }
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
                .format(new Date(System.currentTimeMillis() + offsetDays * 24L * 3600 * 1000));
        return time.substring(0, 10).equals(day);
    }

    /** time（毫秒）距今是否已超过 day 天 */
    public static boolean compareTime(Long time, int day) {
        // 24L makes the product a long, so large day counts do not overflow int. For day 2 the
        // limit is 172,800,000 ms, and a difference exactly equal to it does not count. A null
        // time throws when unboxed.
        return System.currentTimeMillis() - time > day * 24L * 3600 * 1000;
    }
}
