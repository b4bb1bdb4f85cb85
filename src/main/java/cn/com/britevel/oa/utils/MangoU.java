/*
 * Bundles static helpers for session and device work in the office app: crash and exception
 * reporting, binding and unbinding the device for push messages, logout cleanup, employee profile
 * fetching, to-do counts and launcher badges, notifications, writing a contact, RSA password
 * encryption and custom DNS for the shared OkHttp client. Most network helpers return RxJava
 * Singles that start their request on the io scheduler only when subscribed, and treat a
 * returnCode equal to the one fixed success code as success. Shared state is held in static fields
 * of C and MangoC (current user name, cached URLs, timers) and in a few fields here: the last
 * clamped to-do count, the DNS manager and two activity-name lists. logout feeds into
 * exit_user_only, setBadgeCount feeds into getTodoNumber, and setOkHttpDns must run
 * buildDnsManager before any lookup reaches getIpByName.
 */
package cn.com.britevel.oa.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.RawContacts;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import cn.com.britevel.emap.sdk.sslsocketpost.callback.StringCallBack;
import cn.com.britevel.emap.sdk.utils.CRAPIAgent;
import cn.com.britevel.emap.sdk.utils.CROkHttpClientManager;
import cn.com.britevel.emap.sdk.utils.PropertiesUtils;
import cn.com.britevel.oa.MainActivity;
import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.BaseApplication;
import cn.com.britevel.oa.db.dbManager.DBManager;
import cn.com.britevel.oa.http.CRCEMAPNETStringCallBack;
import cn.com.britevel.oa.http.EMAPResponseBean;
import cn.com.britevel.oa.http.HttpManager;
import cn.com.britevel.oa.http.HttpViewRequest;
import cn.com.britevel.oa.http.HttpViewRespoint;
import cn.com.britevel.oa.http.HttpViewRespointListener;
import cn.com.britevel.oa.http.bean.EMAPParamsU;
import cn.com.britevel.oa.http.bean.TodoNumberBean;
import cn.com.britevel.oa.http.download.presenter.DownloadHelper;
import cn.com.britevel.oa.http.model.TodoModel;
import cn.com.britevel.oa.module.login.UserInfoBean;
import cn.com.britevel.oa.module.login.WelcomeActivity;
import cn.com.britevel.oa.module.mainpage.bean.SetTabBadgeCountBean;
import cn.com.britevel.oa.module.mainpage.lightapp.CRBridgeWebViewClient;
import cn.com.britevel.oa.module.mine.bean.EmpInfoBean;
import cn.com.britevel.oa.module.mine.fileDownload.DownloadManager;
import cn.com.britevel.oa.old_main.FinishMainEvent;
import cn.com.britevel.oa.plug.task.AsynTaskServices;
import cn.com.britevel.oa.rooyee.RooyeeUtils;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.velnevik.mpc2.client.MessagePushManager;
import com.qiniu.android.dns.DnsManager;
import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.NetworkInfo;
import com.qiniu.android.dns.local.AndroidDnsServer;
import com.qiniu.android.dns.local.Resolver;
import com.lannonix.unicorn.RooyeeUI;
import com.squareup.okhttp.Dns;
import com.squareup.okhttp.Request;
import com.tbruyelle.rxpermissions.RxPermissions;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.DbException;
import org.xutils.x;

import rx.Observable;
import rx.Single;
import rx.SingleSubscriber;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 我是多面手
 */
public class MangoU {

    private static final String TAG = "MangoU";

    /**
     * Last to-do plus unread total saved by setBadgeCount, already clamped to 0..99.
     * addIMBadgeCount adds IM counts to it, so the IM badge only includes the to-do part once
     * setBadgeCount has succeeded at least once.
     */
    private static int todoNum = 0;

    /**
     * 初始化崩溃异常处理
     */
    public static void initCrashHandler(Context context) {
        try {
            // The crash handler gets the current user name, or an empty string when none is set,
            // plus the token, API version and app code from the exception-report parameters. Any
            // exception during setup is swallowed, so a failure here never stops app start-up.
            EMAPParamsU mParams=U.getEMAPExceptionReportReqParams();
            CRAPIAgent.getInstance(context).initCrashExceptionHandler(TextUtils.isEmpty(C.USER_NAME) ? "" : C.USER_NAME, mParams.getToken(), mParams.getApiVersion(), mParams.getAppCode());
        } catch (Exception e) {
        }
    }

    /**
     * 保存app下载地址
     */
    public static void saveAppDownloadUrl(String url) {
        // Writes both the in-memory copy and the SharedPreferences copy, so getAppDownloadUrl can
        // still return the value after the process restarts and MangoC has been reset.
        MangoC.APP_DOWNLOAD_URL = url;
        Utils.SharedPreferencesUtils.setParam("app_download_url", url);
    }

    /**
     * 获取app下载地址
     */
    public static String getAppDownloadUrl() {
        // Reads the in-memory value first and falls back to SharedPreferences. The result is never
        // null: when neither source holds a value it is the empty string.
        String url;
        if (!TextUtils.isEmpty(MangoC.APP_DOWNLOAD_URL)) {
            url = MangoC.APP_DOWNLOAD_URL;
        } else {
            url = (String) Utils.SharedPreferencesUtils.getParam("app_download_url", "");
            if (TextUtils.isEmpty(url)) {
                url = "";
            }
        }
        return url;
    }

    /**
     * 报告设备信息
     */
    public static Single<Boolean> reportDeviceInfo(final Context context) {
        // Nothing is sent until a subscriber arrives. The request then starts on the io scheduler
        // and the Single emits exactly one outcome: a boolean for any server response, or an error
        // for a transport failure.
        return Single.create(new Single.OnSubscribe<Boolean>() {
            @Override
            public void call(final SingleSubscriber<? super Boolean> singleSubscriber) {
                EMAPParamsU mParams=U.getReportDeviceInfoParams();
                CRAPIAgent.getInstance(context.getApplicationContext()).sendDeviceInfo(mParams.getAppCode(), mParams.getToken(), mParams.getApiVersion(), new StringCallBack() {
                    @Override
                    public void onResponse(Request request, String s) {
                        EMAPResponseBean mEMAPResponseBean = JsonUtils.readValue(s, EMAPResponseBean.class);
                        // Success requires a parsed body and a returnCode equal to the fixed
                        // success code. A body that fails to parse or carries any other code
                        // yields false rather than an error.
                        boolean isReportSuccess = mEMAPResponseBean != null && !TextUtils.isEmpty(mEMAPResponseBean.returnCode) && mEMAPResponseBean.returnCode.equals("MS000A000");
                        if (isReportSuccess) {
                            // A persisted flag records a successful report. Failed reports leave
                            // it untouched, so a later check of this flag can trigger another
                            // attempt.
                            Utils.SharedPreferencesUtils.setParam("has_report_device_info", true);
                        }
                        // The subscriber is released after emitting, to drop the callback's hold
                        // on it. The same pattern follows every emission in this class.
                        singleSubscriber.onSuccess(isReportSuccess);
                        if (!singleSubscriber.isUnsubscribed()) singleSubscriber.unsubscribe();
                    }

                    @Override
                    public void onFailure(Request request, Exception e) {
                        e.printStackTrace();
                        Utils.L.d("设备信息收集失败："+e.getMessage());
                        singleSubscriber.onError(e);
                        if (!singleSubscriber.isUnsubscribed()) singleSubscriber.unsubscribe();
                    }
                });
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * 记录登录用户
     */
    public static void setUserId(String userId) {
        // Only sets the shared static user name. bindDevice, getEmpInfoData and logout read it
        // later, so it must be set before those run.
        C.USER_NAME = userId;
    }

    /**
     * 切换登录用户，不打开登录界面
     */
    public static void hot_switch_login_user(Context context) {
        // Calls logout with is_clear_data false, so the user's database and attachment files are
        // kept. The FinishMainEvent is then posted on EventBus for whichever subscriber closes the
        // main screen.
        logout(context.getApplicationContext(), false);
        EventBus.getDefault().post(new FinishMainEvent());
    }

    /**
     * 注销登录
     *
     * @param is_clear_data true 清空用户数据(聊天record)，注销时使用 false 不清空用户数据，正常切换账号使用
     */
    public static void logout(Context context, boolean is_clear_data) {
        // Order matters: IM logout, read-record and sync-hash clearing, and the timer resets run
        // first. C.USER_NAME is read into user before exit_user_only, which passes it to
        // unBindDevice so the server unbinds the account that was logged in.
        RooyeeUtils.newInstance(context).logout();
        TodoCenterUtil.getInstaner().clearAllReadRecorder();
        clearSyncMD5();
        String user = C.USER_NAME;
        // Setting both timestamps to zero leaves no record of an earlier fetch for the next user.
        MangoC.todo_count_get_time = 0;
        MangoC.rotation_get_time = 0;

        exit_user_only(context, user, is_clear_data);
    }

    /**
     * 仅仅将当前用户数据按指定方法清空
     */

    public static void exit_user_only(Context context, String user, boolean is_clear_data) {
        // Stops both download mechanisms and clears every notification from this app before the
        // account data is touched.
        DownloadHelper.getInstance(context).removeDownload();
        DownloadManager.getInstance().stopAllDownload();
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
        // The unbind request is fire-and-forget. Its result is ignored and its errors are only
        // printed, so the cleanup below continues whether or not the server call succeeds.
        unBindDevice(context, user).subscribe(new SingleSubscriber<Boolean>() {
            @Override
            public void onSuccess(Boolean value) {
            }

            @Override
            public void onError(Throwable error) {
                error.printStackTrace();
            }
        });
        AsynTaskServices.getInstaner().stopALlTask();
        Utils.FileUtils.clearImgCache(context);
        Utils.FileUtils.deleteAllFilesOfDir(context.getExternalCacheDir(), true);
        // A full logout drops the user database, removes the stored user entirely, then deletes
        // the per-user attachment path under the app's files directory, which is handled as either
        // a folder or a single file. An account switch only calls delUser and keeps all of that
        // data.
        if (is_clear_data) {//注销登录
            try {
                DBManager.newInstance().getUserDB().dropDb();
                UserInfoUtils.delUser_complete();
            } catch (DbException e) {
                // A DbException from dropping the database is printed and skipped. When dropDb
                // throws, delUser_complete on the next line is skipped too, but the file deletion
                // still runs.
                e.printStackTrace();
            }

            //附件文件夹
            String filePath = context.getFilesDir().getAbsolutePath() + "/" + C.USER_NAME;

            File f = new File(filePath);
            if (f.isDirectory()) {
                //文件夹
                Utils.FileUtils.deleteFolder(filePath);
            } else {
                //文件
                Utils.FileUtils.deleteFile(filePath);
            }
        } else {
            UserInfoUtils.delUser();//切换注销逻辑
        }

        //关闭数据库连接
        DBManager.newInstance().close();
    }

    /**
     * Unbinds the given user from push on the server when subscribed, on the io scheduler.
     * isSuccess true emits true, a negative server reply emits an error carrying returnDesc, and a
     * transport failure emits that exception.
     */
    public static Single<Boolean> unBindDevice(final Context context, final String user) {
        return Single.create(new Single.OnSubscribe<Boolean>() {
            @Override
            public void call(final SingleSubscriber<? super Boolean> singleSubscriber) {
                EMAPParamsU mParams=U.getEMAPUnBindDeviceParams();
                CRAPIAgent.getInstance(context.getApplicationContext()).unBindDevice(mParams.getAppCode(), mParams.getToken(), mParams.getApiVersion(), user, new CRCEMAPNETStringCallBack() {
                    @Override
                    public void onResponse(boolean isSuccess, EMAPResponseBean responseBean, String sourceResult) {
                        if (isSuccess) {
                            singleSubscriber.onSuccess(true);
                        } else {
                            Throwable t = new Throwable(responseBean.returnDesc);
                            singleSubscriber.onError(t);
                        }
                        if (!singleSubscriber.isUnsubscribed()) singleSubscriber.unsubscribe();
                    }

                    @Override
                    public void onFailure(Request request, Exception e) {
                        singleSubscriber.onError(e);
                        if (!singleSubscriber.isUnsubscribed()) singleSubscriber.unsubscribe();
                    }
                });
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * 登录账号后向消息服务器注册设备绑定信息
     */
    public static Single<Boolean> bindDevice(final Context context) {
        // setSingleProject runs as soon as bindDevice is called, not when the Single is
        // subscribed; only the network request waits for a subscriber.
        MessagePushManager.setSingleProject(context, true);

        return Single.create(new Single.OnSubscribe<Boolean>() {
            @Override
            public void call(final SingleSubscriber<? super Boolean> singleSubscriber) {
                Utils.L.d("准备注册消息推送...");
                EMAPParamsU mParams=U.getEMAPBindDeviceParams();
                // The binding uses C.USER_NAME as read when the Single is subscribed, so setUserId
                // must already have stored the logged-in user.
                CRAPIAgent.getInstance(context.getApplicationContext()).bindDevice(mParams.getAppCode(), mParams.getToken(), mParams.getApiVersion(), C.USER_NAME, new CRCEMAPNETStringCallBack() {
                    @Override
                    public void onResponse(boolean isSuccess, EMAPResponseBean responseBean, String sourceResult) {
                        Utils.L.d("消息推送注册结果：" + sourceResult);
                        if (isSuccess) {
                            // On success, returnData is Base64-decoded into JSON whose xmppHost
                            // and xmppPort start the push service. Only after that does the Single
                            // emit true, so subscribers see success once the service start has
                            // been requested.
                            com.alibaba.fastjson.JSONObject push = JSON.parseObject(U.aotuBase64Decode(responseBean.returnData));
                            MessagePushManager.startMpc2Service(context, push.getString("xmppHost"), push.getIntValue("xmppPort"));
                            singleSubscriber.onSuccess(true);
                        } else {
                            Throwable t = new Throwable(responseBean.returnDesc);
                            singleSubscriber.onError(t);
                        }
                        if (!singleSubscriber.isUnsubscribed()) singleSubscriber.unsubscribe();
                    }

                    @Override
                    public void onFailure(Request request, Exception e) {
                        Utils.L.d("消息推送注册出错："+e.getMessage());
                        e.printStackTrace();
                        singleSubscriber.onError(e);
                        if (!singleSubscriber.isUnsubscribed()) singleSubscriber.unsubscribe();
                    }
                });
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * 用户有过切换，需要 初始化（删除所有已下载APP）
     */
    public static void setInitData() {
        // Flags the current user so the next start re-initialises, which the doc says means
        // removing downloaded apps. Nothing happens when no current user is stored.
        UserInfoBean mCurrentUserInfoBean = UserInfoUtils.getCurrentUserInfoBean();
        if (mCurrentUserInfoBean != null) {
            mCurrentUserInfoBean.setInitData(true);
            UserInfoUtils.saveUserInfo(mCurrentUserInfoBean);
        }
    }

    /**
     * 判断用户是否需要 初始化（删除所有已下载APP）
     *
     * @return true need reInit初始化
     */
    public static boolean getIsInitData() {
        // Reads the flag from the default user info, not from the current user that setInitData
        // writes. It is false when no default user exists.
        UserInfoBean mDefaultUserInfo = UserInfoUtils.getDefaultUserInfo();
        return mDefaultUserInfo != null && mDefaultUserInfo.isInitData();
    }

    /**
     * Fetches the logged-in employee's HR record with up to requestCount attempts. For example,
     * with 3 the request is repeated after a transport failure, a non-JSON or empty body, or a
     * non-success code, until the count reaches 0. An exception while parsing a success reply
     * stops the retries.
     */
    public static void getEmpInfoData(final Context context, final int requestCount) {
        if (requestCount > 0) {
            // The user name is captured once so every retry and the follow-up photo request use
            // the same user, even if C.USER_NAME changes meanwhile.
            final String requestUserId = C.USER_NAME;
            JSONObject paramsJson = null;
            try {
                paramsJson = new JSONObject();
                paramsJson.put("oprid", requestUserId);
                paramsJson.put("method", "getUserInfo");
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("eName", requestUserId);
                paramsJson.put("param", jsonObject);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            HttpManager.postJsonData(context, U.getEMAPEmpHRRecodeInfo(), paramsJson, new StringCallBack() {
                @Override
                public void onFailure(Request request, Exception e) {

                    getEmpInfoData(context, requestCount - 1);
                }

                @Override
                public void onResponse(Request request, String s) {
                    if (!TextUtils.isEmpty(s) && U.isJson(s)) {
                        try {
                            String returnCode = new JSONObject(s).getString("returnCode");
                            String returnDesc = new JSONObject(s).getString("returnDesc");
                            if (!TextUtils.isEmpty(returnCode) && "MS000A000".equals(returnCode)) {
                                String returnData = new JSONObject(s).getString("returnData");
                                // returnData is Base64 text holding the JSON for EmpInfoBean.
                                // NO_WRAP matches a payload without line breaks.
                                byte[] jiemi = Base64.decode(returnData.getBytes("utf-8"), Base64.NO_WRAP);
                                String str = new String(jiemi, "utf-8");
                                EmpInfoBean empInfoBean = new Gson().fromJson(str, EmpInfoBean.class);

                                //请求标签信息
                                getEmpLabelsData(context, empInfoBean.eId);

                                // The photo is fetched again when the server version is empty,
                                // when no version is cached, when the versions differ, or when the
                                // cached image file for the stored version is missing. Otherwise
                                // the cached photo is reused.
                                if (TextUtils.isEmpty(empInfoBean.psimagever) || TextUtils.isEmpty(EmpUtils.getPsimagever(context)) ||
                                        !empInfoBean.psimagever.equals(EmpUtils.getPsimagever(context)) || !new File(EmpUtils.getEmpHeadPath(context, EmpUtils.getEmpInfoBean(context).psimagever)).exists()) {
                                    getEmpHeadInfoData(context, requestUserId, empInfoBean.eId);
                                }

                                //缓存人员信息
                                EmpUtils.saveEmpInfo(context, empInfoBean);
                            } else {
                                getEmpInfoData(context, requestCount - 1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        getEmpInfoData(context, requestCount - 1);
                    }
                }
            });
        }
    }

    /**
     * Requests the employee photo by eId. A success reply's Base64 returnData holds JSON with
     * employeePhoto and psimagever, which are stored together so the version check in
     * getEmpInfoData can match them later. Failures and other codes are ignored without retry.
     */
    private static void getEmpHeadInfoData(final Context context, String requestUserId, String eId) {
        JSONObject paramsJson = null;
        try {
            paramsJson = new JSONObject();
            paramsJson.put("oprid", requestUserId);
            paramsJson.put("method", "getEmployeePhoto");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("eId", eId);
            paramsJson.put("param", jsonObject);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        HttpManager.postJsonData(context, U.getEMAPEmpHRRecodeInfo(), paramsJson, new StringCallBack() {

            @Override
            public void onFailure(Request request, Exception e) {
            }

            @Override
            public void onResponse(Request request, String s) {
                if (!TextUtils.isEmpty(s) && U.isJson(s)) {
                    try {
                        String returnCode = new JSONObject(s).getString("returnCode");
                        if (!TextUtils.isEmpty(returnCode) && "MS000A000".equals(returnCode)) {
                            String returnData = new JSONObject(s).getString("returnData");
                            byte[] jiemi = Base64.decode(returnData.getBytes("utf-8"), Base64.NO_WRAP);
                            String str = new String(jiemi, "utf-8");
                            String employeePhoto = new JSONObject(str).getString("employeePhoto");
                            String psimagever = new JSONObject(str).getString("psimagever");
                            EmpUtils.saveEmpHeadInfo(context, psimagever, employeePhoto);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Requests the employee's tag list by eId and stores the decoded returnData text unchanged.
     * Unlike getEmpInfoData it does not retry, and any failure leaves the stored labels as they
     * were.
     */
    public static void getEmpLabelsData(final Context context, String eId) {
        JSONObject paramsJson = null;
        try {
            paramsJson = new JSONObject();
            paramsJson.put("oprid", C.USER_NAME);
            paramsJson.put("method", "getPersonalTagList");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("eId", eId);
            paramsJson.put("param", jsonObject);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        HttpManager.postJsonData(context, U.getEMAPEmpHRRecodeInfo(), paramsJson, new StringCallBack() {

            @Override
            public void onFailure(Request request, Exception e) {
            }

            @Override
            public void onResponse(Request request, String s) {
                if (!TextUtils.isEmpty(s) && U.isJson(s)) {
                    try {
                        String returnCode = new JSONObject(s).getString("returnCode");
                        if (!TextUtils.isEmpty(returnCode) && "MS000A000".equals(returnCode)) {
                            String returnData = new JSONObject(s).getString("returnData");
                            byte[] jiemi = Base64.decode(returnData.getBytes("utf-8"), Base64.NO_WRAP);
                            String str = new String(jiemi, "utf-8");
                            EmpUtils.saveEmpLabels(context, str);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Reads the token from the CR_EMAP_CONFIG preferences, where the key is the Base64 form of the
     * word usertoken and the value is itself Base64. An empty string comes back when the entry is
     * missing or decoding fails.
     */
    public static String getUserTokenString(Context context) {
        SharedPreferences sp = context.getSharedPreferences("CR_EMAP_CONFIG", Context.MODE_PRIVATE);
        String usertoken = "";
        try {
            usertoken = sp.getString(Base64.encodeToString("usertoken".getBytes("UTF-8"), Base64.NO_WRAP), "");
            if (!TextUtils.isEmpty(usertoken))
                usertoken = new String(Base64.decode(usertoken.getBytes("utf-8"), Base64.NO_WRAP), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return usertoken;
    }

    /**
     * navtion需要转化businesscode
     */
    public static String changeBusinessCode2BusinessType(String businessCode) {
        // Maps a navigation code to its business type label; any code not listed gives an empty
        // string. A null code throws NullPointerException because Java switches on strings call
        // hashCode.
        String businessType = "";
        switch (businessCode) {
            case "全部":
                businessType = "全部";
                break;
            case "0001":
                businessType = "待办中心";
                break;
            case "报销管理":
                businessType = "报销管理";
                break;
            case "4001":
                businessType = "个人签卡管理";
                break;
            case "4002":
                businessType = "请假管理";
                break;
            case "4003":
                businessType = "出差管理";
                break;
            case "4004":
                businessType = "签报管理";
                break;
            case "4012":
                businessType = "发文管理";
                break;
            case "4007":
                businessType = "战略管理部出差管理";
                break;
            case "4010":
                businessType = "总公司费用报销";
                break;


            case "4009":
                businessType = "集团部室费用报销";
                break;
            case "4100":
                businessType = "饭堂订餐";
                break;

            case "4023":
                businessType = "工时填报";
                break;


            case "4008":
                businessType = "集团请假管理";
                break;
            case "4006":
                businessType = "财务部出差管理";
                break;
            case "4099":
                businessType = "新建";
                break;
            case "4011":
                businessType = "信息部报销管理";
                break;
            case "4005":
                businessType = "三重一大";
                break;
        }
        return businessType;
    }

    /**
     * 用RSA公钥加密密码，返回Base64字符串
     */
    public static String passEncipher(String password) throws Exception {
        // The embedded string is a Base64 X.509 public key. Decoding it and building the key
        // happen on every call.
        String base64PublicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDZr52MEU32fNb/AnVjaXWNSvyO81HDAYVzgWS/iPw4FaBU+Hw77j5dOhIghdmXIEcNPHdVJjmmBJ9tBSTU9122dsobjT6cBF3NokRYT4DWY1S9f2hPcC/LHADzoOoZnDXrOYgPjm3I2dp3Q9nLzTK6DER2MmCsMYauUIQfyx5F4QIDAQAB";
        byte[] keyByte;
        keyByte = Base64.decode(base64PublicKey.getBytes("UTF-8"), Base64.NO_WRAP);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA"); //密码的rsa
        PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(keyByte));
        // RSA with PKCS#1 padding applied to the UTF-8 bytes of the password. The ciphertext goes
        // back as Base64 without line breaks so it can travel in a request field. Encryption
        // errors propagate to the caller through throws Exception.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        byte[] buffer = cipher.doFinal(password.getBytes("UTF-8"));
        return new String(Base64.encode(buffer, Base64.NO_WRAP), "UTF-8");
    }

    /**
     * Sends the exception and its type label to the reporting endpoint under the current user.
     * Both callbacks are empty, so the outcome is never observed.
     */
    public static void uploadExceptionInfo(Exception ex, String exceptionType) {
        EMAPParamsU mParamsU = U.getEMAPExceptionReportReqParams();
        CRAPIAgent.getInstance(BaseApplication.getApplication()).upLoadExceptionInfo(C.USER_NAME, mParamsU.getToken(), mParamsU.getApiVersion(), mParamsU.getAppCode(), ex, exceptionType, new CRCEMAPNETStringCallBack() {
            @Override
            public void onResponse(boolean isSuccess, EMAPResponseBean responseBean, String sourceResult) {
            }

            @Override
            public void onFailure(Request request, Exception e) {
            }
        });
    }

    /**
     * 检查是否支持指纹
     */
    public static Observable<Boolean> checkFingerprint(final Activity context) {
        // On API 23 and above, the USE_FINGERPRINT permission is requested through RxPermissions.
        // The result is true only when the permission is granted, the hardware is detected and at
        // least one fingerprint is enrolled. Earlier releases emit a single false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Utils.L.d("cursor", "android 6 以上系统，检查是否支持指纹...");
            Observable<Boolean> booleanObservable = new RxPermissions(context)
                    .request(Manifest.permission.USE_FINGERPRINT)
                    .map(new Func1<Boolean, Boolean>() {
                        @TargetApi(Build.VERSION_CODES.M)
                        @Override
                        public Boolean call(Boolean aBoolean) {
                            boolean isSuported = false;
                            if (aBoolean) {
                                FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
                                if (fingerprintManager.isHardwareDetected() &&
                                        fingerprintManager.hasEnrolledFingerprints()) {
                                    isSuported = true;
                                }
                            }
                            return isSuported;
                        }
                    });
            return booleanObservable;
        } else {
            return Observable.create(new Observable.OnSubscribe<Boolean>() {
                @Override
                public void call(final Subscriber<? super Boolean> subscriber) {
                    subscriber.onNext(false);
                }
            });
        }
    }

    /**
     * 根据业务code获取该业务待办 同时获取totalNumber
     */
    public static Single<List<String>> getTodoNumber(final Context context, final String module_code) {
        // Runs the to-do query on io and delivers on the main thread, which the Toast in the error
        // path below depends on. The success value is four strings: total to-do count, total
        // unread count, their sum, and the per-module totals as JSON.
        return Single.create(new Single.OnSubscribe<List<String>>() {
            @Override
            public void call(final SingleSubscriber<? super List<String>> singleSubscriber) {
                final String[] numberStrs = new String[]{"0", "0", "0", ""};
                TodoModel todoModel = new TodoModel(context, new HttpViewRespointListener() {
                    @Override
                    public void onRespointMessage(HttpViewRequest httpViewRequest, HttpViewRespoint respoint) {
                        if (respoint.error != null) {
                            Utils.L.e(TAG, respoint.error.getMessage());
                            Toast.makeText(context, respoint.error.getMessage(), Toast.LENGTH_SHORT).show();
                            if (!singleSubscriber.isUnsubscribed()) {
                                singleSubscriber.onError(new RuntimeException(respoint.error.getMessage()));
                                singleSubscriber.unsubscribe();
                            }
                        } else {
                            List<TodoNumberBean> respointList = (List<TodoNumberBean>) respoint.resultObject;
                            if (respointList != null) {
                                // Totals are summed across every bean for module_code. For
                                // example, beans giving to-do 3 and 2 with unread 1 and 0 produce
                                // "5", "1", "6".
                                int todoNumber = 0;
                                int unRead = 0;
                                for (TodoNumberBean bean : respointList) {
                                    todoNumber += bean.getTodoNumber(module_code);
                                    unRead += bean.getUnreadNumber(module_code);
                                }
                                numberStrs[0] = todoNumber + "";
                                numberStrs[1] = unRead + "";
                                numberStrs[2] = (todoNumber + unRead) + "";
                                numberStrs[3] = JSON.toJSONString(TodoCenterUtil.getInstaner().getModulTotalNumber(respointList));
                                if (!singleSubscriber.isUnsubscribed()) {
                                    singleSubscriber.onSuccess(Arrays.asList(numberStrs));
                                    singleSubscriber.unsubscribe();
                                }
                            }
                        }
                    }
                });
                // The query runs synchronously from this call; its argument is passed as given,
                // and the listener above receives the result.
                todoModel.findTodoNumber(101);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 设置应用角标
     *
     * @param context
     */
    public static void setBadgeCount(final Context context) {
        // Passes an empty module code and takes the third element, the to-do plus unread sum.
        getTodoNumber(context, "").subscribe(new SingleSubscriber<List<String>>() {
            @Override
            public void onSuccess(List<String> value) {
                int msgCount = Integer.parseInt(value.get(2));
                if (msgCount > 0) {
                    // The badge is clamped to 99 before being stored and shown; for example, 120
                    // becomes 99. Zero or a negative sum resets the stored count and badge to 0.
                    // Errors are ignored, keeping the previous badge.
                    msgCount = msgCount > 99 ? 99 : msgCount;
                    todoNum = msgCount;
                    MangoU.addNumShortCut(context, WelcomeActivity.class, msgCount);
                } else {
                    todoNum = 0;
                    MangoU.addNumShortCut(context, WelcomeActivity.class, 0);
                }
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }

    public static void addIMBadgeCount(Context context, int imCount) {
        // Adds the IM count to the last stored to-do total and clamps to 99; for example, 40 plus
        // 70 gives 110, shown as 99. The class argument is null here because addNumShortCut does
        // not use it.
        int totalCount = todoNum + imCount;
        totalCount = totalCount <= 99 ? totalCount : 99;
        addNumShortCut(context, null, totalCount);
    }

    private static void addNumShortCut(Context context, Class<?> cls, int count) {
        // 仅三星桌面设置角标
        if (!Build.MANUFACTURER.equalsIgnoreCase("Xiaomi") && Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
            samsungShortCut(context, count);
        }
    }

    private static void samsungShortCut(final Context context, int count) {
        // Without a resolvable launcher activity name no broadcast is sent, since the badge intent
        // must name the launched class.
        String sLauncherClassName = Utils.AppUtils.getLaunchActivityName();
        if (sLauncherClassName != null) {
            final Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            //角标数量
            intent.putExtra("badge_count", count);
            //快捷启动包名  
            intent.putExtra("badge_count_package_name", context.getPackageName());
            //启动类名
            intent.putExtra("badge_count_class_name", sLauncherClassName);
            // The broadcast is sent through x.task().autoPost rather than directly on the calling
            // thread.
            x.task().autoPost(new Runnable() {
                @Override
                public void run() {
                    context.sendBroadcast(intent);
                }
            });
        }
    }

    public static void sendNotification(Context context, String notificationStr) {
        // Non-empty text posts a notification that opens MainActivity and uses the same id every
        // time, so a new message replaces the previous one. Empty or null text cancels all of this
        // app's notifications instead.
        if (!TextUtils.isEmpty(notificationStr)) {
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            Intent mIntent = new Intent(context, MainActivity.class);
            PendingIntent mPendingIntent = PendingIntent.getActivity(context, 0, mIntent, 0);
            builder.setSmallIcon(R.drawable.app_oa_logo)
                    .setContentTitle("润工作消息通知")
                    .setContentText(notificationStr)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setTicker(notificationStr)
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(mPendingIntent);

            final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The id is read into a final local so the Runnable below posts with the value current
            // at this call.
            final int id = MangoC.notifi_id;// 通知ID
            x.task().autoPost(new Runnable() {
                @Override
                public void run() {
                    notificationManager.notify(id, builder.build());
                }
            });
        } else {
            L.d("cursor", "清空徽标");
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancelAll();
        }
    }

    /**
     * 退出登陆时清除同步数据时间戳
     */
    public static void clearSyncMD5() {
        // Clearing the hash forces the next business-data sync to treat existing data as changed.
        MangoC.SyncBusinessDataMD5 = "";
    }

    /**
     * 提供web写入通讯录的逻辑
     */
    public static String saveContacts(Context context, CRBridgeWebViewClient.SavePhoneBook savePhoneBook) {
        // Returns a status message for the web page instead of throwing: one when the contacts
        // provider query gives no cursor, one when the phone number already exists, and a success
        // message once all rows are inserted.
        String res = "";
        // 查询号码是否已存在
        String where = ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?";
        String[] whereParams = new String[]{savePhoneBook.tel.val};
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, where, whereParams, null);
        if (cursor == null) {
            return "无法访问通讯录";
        }
        // Duplicates are detected by exact phone number match only, so the same person with a
        // differently formatted number is inserted again.
        if (cursor.getCount() > 0) {
            cursor.close();
            return "号码已存在";
        }
        cursor.close();
        ContentValues values = new ContentValues();
        //首先向RawContacts.CONTENT_URI执行一个空值插入，目的是获取系统返回的rawContactId  
        Uri rawContactUri = context.getContentResolver().insert(RawContacts.CONTENT_URI, values);
        // Every data row below is tied to this raw contact id; without the empty insert there
        // would be no id to attach the name, company, phone and email to.
        long rawContactId = ContentUris.parseId(rawContactUri);
        values.clear();

        // values is cleared and refilled before each insert, since each data row needs its own
        // MIME type and columns.
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        // 内容类型
        values.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        // 联系人名字
        values.put(StructuredName.GIVEN_NAME, savePhoneBook.name);
        // 向联系人URI添加联系人名字
        context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

        values.clear();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        // 内容类型   
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
        // 联系人的公司
        values.put(Organization.COMPANY, savePhoneBook.tel.label);
        // The phone entry's label is stored as the organisation's company name.
        context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

        values.clear();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        // 内容类型
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        // 联系人的电话号码
        values.put(Phone.NUMBER, savePhoneBook.tel.val);
        // 电话类型  
        values.put(Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        // The number is always saved with the mobile type.
        context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

        values.clear();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        // 内容类型  
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
        // 联系人的电子邮件  
        values.put(Email.DATA, savePhoneBook.mail);
        // 电子邮件的类型  
        values.put(Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
        // The email is always saved with the work type.
        context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

        res = "通讯录写入成功";
        return res;
    }
    /** 要排除的activity，不加入生命周期 */
    static List<String> mAllLifeCycleExceptActivities = new ArrayList<>();
    /** 所有加入生命周期的Activity信息(类名) */
    static List<String> mAllLifeCycleActivities = new ArrayList<>();

    /**
     * Returns the live list, not a copy, so callers see later registrations and any change they
     * make affects this class's state.
     */
    public static List<String> getAllLifeCycleExceptActivities(){
        return mAllLifeCycleExceptActivities;
    }

    /** 设置activity 不加入生命周期 */
    public static void registerLifeCycleExceptActivity(String pkgName) {
        // Empty names and duplicates are ignored, so each entry appears at most once.
        if (!TextUtils.isEmpty(pkgName) && !mAllLifeCycleExceptActivities.contains(pkgName)) {
            mAllLifeCycleExceptActivities.add(pkgName);
        }
    }

    public static List<String> getAllLifeCycleActivities(){
        return mAllLifeCycleActivities;
    }

    /** 注册activity到生命周期监听 */
    public static void registerLifeCycleActivity(String clazzSimplename) {
        // Same rules as the excluded list: empty names and names already present are skipped.
        if (!TextUtils.isEmpty(clazzSimplename) && !mAllLifeCycleActivities.contains(clazzSimplename)) {
            mAllLifeCycleActivities.add(clazzSimplename);
        }
    }

    /** 设置 应用外部的tabItem 未读消息数目矫正值(放入总计数描述中) */
    public static void setTabBadgeCount(int posision,int count) {
        // Posts the position and count as an EventBus event. Whatever subscribes applies it; this
        // method keeps no state.
        SetTabBadgeCountBean mBean = new SetTabBadgeCountBean(posision,count);
        EventBus.getDefault().post(mBean);
    }

    /** 当前登入的是否是 公众号账号 */
    public static boolean isPublicAccount(){
        // False when no current user is stored; otherwise compares the stored account type with
        // the public-account constant.
        UserInfoBean currentUserInfoBean = UserInfoUtils.getCurrentUserInfoBean();
        return  currentUserInfoBean == null ? false :currentUserInfoBean.getAccountType() == UserInfoBean.ACCOUNT_TYPE_PUBLIC;
    }

    public static Observable<String> getIMUserAvatarBase64(final String userid){
        // The connection is checked when this method is called, not on subscribe. When
        // disconnected it returns null rather than an Observable, so callers must check for null
        // before subscribing.
        if (RooyeeUI.getInstance().getConnection().isConnected()) {
        Observable<String> obs = Observable.just("").map(
                new Func1<String, Bitmap>() {
                    @Override
                    public Bitmap call(String o) {
                        //rooyee
                        String jid = userid + "@" + RooyeeUI.getInstance().getConnection().getServiceName();
                        Bitmap headImageBitmap = RooyeeUI.getInstance().getApplicationBean().getHeadImageBitmap(jid, 82);
                        return headImageBitmap;
                    }
                })
                .map(new Func1<Bitmap, String>() {
                    @Override
                    public String call(Bitmap bitmap) {
                        String head = "";
                        ByteArrayOutputStream baos = null;
                        if (bitmap != null) {
                            try {
                                baos = new ByteArrayOutputStream();
                                //将bitmap压缩成为png
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                baos.flush();
                                baos.close();
                                byte[] imageBytes = baos.toByteArray();
                                head = Base64.encodeToString(imageBytes, Base64.DEFAULT);
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (baos != null) {
                                    try {
                                        baos.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        return head;
                    }
                })
                .subscribeOn(Schedulers.io());
            return obs;
        }else {
            return null;
        }
    }

    /**
     * buildDnsManager must run first because lookup goes through dnsManager. The custom Dns
     * applies to the shared CROkHttpClientManager client, so every request made through it uses
     * this resolution.
     */
    public static void setOkHttpDns() {
        buildDnsManager();
        CROkHttpClientManager.getInstance().getOkHttpClient().setDns(new Dns() {
            @Override
            public List<InetAddress> lookup(String hostname) throws UnknownHostException {
                try {
                    String host = getIpByName(hostname);
                    // The first address DnsManager returns is resolved again with InetAddress. Any
                    // IOException from the query becomes an UnknownHostException, the type OkHttp
                    // expects from a failed lookup.
                    return Arrays.asList(InetAddress.getAllByName(host));
                } catch (IOException e) {
                    throw new UnknownHostException("query dns failed");
                }
            }
        });
    }

    private static DnsManager dnsManager;

    private static void buildDnsManager() {
        // When needHttpDns is true only the system resolver is used. Otherwise a second resolver
        // aimed at a fixed address is added after the system one.
        if (DnsManager.needHttpDns()) {
            IResolver[] resolvers = {AndroidDnsServer.defaultResolver()};
            dnsManager = new DnsManager(NetworkInfo.normal, resolvers);
        } else {
            IResolver[] resolvers = new IResolver[2];
            resolvers[0] = AndroidDnsServer.defaultResolver();
            try {
                resolvers[1] = new Resolver(InetAddress.getByName("8.8.8.8"));
            } catch (UnknownHostException e) {
            }
            dnsManager = new DnsManager(NetworkInfo.normal, resolvers);
        }
    }
    private static String getIpByName(String domain) throws IOException {
        String[] hosts = dnsManager.query(domain);
        // Falls back to the original domain when the query returns no addresses, leaving
        // InetAddress to resolve it normally.
        return hosts.length > 0 ? hosts[0] : domain;
    }

    public static String getEnvUrl(Context context) {
        // Reads the url entry from the SDK properties file, giving an empty string when the entry
        // is absent.
        return PropertiesUtils.getProperties(context, "crc_emap_sdk.properties")
                .getProperty("url","");
    }

    /**
     * 地址的主机是否为应用自己的服务器，即 EMAP 服务地址（crc_emap_sdk.properties 的 url）的主机
     */
    public static boolean isEnvHost(Context context, String url) {
        // Compares only the host parts, ignoring case, so differing schemes, ports or paths still
        // match. An empty url or one with no host always gives false.
        String host = TextUtils.isEmpty(url) ? null : Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(getEnvUrl(context)).getHost());
    }
}
