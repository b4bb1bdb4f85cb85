/*
 * Hosts a bridged web view that loads a local HTML app from the APK assets and answers named calls
 * from the page's JavaScript with payslip, income, phone and SMS data. onCreate reads the employee
 * record, the token string and the current user info into fields, then initView sets up the view
 * and registers the handlers, each of which reads those fields when the page invokes it. Most
 * handlers follow one path: build a JSON body holding an operator name, a method name and a param
 * object keyed by the employee's eId, post it through CRAPIAgent using the codes of an
 * EMAPParamsU, then reply to the page with a WebViewResult serialized to JSON, marked "Y" or "N".
 * One handler also stores a changed user-info flag locally after the server accepts it, and one
 * closes the activity.
 */
package cn.com.britevel.oa.module.mine;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import cn.com.britevel.emap.sdk.utils.CRAPIAgent;
import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.ui.BaseActivity;
import cn.com.britevel.oa.http.EMAPTokenStringCallBack;
import cn.com.britevel.oa.http.bean.EMAPParamsU;
import cn.com.britevel.oa.jsbridgex5.BridgeHandler;
import cn.com.britevel.oa.jsbridgex5.BridgeWebView;
import cn.com.britevel.oa.jsbridgex5.CallBackFunction;
import cn.com.britevel.oa.jsbridgex5.DefaultHandler;
import cn.com.britevel.oa.module.login.UserInfoBean;
import cn.com.britevel.oa.module.mine.bean.EmpInfoBean;
import cn.com.britevel.oa.module.mine.bean.WebViewResult;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.EmpUtils;
import cn.com.britevel.oa.utils.MangoU;
import cn.com.britevel.oa.utils.U;
import cn.com.britevel.oa.utils.UserInfoUtils;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity behind the pay page; the bridge handlers registered in initView are anonymous classes
 * that read the three fields below, so those fields must be assigned before initView runs.
 */
public class MinePayActivity extends BaseActivity{
    private static final String TAG ="MinePayActivity";
    /**
     * Employee record loaded once in onCreate; its eId goes into the param object of every network
     * request below, and its phone is what the SMS request sends.
     */
    private EmpInfoBean user;
    /**
     * Token string from MangoU, placed under the userToken body key by the requests built on
     * U.getEMAPSalaryHRRecodeInfo(); the three requests built on U.getEMAPEmpHRRecodeInfo() do not
     * send it.
     */
    private String userToken;
    /**
     * Local user info kept so the msg-flag handler can set its authenticationTwice value and save
     * it back through UserInfoUtils once the server reports success.
     */
    private UserInfoBean currentUserinfo;
    /**
     * The layout is set first so findViewById in initView can find webViewPay, then the fields are
     * loaded, and only after that are the handlers registered.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_pay);

        // Loaded before initView so that every handler finds user, userToken and currentUserinfo
        // already assigned when the page first calls in.
        user = EmpUtils.getEmpInfoBean(this);
        userToken = MangoU.getUserTokenString(this);
        currentUserinfo = UserInfoUtils.getCurrentUserInfoBean();
        // Everything the page can ask of the native side is wired up inside this one call.
        initView();
    }
    /**
     * Configures the BridgeWebView and registers each named handler; the page calls a handler by
     * its name, passes a JSON string as data, and receives the reply through the CallBackFunction
     * given to that handler.
     */
    public void initView(){
        BridgeWebView webView = (BridgeWebView) findViewById(R.id.webViewPay);

        // An empty anonymous WebChromeClient subclass is installed, so every chrome callback keeps
        // the base class behaviour.
        webView.setWebChromeClient(new WebChromeClient()
        {
        });
        webView.loadUrl("file:///android_asset/apps-framework/apps.html");
        WebSettings webSettings = webView.getSettings();
        // The bridge relies on page script, so without JavaScript none of the registered handlers
        // could be reached.
        webSettings.setJavaScriptEnabled(true);//允许使用js
        /**
         * LOAD_CACHE_ONLY: 不使用网络，只读取本地缓存数据
         * LOAD_DEFAULT: （默认）根据cache-control决定是否从网络上取数据。
         * LOAD_NO_CACHE: 不使用缓存，只从网络获取数据.
         * LOAD_CACHE_ELSE_NETWORK，只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据。
         */
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
        // Gives the page access to DOM storage (localStorage and sessionStorage).
        webSettings.setDomStorageEnabled(true);
        // With a wide viewport the view honours the width the page declares in its viewport meta
        // tag.
        webSettings.setUseWideViewPort(true);//复制html尺寸宽度

        // Installs DefaultHandler as the bridge's default handler; what it does with a message is
        // defined in that class.
        webView.setDefaultHandler(new DefaultHandler());


        /**
         * API JELLY_BEAN = 16，之后版本才有该方法。
         * 设置是否允许通过file url加载的Javascript读取其他的本地文件,在API 16之前默认允许，在16以及以后,默认不允许
         * 同样的，如果在16之前的版本想不允许通过file url加载的Javascript读取本地文件，那么请调用setAllowFileAccessFromFileURLs()方法，并设置为false。
         */
        if (Build.VERSION.SDK_INT >= 16) {
            // Set to true because the page itself is a file: URL; with the default of false its
            // script could not read other local files.
            webSettings.setAllowFileAccessFromFileURLs(true);
        }


        // Start-up query from the page: it replies at once with the fixed string "emolument",
        // ignores data and makes no network request.
        webView.registerHandler("crh_commcon_init_go_2_model", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction callBackFunction) {
                callBackFunction.onCallBack("emolument");
            }
        });



        // Initial payslip load: posts method getPayslipInit with only eId in param, plus the
        // deviceId, appcode and userToken keys; the page gets its reply later, from the network
        // callback, not when this method returns.
        webView.registerHandler("crh_hr_get_payslip_init", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction callBackFunction) {
                Gson gson = new Gson();
                Map<String, String> par = gson.fromJson(data, Map.class);

                // Salary-side parameters; the same object supplies the body's appcode and the api
                // code, app code, api version and token set on the request builder, so body and
                // request always agree on the app code.
                EMAPParamsU obj = U.getEMAPSalaryHRRecodeInfo();
                JSONObject json = new JSONObject();
                // A JSONException thrown midway is only printed, and the request is still sent
                // with whatever keys were put before the throw.
                try {
                    json.put("oprid", C.USER_NAME);
                    json.put("method", "getPayslipInit");
                    // param is put as a nested JSONObject, so the server gets an object such as
                    // {"eId": ...} inside the body, not a string.
                    json.put("param", new JSONObject().put("eId", user.eId));
                    json.put("deviceId", C.IMEI);
                    json.put("appcode", obj.getAppCode());
                    json.put("userToken", userToken);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Declared final so the anonymous callback can fill it; a new one is made on each
                // call, so replies to two calls never share a result.
                final WebViewResult webViewResult = new WebViewResult();
                // Posts through CRAPIAgent bound to getBaseContext(); connect, write and read
                // timeouts are each 60 * 1000L = 60000 ms, one minute apiece.
                CRAPIAgent.getInstance(getBaseContext()).postEMAPString()
                        .setSysApicode(obj.getApiCode())
                        .setSysAppcode(obj.getAppCode())
                        .setSysApiversion(obj.getApiVersion())
                        .setSysToken(obj.getToken())
                        .addBizReqJSONData(json)
                        .tag("request")
                        .build()
                        .connTimeOut(60 * 1000L)//设置连接超时
                        .writeTimeOut(60 * 1000L)//设置写超时时间
                        .readTimeOut(60 * 1000L)//设置读超时时间
                        .execute(new EMAPTokenStringCallBack() {
                            // Success is decided only by returnDesc equal to the literal "成功"; no
                            // returnCode from the server is read, and returnData is passed to the
                            // page unchanged.
                            @Override
                            public void onResponse(Request request, String response) {
                                Gson gson = new Gson();

                                Map<String, String> res= gson.fromJson(response,Map.class);

                                // Example: a body with returnDesc "成功" and some returnData gives
                                // the page returnCode Y with that data; any other returnDesc text
                                // X gives returnCode N with X as the returnDesc.
                                if(res.get("returnDesc").equals("成功"))
                                {
                                    webViewResult.setReturnCode("Y");
                                    webViewResult.setReturnData(res.get("returnData"));
                                }
                                else
                                {
                                    webViewResult.setReturnCode("N");
                                    webViewResult.setReturnDesc(res.get("returnDesc"));
                                }
                                // Serialized with Gson, so the page receives a JSON string it can
                                // parse, not a Java object.
                                callBackFunction.onCallBack(new Gson().toJson(webViewResult));

                            }

                            // Transport errors get the same shape as a refusal from the server:
                            // returnCode N, with the exception's message as returnDesc.
                            @Override
                            public void onFailure(Request request, Exception e) {
                                e.printStackTrace();
                                webViewResult.setReturnCode("N");
                                webViewResult.setReturnDesc(e.getMessage());
                                callBackFunction.onCallBack(new Gson().toJson(webViewResult));

                            }

                            // Nothing is done after either callback; the page has already been
                            // answered in onResponse or onFailure.
                            @Override
                            public void onAfter() {
                            }
                        });



            }
        });

        // Payslip for one calculation period: month and year come from the page's data and are
        // sent to method getPayslipByCalPrd as integers.
        webView.registerHandler("crh_hr_get_payslip_by_cal_prd", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction callBackFunction) {
                Gson gson = new Gson();
                Map<String, String> par = gson.fromJson(data, Map.class);
                // Both are read from the raw map built by Gson from the page's data; a missing key
                // gives null here.
                String month = par.get("month");
                String year = par.get("year");

                // 缺少年份或月份时不发请求
                if(TextUtils.isEmpty(month)||TextUtils.isEmpty(year))
                {
                    // On this path the page gets a failure result and no request is sent.
                    WebViewResult emptyResult = new WebViewResult();
                    // Only returnCode is set, so this reply carries no returnDesc and no
                    // returnData.
                    emptyResult.setReturnCode("N");
                    callBackFunction.onCallBack(new Gson().toJson(emptyResult));
                    // Returning here keeps Integer.valueOf below from receiving an empty or null
                    // string.
                    return;
                }
                // Same salary-side parameter source as the init call, so appcode and the request
                // codes match those used there.
                EMAPParamsU obj = U.getEMAPSalaryHRRecodeInfo();
                JSONObject json = new JSONObject();
                try {
                    json.put("oprid", C.USER_NAME);
                    json.put("method", "getPayslipByCalPrd");
                    JSONObject param = new JSONObject();
                    param.put("eId", user.eId);
                    // Integer.valueOf turns text into a number, so for example a month of "3"
                    // reaches the server as 3, not as the string "3".
                    param.put("month",Integer.valueOf(month));
                    param.put("year", Integer.valueOf(year));
                    json.put("param",param);
                    json.put("deviceId", C.IMEI);
                    json.put("appcode", obj.getAppCode());
                    json.put("userToken", userToken);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Fresh per call and captured by the callbacks below, which fill it and send it to
                // the page.
                final WebViewResult webViewResult = new WebViewResult();
                // Same builder chain and one-minute timeouts as the other salary requests; only
                // the body differs.
                CRAPIAgent.getInstance(getBaseContext()).postEMAPString()
                        .setSysApicode(obj.getApiCode())
                        .setSysAppcode(obj.getAppCode())
                        .setSysApiversion(obj.getApiVersion())
                        .setSysToken(obj.getToken())
                        .addBizReqJSONData(json)
                        .tag("request")
                        .build()
                        .connTimeOut(60 * 1000L)//设置连接超时
                        .writeTimeOut(60 * 1000L)//设置写超时时间
                        .readTimeOut(60 * 1000L)//设置读超时时间
                        .execute(new EMAPTokenStringCallBack() {
                            // Same success rule: returnDesc must equal "成功" for returnCode Y.
                            @Override
                            public void onResponse(Request request, String response) {
                                Gson gson = new Gson();
                                Map<String, String> res= gson.fromJson(response,Map.class);

                                if(res.get("returnDesc").equals("成功"))
                                {
                                    webViewResult.setReturnCode("Y");
                                    webViewResult.setReturnData(res.get("returnData"));
                                }
                                else
                                {
                                    webViewResult.setReturnCode("N");
                                    webViewResult.setReturnDesc(res.get("returnDesc"));
                                }
                                callBackFunction.onCallBack(new Gson().toJson(webViewResult));

                            }

                            // A failed transport yields returnCode N with the exception message;
                            // the stack trace is also printed.
                            @Override
                            public void onFailure(Request request, Exception e) {
                                e.printStackTrace();
                                webViewResult.setReturnCode("N");
                                webViewResult.setReturnDesc(e.getMessage());
                                callBackFunction.onCallBack(new Gson().toJson(webViewResult));

                            }

                            @Override
                            public void onAfter() {
                            }
                        });




            }
        });

        // Payslip for one employment record: like the period lookup but adds emplRcd, and has no
        // empty check, so the page must send month, year and emplRcd as integer text.
        webView.registerHandler("crh_hr_get_payslip_by_rcd", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction callBackFunction) {
                Gson gson = new Gson();
                Map<String, String> par = gson.fromJson(data, Map.class);
                EMAPParamsU obj = U.getEMAPSalaryHRRecodeInfo();
                JSONObject json = new JSONObject();
                try {
                    json.put("oprid", C.USER_NAME);
                    json.put("method", "getPayslipByRcd");
                    JSONObject param = new JSONObject();
                    param.put("eId", user.eId);
                    // Integer.valueOf throws NumberFormatException on null or non-numeric text,
                    // and the catch below only covers JSONException.
                    param.put("month", Integer.valueOf(par.get("month")));
                    param.put("year", Integer.valueOf(par.get("year")));
                    // emplRcd is sent as an integer alongside month and year in the same param
                    // object.
                    param.put("emplRcd",Integer.valueOf(par.get("emplRcd")));
                    json.put("param",param);
                    json.put("deviceId", C.IMEI);
                    json.put("appcode", obj.getAppCode());
                    json.put("userToken", userToken);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Filled by whichever callback runs, then sent to the page as JSON.
                final WebViewResult webViewResult = new WebViewResult();
                CRAPIAgent.getInstance(getBaseContext()).postEMAPString()
                        .setSysApicode(obj.getApiCode())
                        .setSysAppcode(obj.getAppCode())
                        .setSysApiversion(obj.getApiVersion())
                        .setSysToken(obj.getToken())
                        .addBizReqJSONData(json)
                        .tag("request")
                        .build()
                        .connTimeOut(60 * 1000L)//设置连接超时
                        .writeTimeOut(60 * 1000L)//设置写超时时间
                        .readTimeOut(60 * 1000L)//设置读超时时间
                        .execute(new EMAPTokenStringCallBack() {
                            // Parses the body into a map and sets Y or N from returnDesc alone.
                            @Override
                            public void onResponse(Request request, String response) {
                                Gson gson = new Gson();
                                Map<String, String> res= gson.fromJson(response,Map.class);

                                if(res.get("returnDesc").equals("成功"))
                                {
                                    webViewResult.setReturnCode("Y");
                                    webViewResult.setReturnData(res.get("returnData"));
                                }
                                else
                                {
                                    webViewResult.setReturnCode("N");
                                    webViewResult.setReturnDesc(res.get("returnDesc"));
                                }
                                callBackFunction.onCallBack(new Gson().toJson(webViewResult));

                            }

                            // Same failure reply as the other handlers: returnCode N plus the
                            // exception message.
                            @Override
                            public void onFailure(Request request, Exception e) {
                                e.printStackTrace();
                                webViewResult.setReturnCode("N");
                                webViewResult.setReturnDesc(e.getMessage());
                                callBackFunction.onCallBack(new Gson().toJson(webViewResult));

                            }

                            @Override
                            public void onAfter() {
                            }
                        });




            }
        });
        // Phone check: uses the employee-side parameters from U.getEMAPEmpHRRecodeInfo() and sends
        // only oprid, method getPhoneInfo and eId; unlike the salary calls the body carries no
        // deviceId, appcode or userToken, and data is not read.
        webView.registerHandler("crh_hr_get_phone_examine", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction callBackFunction) {
                // Employee-side parameters, so the api and app codes set on the builder differ
                // from the salary handlers.
                EMAPParamsU obj = U.getEMAPEmpHRRecodeInfo();
                JSONObject json = new JSONObject();
                try {
                    json.put("oprid", C.USER_NAME);
                    json.put("method", "getPhoneInfo");
                    json.put("param", new JSONObject().put("eId", user.eId));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final WebViewResult webViewResult = new WebViewResult();
                CRAPIAgent.getInstance(getBaseContext()).postEMAPString()
                        .setSysApicode(obj.getApiCode())
                        .setSysAppcode(obj.getAppCode())
                        .setSysApiversion(obj.getApiVersion())
                        .setSysToken(obj.getToken())
                        .addBizReqJSONData(json)
                        .tag("request")
                        .build()
                        .connTimeOut(60 * 1000L)//设置连接超时
                        .writeTimeOut(60 * 1000L)//设置写超时时间
                        .readTimeOut(60 * 1000L)//设置读超时时间
                        .execute(new EMAPTokenStringCallBack() {
                            // Reply mapping matches the salary handlers: "成功" gives Y with
                            // returnData, anything else gives N with returnDesc.
                            @Override
                            public void onResponse(Request request, String response) {
                                Gson gson = new Gson();
                                Map<String, String> res= gson.fromJson(response,Map.class);
                                if(res.get("returnDesc").equals("成功"))
                                {
                                    webViewResult.setReturnCode("Y");
                                    webViewResult.setReturnData(res.get("returnData"));
                                }
                                else
                                {
                                    webViewResult.setReturnCode("N");
                                    webViewResult.setReturnDesc(res.get("returnDesc"));
                                }
                                callBackFunction.onCallBack(new Gson().toJson(webViewResult));

                            }

                            @Override
                            public void onFailure(Request request, Exception e) {
                                e.printStackTrace();
                                webViewResult.setReturnCode("N");
                                webViewResult.setReturnDesc(e.getMessage());
                                callBackFunction.onCallBack(new Gson().toJson(webViewResult));

                            }

                            @Override
                            public void onAfter() {
                            }
                        });




            }
        });

        // Current-phone lookup: same body shape and parameter source as the phone check, but with
        // method getUserPhone; data is ignored.
        webView.registerHandler("crh_get_current_user_phone", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction callBackFunction) {
                EMAPParamsU obj = U.getEMAPEmpHRRecodeInfo();
                JSONObject json = new JSONObject();
                try {
                    json.put("oprid", C.USER_NAME);
                    json.put("method", "getUserPhone");
                    json.put("param", new JSONObject().put("eId", user.eId));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // New result per call so concurrent lookups keep separate replies.
                final WebViewResult webViewResult = new WebViewResult();
                CRAPIAgent.getInstance(getBaseContext()).postEMAPString()
                        .setSysApicode(obj.getApiCode())
                        .setSysAppcode(obj.getAppCode())
                        .setSysApiversion(obj.getApiVersion())
                        .setSysToken(obj.getToken())
                        .addBizReqJSONData(json)
                        .tag("request")
                        .build()
                        .connTimeOut(60 * 1000L)//设置连接超时
                        .writeTimeOut(60 * 1000L)//设置写超时时间
                        .readTimeOut(60 * 1000L)//设置读超时时间
                        .execute(new EMAPTokenStringCallBack() {
                            // The page receives the server's returnData unchanged when returnDesc
                            // is "成功".
                            @Override
                            public void onResponse(Request request, String response) {
                                Gson gson = new Gson();
                                Map<String, String> res= gson.fromJson(response,Map.class);
                                if(res.get("returnDesc").equals("成功"))
                                {
                                    webViewResult.setReturnCode("Y");
                                    webViewResult.setReturnData(res.get("returnData"));
                                }
                                else
                                {
                                    webViewResult.setReturnCode("N");
                                    webViewResult.setReturnDesc(res.get("returnDesc"));
                                }
                                callBackFunction.onCallBack(new Gson().toJson(webViewResult));

                            }

                            @Override
                            public void onFailure(Request request, Exception e) {
                                e.printStackTrace();
                                webViewResult.setReturnCode("N");
                                webViewResult.setReturnDesc(e.getMessage());
                                callBackFunction.onCallBack(new Gson().toJson(webViewResult));

                            }

                            @Override
                            public void onAfter() {
                            }
                        });




            }
        });


        // Posts method sendSms with eId and the phone from the cached user record; nothing from
        // data is used, so the page cannot choose the number.
        webView.registerHandler("crh_hr_get_send_sms", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction callBackFunction) {
                EMAPParamsU obj = U.getEMAPSalaryHRRecodeInfo();
                JSONObject json = new JSONObject();
                try {
                    json.put("oprid", C.USER_NAME);
                    json.put("method", "sendSms");
                    JSONObject jb = new JSONObject();
                    jb.put("eId",user.eId);
                    // user.phone is the value read in onCreate; crh_hr_update_phone does not
                    // change user, so a number updated during this activity is not what this
                    // request sends.
                    jb.put("phone",user.phone);
                    json.put("param", jb);
                    json.put("deviceId", C.IMEI);
                    json.put("appcode", obj.getAppCode());
                    json.put("userToken", userToken);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final WebViewResult webViewResult = new WebViewResult();
                // Salary-side request with the standard one-minute timeouts.
                CRAPIAgent.getInstance(getBaseContext()).postEMAPString()
                        .setSysApicode(obj.getApiCode())
                        .setSysAppcode(obj.getAppCode())
                        .setSysApiversion(obj.getApiVersion())
                        .setSysToken(obj.getToken())
                        .addBizReqJSONData(json)
                        .tag("request")
                        .build()
                        .connTimeOut(60 * 1000L)//设置连接超时
                        .writeTimeOut(60 * 1000L)//设置写超时时间
                        .readTimeOut(60 * 1000L)//设置读超时时间
                        .execute(new EMAPTokenStringCallBack() {
                            // Y or N is chosen by returnDesc alone, as in every other handler.
                            @Override
                            public void onResponse(Request request, String response) {
                                Gson gson = new Gson();
                                Map<String, String> res= gson.fromJson(response,Map.class);
                                if(res.get("returnDesc").equals("成功"))
                                {
                                    webViewResult.setReturnCode("Y");
                                    webViewResult.setReturnData(res.get("returnData"));
                                }
                                else
                                {
                                    webViewResult.setReturnCode("N");
                                    webViewResult.setReturnDesc(res.get("returnDesc"));
                                }
                                callBackFunction.onCallBack(new Gson().toJson(webViewResult));

                            }

                            @Override
                            public void onFailure(Request request, Exception e) {
                                e.printStackTrace();
                                webViewResult.setReturnCode("N");
                                webViewResult.setReturnDesc(e.getMessage());
                                callBackFunction.onCallBack(new Gson().toJson(webViewResult));

                            }

                            @Override
                            public void onAfter() {
                            }
                        });




            }
        });

        // Forwards the code entered on the page to method validateSmsCode together with eId.
        webView.registerHandler("crh_hr_validate_sms_code", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction callBackFunction) {
                EMAPParamsU obj = U.getEMAPSalaryHRRecodeInfo();
                JSONObject json = new JSONObject();
                try {
                    json.put("oprid", C.USER_NAME);
                    json.put("method", "validateSmsCode");
                    JSONObject jb = new JSONObject();
                    jb.put("eId",user.eId);
                    Gson gson = new Gson();
                    // Parsed inside the try block; the code value goes into param as the string
                    // the page sent.
                    Map<String, String> par = gson.fromJson(data, Map.class);
                    jb.put("code", par.get("code"));

                    json.put("param", jb);
                    json.put("deviceId", C.IMEI);
                    json.put("appcode", obj.getAppCode());
                    json.put("userToken", userToken);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final WebViewResult webViewResult = new WebViewResult();
                CRAPIAgent.getInstance(getBaseContext()).postEMAPString()
                        .setSysApicode(obj.getApiCode())
                        .setSysAppcode(obj.getAppCode())
                        .setSysApiversion(obj.getApiVersion())
                        .setSysToken(obj.getToken())
                        .addBizReqJSONData(json)
                        .tag("request")
                        .build()
                        .connTimeOut(60 * 1000L)//设置连接超时
                        .writeTimeOut(60 * 1000L)//设置写超时时间
                        .readTimeOut(60 * 1000L)//设置读超时时间
                        .execute(new EMAPTokenStringCallBack() {
                            // The raw response is printed before parsing; the reply mapping is the
                            // same as elsewhere.
                            @Override
                            public void onResponse(Request request, String response) {
                                System.out.print(response);
                                Gson gson = new Gson();
                                Map<String, String> res= gson.fromJson(response,Map.class);
                                if(res.get("returnDesc").equals("成功"))
                                {
                                    webViewResult.setReturnCode("Y");
                                    webViewResult.setReturnData(res.get("returnData"));
                                }
                                else
                                {
                                    webViewResult.setReturnCode("N");
                                    webViewResult.setReturnDesc(res.get("returnDesc"));
                                }
                                callBackFunction.onCallBack(new Gson().toJson(webViewResult));

                            }

                            // Unlike the earlier handlers this failure path does not print the
                            // stack trace; the page still gets N and the exception message.
                            @Override
                            public void onFailure(Request request, Exception e) {
                                webViewResult.setReturnCode("N");
                                webViewResult.setReturnDesc(e.getMessage());
                                callBackFunction.onCallBack(new Gson().toJson(webViewResult));

                            }

                            @Override
                            public void onAfter() {
                            }
                        });




            }
        });
        // Sets the two-step authentication flag on the server with method updateMsgFlag, and
        // mirrors it into the local user info only when the server accepts it.
        webView.registerHandler("crh_hr_update_msg_flag", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction callBackFunction) {
                EMAPParamsU obj = U.getEMAPSalaryHRRecodeInfo();
                JSONObject json = new JSONObject();
                Gson gson = new Gson();
                Map par = gson.fromJson(data, Map.class);
                // par is a raw Map, so get("flag") returns an Object; toString().equals("Y") makes
                // "Y" true and any other text, such as "N" or "y", false. The page must send a
                // flag key, since toString() is called on the value before any request.
                final boolean isAuthenticationTwice = par.get("flag").toString().equals("Y");
                try {
                    json.put("oprid", C.USER_NAME);
                    json.put("method", "updateMsgFlag");
                    JSONObject jb = new JSONObject();
                    jb.put("eId",user.eId);

                    // Re-encoded from the boolean, so msgFlag is always exactly "Y" or "N"
                    // whatever spelling the page used.
                    jb.put("msgFlag", isAuthenticationTwice?"Y":"N");

                    json.put("param", jb);
                    json.put("deviceId", C.IMEI);
                    json.put("appcode", obj.getAppCode());
                    json.put("userToken", userToken);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Captured by the callbacks together with isAuthenticationTwice, which is final
                // for the same reason.
                final WebViewResult webViewResult = new WebViewResult();
                CRAPIAgent.getInstance(getBaseContext()).postEMAPString()
                        .setSysApicode(obj.getApiCode())
                        .setSysAppcode(obj.getAppCode())
                        .setSysApiversion(obj.getApiVersion())
                        .setSysToken(obj.getToken())
                        .addBizReqJSONData(json)
                        .tag("request")
                        .build()
                        .connTimeOut(60 * 1000L)//设置连接超时
                        .writeTimeOut(60 * 1000L)//设置写超时时间
                        .readTimeOut(60 * 1000L)//设置读超时时间
                        .execute(new EMAPTokenStringCallBack() {
                            @Override
                            public void onResponse(Request request, String response) {
                                System.out.print(response);
                                Gson gson = new Gson();
                                Map<String, String> res= gson.fromJson(response,Map.class);
                                if(res.get("returnDesc").equals("成功"))
                                {
                                    // Local state follows the server: only on "成功" is the flag
                                    // stored in currentUserinfo and saved through UserInfoUtils,
                                    // so a refused or failed call leaves the saved value as it
                                    // was.
                                    currentUserinfo.setAuthenticationTwice(isAuthenticationTwice);
                                    UserInfoUtils.saveUserInfo(currentUserinfo);
                                    webViewResult.setReturnCode("Y");
                                    webViewResult.setReturnData(res.get("returnData"));
                                }
                                else
                                {
                                    webViewResult.setReturnCode("N");
                                    webViewResult.setReturnDesc(res.get("returnDesc"));
                                }
                                callBackFunction.onCallBack(new Gson().toJson(webViewResult));

                            }

                            // On a transport failure the local user info is not touched; the page
                            // gets N and the exception message.
                            @Override
                            public void onFailure(Request request, Exception e) {
                                webViewResult.setReturnCode("N");
                                webViewResult.setReturnDesc(e.getMessage());
                                callBackFunction.onCallBack(new Gson().toJson(webViewResult));

                            }

                            @Override
                            public void onAfter() {
                            }
                        });




            }
        });
        // Sends the page's phone value with method updatePhone using the employee-side parameters;
        // the cached user record in this activity keeps its old phone.
        webView.registerHandler("crh_hr_update_phone", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction callBackFunction) {

                Gson gson = new Gson();
                Map<String, String> par = gson.fromJson(data, Map.class);

                EMAPParamsU obj = U.getEMAPEmpHRRecodeInfo();
                JSONObject json = new JSONObject();
                try {
                    json.put("oprid", C.USER_NAME);
                    json.put("method", "updatePhone");
                    JSONObject jb = new JSONObject();
                    jb.put("eId",user.eId);
                    // The phone is taken as given from the page's data and is put into param
                    // unchanged.
                    jb.put("phone",par.get("phone"));
                    json.put("param", jb);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final WebViewResult webViewResult = new WebViewResult();
                CRAPIAgent.getInstance(getBaseContext()).postEMAPString()
                        .setSysApicode(obj.getApiCode())
                        .setSysAppcode(obj.getAppCode())
                        .setSysApiversion(obj.getApiVersion())
                        .setSysToken(obj.getToken())
                        .addBizReqJSONData(json)
                        .tag("request")
                        .build()
                        .connTimeOut(60 * 1000L)//设置连接超时
                        .writeTimeOut(60 * 1000L)//设置写超时时间
                        .readTimeOut(60 * 1000L)//设置读超时时间
                        .execute(new EMAPTokenStringCallBack() {
                            // The response is printed, then mapped to Y or N by returnDesc as
                            // elsewhere.
                            @Override
                            public void onResponse(Request request, String response) {
                                System.out.print(response);
                                Gson gson = new Gson();
                                Map<String, String> res= gson.fromJson(response,Map.class);
                                if(res.get("returnDesc").equals("成功"))
                                {
                                    webViewResult.setReturnCode("Y");
                                    webViewResult.setReturnData(res.get("returnData"));
                                }
                                else
                                {
                                    webViewResult.setReturnCode("N");
                                    webViewResult.setReturnDesc(res.get("returnDesc"));
                                }
                                callBackFunction.onCallBack(new Gson().toJson(webViewResult));



                            }

                            // Failure reply matches the other handlers, without a printed stack
                            // trace.
                            @Override
                            public void onFailure(Request request, Exception e) {
                                webViewResult.setReturnCode("N");
                                webViewResult.setReturnDesc(e.getMessage());
                                callBackFunction.onCallBack(new Gson().toJson(webViewResult));

                            }

                            @Override
                            public void onAfter() {
                            }
                        });




            }
        });

        // Reads the server's two-step flag with method searchMsgFlag; the reply goes straight to
        // the page, and unlike crh_hr_update_msg_flag nothing local is saved.
        webView.registerHandler("crh_get_authentication_twice_flag", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction callBackFunction) {

                Gson gson = new Gson();
                Map<String, String> par = gson.fromJson(data, Map.class);

                EMAPParamsU obj = U.getEMAPSalaryHRRecodeInfo();
                JSONObject json = new JSONObject();
                try {
                    // These keys are put before method and param here, but a JSONObject keeps no
                    // key order, so the body carries the same keys as the other salary requests.
                    json.put("oprid", C.USER_NAME);
                    json.put("deviceId", C.IMEI);
                    json.put("appcode", obj.getAppCode());
                    json.put("userToken", userToken);
                    json.put("method", "searchMsgFlag");
                    JSONObject jb = new JSONObject();
                    jb.put("eId",user.eId);

                    json.put("param", jb);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Filled by the callback that runs and sent to the page as JSON.
                final WebViewResult webViewResult = new WebViewResult();
                CRAPIAgent.getInstance(getBaseContext()).postEMAPString()
                        .setSysApicode(obj.getApiCode())
                        .setSysAppcode(obj.getAppCode())
                        .setSysApiversion(obj.getApiVersion())
                        .setSysToken(obj.getToken())
                        .addBizReqJSONData(json)
                        .tag("request")
                        .build()
                        .connTimeOut(60 * 1000L)//设置连接超时
                        .writeTimeOut(60 * 1000L)//设置写超时时间
                        .readTimeOut(60 * 1000L)//设置读超时时间
                        .execute(new EMAPTokenStringCallBack() {
                            // returnData, if present, reaches the page as the server sent it.
                            @Override
                            public void onResponse(Request request, String response) {
                                Gson gson = new Gson();
                                Map<String, String> res= gson.fromJson(response,Map.class);
                                if(res.get("returnDesc").equals("成功"))
                                {
                                    webViewResult.setReturnCode("Y");
                                    webViewResult.setReturnData(res.get("returnData"));
                                }
                                else
                                {
                                    webViewResult.setReturnCode("N");
                                    webViewResult.setReturnDesc(res.get("returnDesc"));
                                }
                                callBackFunction.onCallBack(new Gson().toJson(webViewResult));

                            }

                            @Override
                            public void onFailure(Request request, Exception e) {
                                webViewResult.setReturnCode("N");
                                webViewResult.setReturnDesc(e.getMessage());
                                callBackFunction.onCallBack(new Gson().toJson(webViewResult));

                            }

                            @Override
                            public void onAfter() {
                            }
                        });




            }
        });
        // Initial annual payslip load: method getAnnualPayslipInit with eId only, plus deviceId,
        // appcode and userToken.
        webView.registerHandler("crh_hr_get_annual_payslip_init", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction callBackFunction) {

                Gson gson = new Gson();
                Map<String, String> par = gson.fromJson(data, Map.class);

                // Salary-side codes, as for the monthly payslip calls.
                EMAPParamsU obj = U.getEMAPSalaryHRRecodeInfo();
                JSONObject json = new JSONObject();
                try {
                    json.put("oprid", C.USER_NAME);
                    json.put("deviceId", C.IMEI);
                    json.put("appcode", obj.getAppCode());
                    json.put("userToken", userToken);
                    json.put("method", "getAnnualPayslipInit");
                    JSONObject jb = new JSONObject();
                    jb.put("eId",user.eId);

                    json.put("param", jb);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final WebViewResult webViewResult = new WebViewResult();
                CRAPIAgent.getInstance(getBaseContext()).postEMAPString()
                        .setSysApicode(obj.getApiCode())
                        .setSysAppcode(obj.getAppCode())
                        .setSysApiversion(obj.getApiVersion())
                        .setSysToken(obj.getToken())
                        .addBizReqJSONData(json)
                        .tag("request")
                        .build()
                        .connTimeOut(60 * 1000L)//设置连接超时
                        .writeTimeOut(60 * 1000L)//设置写超时时间
                        .readTimeOut(60 * 1000L)//设置读超时时间
                        .execute(new EMAPTokenStringCallBack() {
                            // Printed, then mapped to Y or N by returnDesc.
                            @Override
                            public void onResponse(Request request, String response) {
                                System.out.print(response);
                                Gson gson = new Gson();
                                Map<String, String> res= gson.fromJson(response,Map.class);

                                if(res.get("returnDesc").equals("成功"))
                                {
                                    webViewResult.setReturnCode("Y");
                                    webViewResult.setReturnData(res.get("returnData"));
                                }
                                else
                                {
                                    webViewResult.setReturnCode("N");
                                    webViewResult.setReturnDesc(res.get("returnDesc"));
                                }
                                callBackFunction.onCallBack(new Gson().toJson(webViewResult));

                            }

                            // Transport failure gives the page N and the exception message.
                            @Override
                            public void onFailure(Request request, Exception e) {
                                webViewResult.setReturnCode("N");
                                webViewResult.setReturnDesc(e.getMessage());
                                callBackFunction.onCallBack(new Gson().toJson(webViewResult));

                            }

                            @Override
                            public void onAfter() {
                            }
                        });




            }
        });

        // Annual payslip for one year: the page's year text is sent as an integer to method
        // getAnnualPayslipByYear.
        webView.registerHandler("crh_hr_get_annual_payslip_by_year", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction callBackFunction) {

                Gson gson = new Gson();
                Map<String, String> par = gson.fromJson(data, Map.class);

                EMAPParamsU obj = U.getEMAPSalaryHRRecodeInfo();
                JSONObject json = new JSONObject();
                try {
                    json.put("oprid", C.USER_NAME);
                    json.put("deviceId", C.IMEI);
                    json.put("appcode", obj.getAppCode());
                    json.put("userToken", userToken);
                    json.put("method", "getAnnualPayslipByYear");
                    JSONObject jb = new JSONObject();
                    jb.put("eId",user.eId);
                    // Integer.parseInt gives a primitive int where other handlers use
                    // Integer.valueOf; both throw NumberFormatException on null or non-numeric
                    // text, which the catch below does not handle.
                    jb.put("year",Integer.parseInt(par.get("year")));
                    json.put("param", jb);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Result object captured by the callbacks for this one call.
                final WebViewResult webViewResult = new WebViewResult();
                CRAPIAgent.getInstance(getBaseContext()).postEMAPString()
                        .setSysApicode(obj.getApiCode())
                        .setSysAppcode(obj.getAppCode())
                        .setSysApiversion(obj.getApiVersion())
                        .setSysToken(obj.getToken())
                        .addBizReqJSONData(json)
                        .tag("request")
                        .build()
                        .connTimeOut(60 * 1000L)//设置连接超时
                        .writeTimeOut(60 * 1000L)//设置写超时时间
                        .readTimeOut(60 * 1000L)//设置读超时时间
                        .execute(new EMAPTokenStringCallBack() {
                            // Same reply mapping as every other handler.
                            @Override
                            public void onResponse(Request request, String response) {
                                System.out.print(response);
                                Gson gson = new Gson();
                                Map<String, String> res= gson.fromJson(response,Map.class);
                                if(res.get("returnDesc").equals("成功"))
                                {
                                    webViewResult.setReturnCode("Y");
                                    webViewResult.setReturnData(res.get("returnData"));
                                }
                                else
                                {
                                    webViewResult.setReturnCode("N");
                                    webViewResult.setReturnDesc(res.get("returnDesc"));
                                }
                                callBackFunction.onCallBack(new Gson().toJson(webViewResult));

                            }

                            @Override
                            public void onFailure(Request request, Exception e) {
                                webViewResult.setReturnCode("N");
                                webViewResult.setReturnDesc(e.getMessage());
                                callBackFunction.onCallBack(new Gson().toJson(webViewResult));

                            }

                            @Override
                            public void onAfter() {
                            }
                        });




            }
        });
        // Annual payslip narrowed to one pay group: year is sent as an integer and paygroup as the
        // string the page sent.
        webView.registerHandler("crh_hr_get_annual_payslip_by_paygroup", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction callBackFunction) {

                Gson gson = new Gson();
                Map<String, String> par = gson.fromJson(data, Map.class);

                EMAPParamsU obj = U.getEMAPSalaryHRRecodeInfo();
                JSONObject json = new JSONObject();
                try {
                    json.put("oprid", C.USER_NAME);
                    json.put("deviceId", C.IMEI);
                    json.put("appcode", obj.getAppCode());
                    json.put("userToken", userToken);
                    json.put("method", "getAnnualPayslipByPaygroup");
                    JSONObject jb = new JSONObject();
                    jb.put("eId",user.eId);
                    jb.put("year",Integer.parseInt(par.get("year")));
                    // paygroup goes in as given; a missing key yields null from the map.
                    jb.put("paygroup" , par.get("paygroup"));
                    json.put("param", jb);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // One result per call, filled by the callback.
                final WebViewResult webViewResult = new WebViewResult();
                CRAPIAgent.getInstance(getBaseContext()).postEMAPString()
                        .setSysApicode(obj.getApiCode())
                        .setSysAppcode(obj.getAppCode())
                        .setSysApiversion(obj.getApiVersion())
                        .setSysToken(obj.getToken())
                        .addBizReqJSONData(json)
                        .tag("request")
                        .build()
                        .connTimeOut(60 * 1000L)//设置连接超时
                        .writeTimeOut(60 * 1000L)//设置写超时时间
                        .readTimeOut(60 * 1000L)//设置读超时时间
                        .execute(new EMAPTokenStringCallBack() {
                            // Printed, then Y or N by returnDesc.
                            @Override
                            public void onResponse(Request request, String response) {
                                System.out.print(response);
                                Gson gson = new Gson();
                                Map<String, String> res= gson.fromJson(response,Map.class);

                                if(res.get("returnDesc").equals("成功"))
                                {
                                    webViewResult.setReturnCode("Y");
                                    webViewResult.setReturnData(res.get("returnData"));
                                }
                                else
                                {
                                    webViewResult.setReturnCode("N");
                                    webViewResult.setReturnDesc(res.get("returnDesc"));
                                }
                                callBackFunction.onCallBack(new Gson().toJson(webViewResult));

                            }

                            @Override
                            public void onFailure(Request request, Exception e) {
                                webViewResult.setReturnCode("N");
                                webViewResult.setReturnDesc(e.getMessage());
                                callBackFunction.onCallBack(new Gson().toJson(webViewResult));

                            }

                            @Override
                            public void onAfter() {
                            }
                        });




            }
        });
        // Annual income curve: year is optional here, put only when present and non-empty, and
        // then as the page's string rather than an integer.
        webView.registerHandler("crh_hr_get_annual_income_curve_by_year", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction callBackFunction) {

                Gson gson = new Gson();
                Map<String, String> par = gson.fromJson(data, Map.class);

                EMAPParamsU obj = U.getEMAPSalaryHRRecodeInfo();
                JSONObject json = new JSONObject();
                try {
                    json.put("oprid", C.USER_NAME);
                    json.put("deviceId", C.IMEI);
                    json.put("appcode", obj.getAppCode());
                    json.put("userToken", userToken);
                    json.put("method", "getAnnualIncomeCurveByYear");
                    JSONObject jb = new JSONObject();
                    jb.put("eId",user.eId);

                    // Example: data {} or {"year":""} gives param with eId only, while
                    // {"year":"5"} gives eId plus year "5".
                    if (par.get("year")!=null&&!par.get("year").equals("")){
                        jb.put("year", par.get("year"));
                    }

                    json.put("param", jb);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Filled by whichever callback runs.
                final WebViewResult webViewResult = new WebViewResult();
                CRAPIAgent.getInstance(getBaseContext()).postEMAPString()
                        .setSysApicode(obj.getApiCode())
                        .setSysAppcode(obj.getAppCode())
                        .setSysApiversion(obj.getApiVersion())
                        .setSysToken(obj.getToken())
                        .addBizReqJSONData(json)
                        .tag("request")
                        .build()
                        .connTimeOut(60 * 1000L)//设置连接超时
                        .writeTimeOut(60 * 1000L)//设置写超时时间
                        .readTimeOut(60 * 1000L)//设置读超时时间
                        .execute(new EMAPTokenStringCallBack() {
                            // Same mapping: returnDesc "成功" means Y with returnData, anything else
                            // means N.
                            @Override
                            public void onResponse(Request request, String response) {
                                System.out.print(response);
                                Gson gson = new Gson();
                                Map<String, String> res= gson.fromJson(response,Map.class);
                                if(res.get("returnDesc").equals("成功"))
                                {
                                    webViewResult.setReturnCode("Y");
                                    webViewResult.setReturnData(res.get("returnData"));
                                }
                                else
                                {
                                    webViewResult.setReturnCode("N");
                                    webViewResult.setReturnDesc(res.get("returnDesc"));
                                }
                                callBackFunction.onCallBack(new Gson().toJson(webViewResult));

                            }

                            @Override
                            public void onFailure(Request request, Exception e) {
                                webViewResult.setReturnCode("N");
                                webViewResult.setReturnDesc(e.getMessage());
                                callBackFunction.onCallBack(new Gson().toJson(webViewResult));

                            }

                            @Override
                            public void onAfter() {
                            }
                        });




            }
        });
        // Income curve for one employment record: year is sent as the page's string while emplRcd
        // is converted to an integer, so emplRcd must be integer text.
        webView.registerHandler("crh_hr_get_annual_income_curve_by_empl_rcd", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction callBackFunction) {

                Gson gson = new Gson();
                Map<String, String> par = gson.fromJson(data, Map.class);

                EMAPParamsU obj = U.getEMAPSalaryHRRecodeInfo();
                JSONObject json = new JSONObject();
                try {
                    json.put("oprid", C.USER_NAME);
                    json.put("deviceId", C.IMEI);
                    json.put("appcode", obj.getAppCode());
                    json.put("userToken", userToken);
                    json.put("method", "getAnnualIncomeCurveByEmplRcd");
                    JSONObject jb = new JSONObject();
                    jb.put("eId",user.eId);
                    // A missing year gives null from the map, and Android's JSONObject.put with a
                    // null value removes the key, so param then has no year at all.
                    jb.put("year",par.get("year"));
                    // Integer.valueOf throws NumberFormatException on null or non-numeric emplRcd,
                    // outside what the JSONException catch covers.
                    jb.put("emplRcd",Integer.valueOf(par.get("emplRcd")));
                    json.put("param", jb);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Captured by the callbacks and sent to the page once filled.
                final WebViewResult webViewResult = new WebViewResult();
                CRAPIAgent.getInstance(getBaseContext()).postEMAPString()
                        .setSysApicode(obj.getApiCode())
                        .setSysAppcode(obj.getAppCode())
                        .setSysApiversion(obj.getApiVersion())
                        .setSysToken(obj.getToken())
                        .addBizReqJSONData(json)
                        .tag("request")
                        .build()
                        .connTimeOut(60 * 1000L)//设置连接超时
                        .writeTimeOut(60 * 1000L)//设置写超时时间
                        .readTimeOut(60 * 1000L)//设置读超时时间
                        .execute(new EMAPTokenStringCallBack() {
                            // Printed, then Y or N by returnDesc alone.
                            @Override
                            public void onResponse(Request request, String response) {
                                System.out.print(response);
                                Gson gson = new Gson();
                                Map<String, String> res= gson.fromJson(response,Map.class);
                                if(res.get("returnDesc").equals("成功"))
                                {
                                    webViewResult.setReturnCode("Y");
                                    webViewResult.setReturnData(res.get("returnData"));
                                }
                                else
                                {
                                    webViewResult.setReturnCode("N");
                                    webViewResult.setReturnDesc(res.get("returnDesc"));
                                }
                                callBackFunction.onCallBack(new Gson().toJson(webViewResult));

                            }

                            // Transport failure gives N with the exception message.
                            @Override
                            public void onFailure(Request request, Exception e) {
                                webViewResult.setReturnCode("N");
                                webViewResult.setReturnDesc(e.getMessage());
                                callBackFunction.onCallBack(new Gson().toJson(webViewResult));

                            }

                            @Override
                            public void onAfter() {
                            }
                        });




            }
        });
        // Lets the page close the native screen: it finishes the activity and sends no reply
        // through callBackFunction.
        webView.registerHandler("crh_common_go_back", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction callBackFunction) {
                // Ends this activity, which also removes the web view and the handlers registered
                // on it along with the page.
                finish();
            }
        });


    }

}
