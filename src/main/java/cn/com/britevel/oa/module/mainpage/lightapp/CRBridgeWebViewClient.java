/*
 * Extends the bridge WebView client so that pages can call native features by handler name, and
 * records the page URLs it loads. The constructor registers eight handlers; six reply through
 * jsBridgeCallback, the phonebook handler replies through saveContactAndCallback, and the copy
 * handler sends no reply. onPageStarted and onPageFinished keep mPageUrl current, and the token
 * and employee-info handlers check it with MangoU.isEnvHost before answering. URLs are pushed onto
 * mUrls as pages start, so popLastPageUrl can hand back the previous page. tel:, sms: and mailto:
 * links start system activities instead of being loaded.
 */
package cn.com.britevel.oa.module.mainpage.lightapp;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import cn.com.britevel.emap.sdk.utils.CRAPIAgent;
import cn.com.britevel.oa.BuildConfig;
import cn.com.britevel.oa.http.CRCEMAPNETStringCallBack;
import cn.com.britevel.oa.http.EMAPResponseBean;
import cn.com.britevel.oa.jsbridgex5.BridgeHandler;
import cn.com.britevel.oa.jsbridgex5.BridgeWebView;
import cn.com.britevel.oa.jsbridgex5.BridgeWebViewClient;
import cn.com.britevel.oa.jsbridgex5.CallBackFunction;
import cn.com.britevel.oa.module.mine.bean.EmpInfoBean;
import cn.com.britevel.oa.module.mine.bean.WebViewResult;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.EmpUtils;
import cn.com.britevel.oa.utils.JsonUtils;
import cn.com.britevel.oa.utils.MangoC;
import cn.com.britevel.oa.utils.MangoU;
import cn.com.britevel.oa.utils.Utils;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func2;

/**
 * Description : 自定义WebViewClient。
 */
public class CRBridgeWebViewClient extends BridgeWebViewClient {

    private static final String TAG = "CRBridgeWebViewClient";

    /**
     * JS_RESPONSE_DESC_* are the default returnDesc texts and JS_RESPONSE_CODE_* the returnCode
     * values Y and N sent to the page; the EMAP handler replaces the description with the server's
     * own.
     */
    private final String JS_RESPONSE_DESC_SUCCESS = "success";
    private final String JS_RESPONSE_DESC_ERROR = "error";

    private final String JS_RESPONSE_CODE_SUCCESS = "Y";
    private final String JS_RESPONSE_CODE_ERROR = "N";

    /**
     * 用于记录所有的访问的URL，以便跳转使用
     */
    private final Stack<String> mUrls = new Stack<>();

    /**
     * 是否在加载中
     */
    private boolean mIsloading = false;

    /**
     * 当前页面的地址，用户令牌和工号手机号只交给应用自己服务器上的页面
     */
    private String mPageUrl;


    /**
     * One Gson instance serializes both every jsBridgeCallback reply and the employee-info map.
     */
    private Gson mGson = new Gson();

    /**
     * Each handler closes over webView to reach its Context, so on Android M and above that
     * context must be an Activity for the permission cast in the phonebook handler.
     */
    public CRBridgeWebViewClient(final BridgeWebView webView) {
        super(webView);


        //交互1  注册一个保存到通讯录的回调事件。
        webView.registerHandler("crh_common_save_to_phonebook", new BridgeHandler() {

            @Override
            public void handler(String data, final CallBackFunction function) {
                Utils.L.d(TAG, "保存通讯录回调：" + data);
                // The JSON is parsed before the permission check, and the parsed object is
                // captured for the subscriber that runs later.
                final SavePhoneBook mSavePhoneBook = JsonUtils.readValue(data, SavePhoneBook.class);

                // 查看权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Observable<Boolean> mReadContactRequest = new RxPermissions((Activity) webView
                            .getContext()).request(Manifest.permission.READ_CONTACTS);
                    Observable<Boolean> mWriteContactRequest = new RxPermissions((Activity) webView
                            .getContext()).request(Manifest.permission.WRITE_CONTACTS);
                    // zip waits for both permission results and combines them with AND, so a
                    // denial of either read or write sends false to saveContactAndCallback.
                    Observable.zip(mReadContactRequest, mWriteContactRequest, new
                            Func2<Boolean, Boolean, Boolean>() {

                        @Override
                        public Boolean call(Boolean aBoolean, Boolean aBoolean2) {
                            return aBoolean && aBoolean2;
                        }
                    }).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<Boolean>() {
                                @Override
                                public void call(Boolean aBoolean) {
                                    // This runs on the main thread after both answers arrive, by
                                    // which time handler() has returned, so the reply to the page
                                    // is asynchronous.
                                    saveContactAndCallback(webView.getContext(), aBoolean,
                                            mSavePhoneBook, function);
                                }
                            });
                } else {
                    // Below M no request is made, and saving proceeds with permission taken as
                    // granted.
                    saveContactAndCallback(webView.getContext(), true, mSavePhoneBook,
                            function);
                }
            }
        });

        //交互2  注册拷贝文本到剪切板的回调事件。
        webView.registerHandler("crh_common_copy_text", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                /**
                 * 入参
                 {
                 "text":"拷贝的文本内容"
                 }

                 出参 不需要
                 */
                try {
                    // A missing text key or invalid JSON copies nothing, and function is never
                    // called, so the page gets no reply either way.
                    JSONObject mJSONObject = new JSONObject(data);
                    if (mJSONObject.has("text")) {
                        Utils.ClipboardUtils.copyText(webView.getContext(), mJSONObject
                                .getString("text"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        //交互3  注册一个获取当前用户名的回调事件。
        webView.registerHandler("crh_common_get_current_userid", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // C.USER_NAME is read as shared static state; a null or empty name gives code N
                // with empty data.
                if (!TextUtils.isEmpty(C.USER_NAME)) {
                    jsBridgeCallback(function, JS_RESPONSE_CODE_SUCCESS, C.USER_NAME,
                            JS_RESPONSE_DESC_SUCCESS);
                } else {
                    jsBridgeCallback(function, JS_RESPONSE_CODE_ERROR, "",
                            JS_RESPONSE_DESC_ERROR);
                }
            }
        });

        //交互4  注册一个获取当前用户token的回调事件。
        webView.registerHandler("crh_common_get_current_user_token", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // The token is returned only when it is non-empty and the current page URL passes
                // MangoU.isEnvHost; mPageUrl is the last URL seen by onPageStarted or
                // onPageFinished.
                String mUserTokenString = MangoU.getUserTokenString(webView.getContext());
                if (!TextUtils.isEmpty(mUserTokenString) && MangoU.isEnvHost(webView.getContext(), mPageUrl)) {
                    jsBridgeCallback(function, JS_RESPONSE_CODE_SUCCESS, mUserTokenString,
                            JS_RESPONSE_DESC_SUCCESS);
                } else {
                    jsBridgeCallback(function, JS_RESPONSE_CODE_ERROR, "",
                            JS_RESPONSE_DESC_ERROR);
                }
            }
        });

        //交互5  获取当前用户的工号和手机号（Base64编码的json）
        webView.registerHandler("crh_common_get_current_hr_user_info", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // This uses the same host check as the token handler and runs first, so no
                // employee data is read for pages that fail it.
                if (!MangoU.isEnvHost(webView.getContext(), mPageUrl)) {
                    jsBridgeCallback(function, JS_RESPONSE_CODE_ERROR, "", JS_RESPONSE_DESC_ERROR);
                    return;
                }
                EmpInfoBean mEmpInfoBean = EmpUtils.getEmpInfoBean(webView.getContext());
                // The map becomes a JSON object with the keys employeeId and mobilePhoneNumber,
                // then UTF-8 bytes, then Base64 with NO_WRAP, so the returned string has no line
                // breaks.
                Map<String, String> returnMap = new HashMap<>();
                returnMap.put("employeeId", mEmpInfoBean.eId);
                returnMap.put("mobilePhoneNumber", mEmpInfoBean.phone);
                try {
                    jsBridgeCallback(function, JS_RESPONSE_CODE_SUCCESS, Base64.encodeToString(mGson
                            .toJson(returnMap).getBytes("utf-8"), Base64.NO_WRAP),
                            JS_RESPONSE_DESC_SUCCESS);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });


        //交互6  获取当前app的code
        webView.registerHandler("crh_common_get_current_appcode", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // This replies Y unconditionally, with the app code as data.
                jsBridgeCallback(function, JS_RESPONSE_CODE_SUCCESS, MangoC.APPCODE,
                        JS_RESPONSE_DESC_SUCCESS);
            }
        });

        //交互7  获取当前环境的变量
        webView.registerHandler("crh_common_get_current_environment", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // Appending an empty string turns BuildConfig.ENVIRONMENT into text whatever its
                // type, because returnData is a String.
                jsBridgeCallback(function, JS_RESPONSE_CODE_SUCCESS, BuildConfig.ENVIRONMENT + "",
                        JS_RESPONSE_DESC_SUCCESS);
            }
        });

        //交互8  直接走原生请求EMAP的数据
        webView.registerHandler("crh_common_post_emap_request", new BridgeHandler() {

            @Override
            public void handler(String data, final CallBackFunction function) {
                /**
                 * 入参
                 {
                 "reqdata":"加密的入参数据",
                 "apicode":"接入EMAP平台的apicode",
                 "apitoken":"接入EMAP平台的apitoken"
                 }
                 出参
                 {
                 returnData:"结果集",
                 returnCode:"Y or N",
                 returnDesc:"描述"
                 }
                 */
                try {
                    JSONObject mJSONObject = new JSONObject(data);
                    // Each field defaults to empty when its key is absent, so a missing key gets
                    // the same N reply as an empty value.
                    String mReqdata = "";
                    String mApicode = "";
                    String mApitoken = "";
                    if (mJSONObject.has("reqdata")) {
                        mReqdata = mJSONObject.getString("reqdata");
                    }
                    if (mJSONObject.has("apicode")) {
                        mApicode = mJSONObject.getString("apicode");
                    }
                    if (mJSONObject.has("apitoken")) {
                        mApitoken = mJSONObject.getString("apitoken");
                    }
                    //  判断是否是空
                    if (TextUtils.isEmpty(mReqdata) || TextUtils.isEmpty(mApicode) ||
                            TextUtils.isEmpty(mApitoken)) {
                        // The data here is the four-letter text null, not a JSON null, and the
                        // return stops before any request is built.
                        jsBridgeCallback(function, JS_RESPONSE_CODE_ERROR, "null", "参数不全");
                        return;
                    }
                    // This builds an EMAP POST with the page's apicode and apitoken but the app's
                    // own APPCODE, a fixed version v1 and Base64 encoding turned off, and passes
                    // reqdata as given. The tag marks requests made from the bridge.
                    CRAPIAgent.getInstance(webView.getContext()).postEMAPString()
                            .setSysApicode(mApicode)
                            .setSysAppcode(MangoC.APPCODE)
                            .setSysApiversion("v1")
                            .setSysToken(mApitoken)
                            .addBizStrReqData(mReqdata)
                            .setSysBase64Encode(false)
                            .tag("request_jsBridge")
                            .build()
                            .execute(new CRCEMAPNETStringCallBack() {
                                @Override
                                public void onResponse(boolean isSuccess, EMAPResponseBean
                                        responseBean, String result) {
                                    // Both branches forward the server's returnData and
                                    // returnDesc; only the code differs.
                                    if (isSuccess) {
                                        jsBridgeCallback(function, JS_RESPONSE_CODE_SUCCESS,
                                                responseBean.returnData, responseBean.returnDesc);
                                    } else {
                                        jsBridgeCallback(function, JS_RESPONSE_CODE_ERROR,
                                                responseBean.returnData, responseBean.returnDesc);
                                    }
                                }

                                @Override
                                public void onFailure(Request request, Exception e) {
                                    // A transport failure replies N, with the exception message as
                                    // data and a network-error description.
                                    jsBridgeCallback(function, JS_RESPONSE_CODE_ERROR, e
                                            .getMessage(), "网络错误");
                                }
                            });
                } catch (JSONException e) {
                    // Malformed JSON is still answered, with N and the parser message, so the
                    // page's callback fires.
                    e.printStackTrace();
                    jsBridgeCallback(function, JS_RESPONSE_CODE_ERROR, e.getMessage(), "参数格式不正确，不是一个json");
                }
            }
        });

    }

    /**
     * js交互callback
     *
     * @param callBackFunction 回掉函数
     * @param code             状态
     * @param data             数据
     * @param desc             描述
     */
    protected void jsBridgeCallback(CallBackFunction callBackFunction, String code, String data,
                                    String desc) {
        // Every reply has the same shape: a WebViewResult holding code, description and data,
        // serialized by mGson. For example, code Y, data 1001 and desc success give one JSON
        // object with those three values.
        WebViewResult webViewResult = new WebViewResult();
        webViewResult.setReturnCode(code);
        webViewResult.setReturnDesc(desc);
        webViewResult.setReturnData(data);
        callBackFunction.onCallBack(mGson.toJson(webViewResult));
    }

    /**
     * 保存联系人并进行回调
     */
    private void saveContactAndCallback(Context context, Boolean aBoolean, SavePhoneBook
            savePhoneBook, CallBackFunction callBackFunction) {
        // Success is judged from the message text. Only a non-empty message from
        // MangoU.saveContacts containing 成功 gives Y; any other message, or a missing permission,
        // gives N, and the message becomes the description either way.
        WebViewResult webViewResult = new WebViewResult();
        String msg;
        if (aBoolean) {
            msg = (MangoU.saveContacts(context, savePhoneBook));
            if (TextUtils.isEmpty(msg) || !msg.contains("成功")) {
                webViewResult.setReturnCode("N");
            } else {
                webViewResult.setReturnCode("Y");
            }
        } else {
            msg = ("没有通讯录权限");
            webViewResult.setReturnCode("N");
        }
        webViewResult.setReturnDesc(msg);
        webViewResult.setReturnData(" ");
        //去掉反斜杠n反斜杠t反斜杆r
        callBackFunction.onCallBack(JsonUtils.writeValueAsString(webViewResult).replaceAll("[\\n\\t\\r]",
                ""));
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // tel:, sms: and mailto: links return true after starting a system activity, so the
        // WebView does not load them; every other URL is left to the bridge superclass.
        boolean flag = false;
        if (url.startsWith("tel:")) {
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            view.getContext().startActivity(intent);
            flag = true;
        } else if (url.startsWith("sms:")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setType("vnd.android-dir/mms-sms");
            // substring(4) drops the sms: prefix, so sms:12345 gives the address 12345; the
            // message body starts empty.
            intent.putExtra("address", url.substring(4));
            intent.putExtra("sms_body", "");
            view.getContext().startActivity(intent);
            flag = true;

        } else if (url.startsWith("mailto:")) {
            // MailTo pulls the recipient, subject, body and cc out of the link for newEmailIntent.
            MailTo mailTo = MailTo.parse(url);
            Intent i = newEmailIntent(view.getContext(), mailTo.getTo(), mailTo.getSubject(),
                    mailTo.getBody(), mailTo.getCc());
            view.getContext().startActivity(i);
            flag = true;

        } else {
            flag = super.shouldOverrideUrlLoading(view, url);
        }

        return flag;
    }


    /**
     * 跳转到系统的邮件
     */
    private Intent newEmailIntent(Context context, String address, String subject, String body,
                                  String cc) {
        // Type message/rfc822 marks the content as an email message so email apps can take it. cc
        // is added only when the link had one, while subject and body are put even when null.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});  //收件人
        intent.putExtra(Intent.EXTRA_TEXT, body);                   // 邮件正文
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);               //邮件主题
        if (cc != null) {
            intent.putExtra(Intent.EXTRA_CC, new String[]{cc});              //抄送
        }
        intent.setType("message/rfc822");
        return intent;
    }

    /**
     * No host or error type is exempt, so any page with a certificate error stays unloaded.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        /**
         *  https证书校验失败时取消加载
         */
        handler.cancel();
    }

    /**
     * 页面开始加载时记录URL，加载中时先弹出上一条记录
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // If a new load starts before the previous one finished, the unfinished URL is popped
        // first, so it is replaced rather than kept. With an empty stack nothing is popped.
        if (mIsloading && mUrls.size() > 0) {
            mUrls.pop();
        }
        recordUrl(url);
        // mPageUrl changes as soon as loading starts, so the host checks in the token and
        // employee-info handlers see the newest URL.
        mPageUrl = url;
        mIsloading = true;
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Clearing the flag marks the top URL as finished, so the next onPageStarted keeps it on
        // the stack.
        mIsloading = false;
        mPageUrl = url;
        super.onPageFinished(view, url);
    }

    /**
     * 记录访问的URL（与上一条相同则不记录）
     */
    private void recordUrl(String url) {
        // The comparison ignores case, so a URL that differs from the top entry only in letter
        // case is not pushed; null or empty URLs are never recorded.
        if (!TextUtils.isEmpty(url) && !url.equalsIgnoreCase(getLastPageUrl())) {
            mUrls.push(url);
        }
    }

    /**
     * 拿到上一个记录的URL
     */
    private synchronized String getLastPageUrl() {
        // An empty stack yields null, and equalsIgnoreCase(null) is false, so the first non-empty
        // URL is always pushed.
        return mUrls.size() > 0 ? mUrls.peek() : null;
    }

    /**
     * It needs at least two entries: it discards the current page and also removes and returns the
     * one before it. For example, [A, B, C] returns B and leaves [A]; loading B then pushes it
     * back through onPageStarted. With fewer than two entries it returns null and leaves the stack
     * unchanged.
     */
    public String popLastPageUrl() {
        String lastUrl = null;
        //弹出当前页面的url，并返回上一个页面的url
        if (mUrls.size() >= 2) {
            mUrls.pop();
            lastUrl = mUrls.pop();
        }
        return lastUrl;
    }

    /**
     * 保存至通讯录的bean类
     */
    public static class SavePhoneBook {
        /**
         * Shaped to the JSON the page sends to crh_common_save_to_phonebook: name, mail and a
         * nested tel object holding val and label.
         */
        public String name;
        public String mail;
        public TelEntity tel;

        public static class TelEntity {
            public String val;
            public String label;
        }
    }
}
