/*
 * Process-wide facade for the EMAP SDK. getInstance keeps one agent for the application context,
 * holding the server URL read once from the assets properties file. Every send method starts from
 * postEMAPString, a fresh builder bound to that context. It fills the system values through post,
 * adds its own business fields and sends. initCrashExceptionHandler chains in front of the
 * existing default handler: it uploads a report synchronously, then hands the exception on. The
 * logging switch is static, so it applies across agent instances.
 */
package cn.com.britevel.emap.sdk.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import cn.com.britevel.emap.sdk.ldapidentify.CRLDAPIdentify;
import cn.com.britevel.emap.sdk.sslsocketpost.builder.emap.CRPostStringRequestBuilder;
import cn.com.britevel.emap.sdk.sslsocketpost.callback.StringCallBack;

import java.util.concurrent.TimeUnit;

/**
 * Entry point of the EMAP SDK: builds posts to the "url" of crc_emap_sdk.properties (wire format in
 * CRPostStringRequestBuilder). The device, binding and exception calls carry the SDK's own apicodes.
 */
public class CRAPIAgent {

    public static final String APICODE_DEVICE_INFO = "reportDeviceInfo";
    public static final String APICODE_BIND_DEVICE = "bindDevice";
    public static final String APICODE_UNBIND_DEVICE = "unBindDevice";
    public static final String APICODE_EXCEPTION = "exceptionReport";

    private static CRAPIAgent instance;

    private final Context context;
    private final String url;
    /**
     * Static, unlike the other fields, so the setting survives a replaced instance. The builder
     * reads it each time it composes a form.
     */
    private static boolean isLog;

    private CRAPIAgent(Context context) {
        this.context = context;
        // A missing file or key gives an empty URL.
        this.url = PropertiesUtils.getProperties(context, "crc_emap_sdk.properties").getProperty("url", "");
    }

    /**
     * Keyed on the application context, so any Activity passed in maps to the same agent. A new
     * instance, which re-reads the properties, is made only when the stored context differs.
     */
    public static synchronized CRAPIAgent getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new CRAPIAgent(app);
        }
        return instance;
    }

    public String getUrl() {
        return url;
    }

    public boolean isLog() {
        return isLog;
    }

    /**
     * Sets the static flag for all instances. When on, setUpEMAPParam logs the apicode and the
     * unencoded business body under the tag CRAPIAgent.
     */
    public void isLogRequestParams(boolean isLog) {
        CRAPIAgent.isLog = isLog;
    }

    public CRPostStringRequestBuilder postEMAPString() {
        return new CRPostStringRequestBuilder(context);
    }

    /**
     * Matches the tag given to the builder's tag().
     */
    public void cancelEMAPPost(String tag) {
        CROkHttpClientManager.getInstance().getOkHttpClient().cancel(tag);
    }

    public void checkLDAP(CRLDAPIdentify.CRLDAPIdentifyParam param, StringCallBack callBack) {
        CRLDAPIdentify.identify(postEMAPString(), param, callBack);
    }

    /**
     * The one timeout applies to connect, read and write alike; e.g. 10 with TimeUnit.SECONDS sets
     * each to 10000 ms. If the package is not found, the version is sent as an empty string.
     */
    public void getAPPInfo(String packageName, String appCode, String token, String apiVersion, String apiCode,
                           long timeout, TimeUnit unit, StringCallBack callBack) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        post(apiCode, appCode, token, apiVersion)
                .addBizParam("packageName", packageName)
                .addBizParam("appVersion", version)
                .connTimeOut(unit.toMillis(timeout))
                .readTimeOut(unit.toMillis(timeout))
                .writeTimeOut(unit.toMillis(timeout))
                .execute(callBack);
    }

    public void sendDeviceInfo(String appCode, String token, String apiVersion, StringCallBack callBack) {
        post(APICODE_DEVICE_INFO, appCode, token, apiVersion)
                .addBizParam("deviceId", deviceId())
                .addBizParam("deviceModel", Build.MODEL)
                .addBizParam("osVersion", Build.VERSION.RELEASE)
                .addBizParam("packageName", context.getPackageName())
                .execute(callBack);
    }

    public void bindDevice(String appCode, String token, String apiVersion, String user, StringCallBack callBack) {
        post(APICODE_BIND_DEVICE, appCode, token, apiVersion)
                .addBizParam("userid", user)
                .addBizParam("deviceId", deviceId())
                .execute(callBack);
    }

    public void unBindDevice(String appCode, String token, String apiVersion, String user, StringCallBack callBack) {
        post(APICODE_UNBIND_DEVICE, appCode, token, apiVersion)
                .addBizParam("userid", user)
                .addBizParam("deviceId", deviceId())
                .execute(callBack);
    }

    /**
     * Uploads every uncaught exception (type "crash") before the previous handler sees it. The upload runs on a
     * thread of its own, since the platform refuses a network call on the main thread, and is awaited.
     */
    public void initCrashExceptionHandler(final String user, final String token, final String apiVersion, final String appCode) {
        // Captured once at install time. Calling this twice chains two uploaders, each reporting
        // the same crash.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, final Throwable ex) {
                Thread upload = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // executeSync with no callback, then the body is closed to release the
                            // connection. Any failure is only printed.
                            exception(user, token, apiVersion, appCode, ex, "crash").executeSync(null).body().close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                upload.start();
                try {
                    // join blocks the crashing thread until the upload returns or fails, so the
                    // report is attempted before control passes to the previous handler.
                    upload.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // With no previous handler, the exception stops here after the upload.
                if (previous != null) {
                    previous.uncaughtException(thread, ex);
                }
            }
        });
    }

    public void upLoadExceptionInfo(String user, String token, String apiVersion, String appCode, Throwable ex,
                                    String type, StringCallBack callBack) {
        exception(user, token, apiVersion, appCode, ex, type).execute(callBack);
    }

    /**
     * Builds the post without sending it, so the crash path can send synchronously and
     * upLoadExceptionInfo asynchronously from the same fields. The full stack trace text goes in
     * the body.
     */
    private CRPostStringRequestBuilder exception(String user, String token, String apiVersion, String appCode,
                                                 Throwable ex, String type) {
        return post(APICODE_EXCEPTION, appCode, token, apiVersion)
                .addBizParam("userid", user)
                .addBizParam("type", type)
                .addBizParam("deviceModel", Build.MODEL)
                .addBizParam("osVersion", Build.VERSION.RELEASE)
                .addBizParam("exception", Log.getStackTraceString(ex));
    }

    /**
     * Only these four system values are set. isencrypt stays off and base64 stays on, as the
     * builder's defaults.
     */
    private CRPostStringRequestBuilder post(String apiCode, String appCode, String token, String apiVersion) {
        return postEMAPString().setSysApicode(apiCode).setSysAppcode(appCode).setSysToken(token).setSysApiversion(apiVersion);
    }

    /**
     * ANDROID_ID, sent as the device key in the device report, bind and unbind bodies.
     */
    private String deviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
