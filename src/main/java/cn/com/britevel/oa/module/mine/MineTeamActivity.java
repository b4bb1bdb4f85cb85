/*
 * Hosts the team pages as a packaged web app in a bridge WebView and answers the page's native
 * calls. onCreate loads the current employee into user before initView, because the team handler
 * falls back to user.eId. Four handlers build an EMAP body of oprid, method and param, post it
 * with the HR credentials and reply with a WebViewResult serialized to JSON: "Y" with returnData
 * when returnDesc equals "成功", otherwise "N". The other handlers return a fixed start module, open
 * PersonalInfoActivity or close the activity. Replies reach the page only through each handler's
 * CallBackFunction.
 */
package cn.com.britevel.oa.module.mine;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import cn.com.britevel.emap.sdk.utils.CRAPIAgent;
import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.ui.BaseActivity;
import cn.com.britevel.oa.http.EMAPTokenStringCallBack;
import cn.com.britevel.oa.http.bean.EMAPParamsU;
import cn.com.britevel.oa.jsbridgex5.BridgeHandler;
import cn.com.britevel.oa.jsbridgex5.BridgeWebView;
import cn.com.britevel.oa.jsbridgex5.CallBackFunction;
import cn.com.britevel.oa.jsbridgex5.DefaultHandler;
import cn.com.britevel.oa.module.mainpage.lightapp.CRBridgeWebViewClient;
import cn.com.britevel.oa.module.mine.bean.EmpInfoBean;
import cn.com.britevel.oa.module.mine.bean.WebViewResult;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.EmpUtils;
import cn.com.britevel.oa.utils.U;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的团队接口
 */
public class MineTeamActivity extends BaseActivity {

    /**
     * The logged-in employee, read before the WebView is set up; the team handler uses its eId
     * when the page sends an empty one.
     */
    private EmpInfoBean user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_team);
        user = EmpUtils.getEmpInfoBean(this);
        initView();
    }

    public void initView() {
        BridgeWebView webView = (BridgeWebView) findViewById(R.id.webViewTeam);
        webView.setWebChromeClient(new WebChromeClient());
        // The client is given the same webView instance it is attached to; the anonymous subclass
        // adds no overrides.
        webView.setWebViewClient(new CRBridgeWebViewClient(webView) {
        });
        // Loads the packaged page from the app's assets; that page calls the handlers registered
        // below through the bridge by name.
        webView.loadUrl("file:///android_asset/apps-framework/apps.html");

        WebSettings webSettings = webView.getSettings();
        // JavaScript must be enabled for the bridge page to run at all. LOAD_NO_CACHE makes each
        // load skip the cache, and DOM storage gives the page localStorage.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);

        // Handles page messages that name none of the handlers registered below.
        webView.setDefaultHandler(new DefaultHandler());

        if (Build.VERSION.SDK_INT >= 16) {
            webSettings.setAllowFileAccessFromFileURLs(true);
        }

        /**
         * 初始化时跳转的模块
         */
        webView.registerHandler("crh_commcon_init_go_2_model", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                // Always answers "organize" as the module to open at startup, whatever the page
                // sends in data.
                callBackFunction.onCallBack("organize");
            }

        });

        /**
         * 团队 通过id获取团队人 接口
         */
        webView.registerHandler("crh_hr_get_employee_team", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction callBackFunction) {
                // The team HR parameters supply the api code, app code, version and token for the
                // request header below.
                EMAPParamsU emapParamsU = U.getEMAPTeamHRRecodeInfo();
                // Gson parses data into a Map, so both "emplRcd" and "eId" keys must be present,
                // otherwise toString is called on null and throws.
                String emplRcd = new Gson().fromJson(data, Map.class).get("emplRcd").toString();
                String eId = new Gson().fromJson(data, Map.class).get("eId").toString();
                JSONObject json = new JSONObject();
                try {
                    json.put("oprid", C.USER_NAME);
                    json.put("method", "getEmployeeTeam");
                    JSONObject jo = new JSONObject();
                    // An empty eId means the user's own team. For example, data
                    // {"eId":"","emplRcd":""} sends param {"eId": user.eId} with no emplRcd.
                    if (eId.equals("")) {
                        eId = user.eId;
                    }
                    jo.put("eId", eId);
                    // emplRcd is converted to an integer and sent only when it is non-empty, so
                    // the server receives a number, never an empty string.
                    if (!emplRcd.equals("")) {
                        jo.put("emplRcd", Integer.valueOf(emplRcd));
                    }
                    json.put("param", jo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // One result object per call. Whichever callback runs fills it in, and it is
                // serialized back to the page as JSON.
                final WebViewResult webViewResult = new WebViewResult();
                // Posts the JSON body with the team credentials and the same 60000 value for the
                // connect, write and read timeouts; the page receives its answer later, from one
                // of the callbacks.
                CRAPIAgent.getInstance(getBaseContext())
                        .postEMAPString()
                        .setSysApicode(emapParamsU.getApiCode())
                        .setSysAppcode(emapParamsU.getAppCode())
                        .setSysApiversion(emapParamsU.getApiVersion())
                        .setSysToken(emapParamsU.getToken())
                        .addBizReqJSONData(json).tag("request")
                        .build()
                        .connTimeOut(60000)//连接超时
                        .writeTimeOut(60000)//写入超时
                        .readTimeOut(60000)//读取超时
                        .execute(new EMAPTokenStringCallBack() {
                            @Override
                            public void onResponse(Request request, String response) {
                                Gson gson = new Gson();
                                Map<String, String> res = gson.fromJson(response, Map.class);
                                // Success is decided only by comparing returnDesc with "成功", and
                                // the response must contain returnDesc. On success, returnData is
                                // passed through unchanged.
                                if (res.get("returnDesc").equals("成功")) {
                                    webViewResult.setReturnCode("Y");
                                    webViewResult.setReturnData(res.get("returnData"));
                                } else {
                                    // On this handler only, a non-success reply passes the
                                    // server's returnDesc on to the page.
                                    webViewResult.setReturnCode("N");
                                    webViewResult.setReturnDesc(res.get("returnDesc"));
                                }

                                callBackFunction.onCallBack(new Gson().toJson(webViewResult));
                            }

                            @Override
                            public void onFailure(Request request, Exception e) {
                                e.printStackTrace();
                                // On a network or callback failure, the exception message becomes
                                // returnDesc, so the page still receives an "N" reply.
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


        /**
         * 团队 获取团队下属接口
         */
        webView.registerHandler("crh_hr_get_employee_team_underlings", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction callBackFunction) {
                // Same team HR parameters as the team handler, but eId is sent as given with no
                // fallback to user.eId.
                EMAPParamsU emapParamsU = U.getEMAPTeamHRRecodeInfo();
                String emplRcd = new Gson().fromJson(data, Map.class).get("emplRcd").toString();
                String eId = new Gson().fromJson(data, Map.class).get("eId").toString();
                JSONObject json = new JSONObject();
                try {
                    json.put("oprid", C.USER_NAME);
                    json.put("method", "getTeamUnderlings");
                    JSONObject jo = new JSONObject();
                    jo.put("eId", eId);
                    // emplRcd is always parsed with Integer.valueOf here, so the page must send it
                    // as a numeric string.
                    jo.put("emplRcd", Integer.valueOf(emplRcd));

                    json.put("param", jo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final WebViewResult webViewResult = new WebViewResult();
                CRAPIAgent.getInstance(getBaseContext())
                        .postEMAPString()
                        .setSysApicode(emapParamsU.getApiCode())
                        .setSysAppcode(emapParamsU.getAppCode())
                        .setSysApiversion(emapParamsU.getApiVersion())
                        .setSysToken(emapParamsU.getToken())
                        .addBizReqJSONData(json).tag("request")
                        .build()
                        .connTimeOut(60000)//连接超时
                        .writeTimeOut(60000)//写入超时
                        .readTimeOut(60000)//读取超时
                        .execute(new EMAPTokenStringCallBack() {
                            @Override
                            public void onResponse(Request request, String response) {
                                Gson gson = new Gson();
                                Map<String, String> res = gson.fromJson(response, Map.class);
                                if (res.get("returnDesc").equals("成功")) {
                                    webViewResult.setReturnCode("Y");
                                    webViewResult.setReturnData(res.get("returnData"));
                                } else {
                                    webViewResult.setReturnCode("N");
                                    // A non-success reply reaches the page with an empty
                                    // returnDesc instead of the server's text.
                                    webViewResult.setReturnDesc("");
                                }
                                callBackFunction.onCallBack(new Gson().toJson(webViewResult));
                            }

                            @Override
                            public void onFailure(Request request, Exception e) {
                                e.printStackTrace();
                                webViewResult.setReturnCode("N");
                                // A failed request reports the exception message, so the page can
                                // tell a network error (text present) from a rejected one (empty
                                // text).
                                webViewResult.setReturnDesc(e.getMessage());
                                callBackFunction.onCallBack(new Gson().toJson(webViewResult));
                            }

                            @Override
                            public void onAfter() {
                            }
                        });

            }

        });


        /**
         * 团队 获取员工生活照
         */
        webView.registerHandler("crh_hr_get_personal_photo_eid", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction callBackFunction) {
                // Uses the employee HR parameters rather than the team ones used by the other
                // three requests.
                EMAPParamsU emapParamsU = U.getEMAPEmpHRRecodeInfo();
                // final because the response callback below reads the requested eid.
                final String eid = new Gson().fromJson(data, Map.class).get("eid").toString();
                JSONObject json = new JSONObject();
                try {
                    json.put("oprid", C.USER_NAME);
                    json.put("method", "getEmployeePhoto");
                    json.put("param", new JSONObject().put("eId", eid));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final WebViewResult webViewResult = new WebViewResult();
                CRAPIAgent.getInstance(getBaseContext())
                        .postEMAPString()
                        .setSysApicode(emapParamsU.getApiCode())
                        .setSysAppcode(emapParamsU.getAppCode())
                        .setSysApiversion(emapParamsU.getApiVersion())
                        .setSysToken(emapParamsU.getToken())
                        .addBizReqJSONData(json).tag("request")
                        .build()
                        .connTimeOut(60000)//连接超时
                        .writeTimeOut(60000)//写入超时
                        .readTimeOut(60000)//读取超时
                        .execute(new EMAPTokenStringCallBack() {
                            @Override
                            public void onResponse(Request request, String response) {
                                System.out.print(response);
                                Gson gson = new Gson();
                                Map<String, String> res = gson.fromJson(response, Map.class);
                                res.put("eid", eid);
                                // The requested eid goes back to the page as data, which ties each
                                // photo reply to the employee it was asked for.
                                webViewResult.setData(eid);
                                if (res.get("returnDesc").equals("成功")) {
                                    webViewResult.setReturnCode("Y");
                                    webViewResult.setReturnData(res.get("returnData"));
                                } else {
                                    webViewResult.setReturnCode("N");
                                    // As with the underlings request, a non-success reply carries
                                    // an empty returnDesc.
                                    webViewResult.setReturnDesc("");
                                }
                                callBackFunction.onCallBack(new Gson().toJson(webViewResult));
                            }

                            @Override
                            public void onFailure(Request request, Exception e) {
                                e.printStackTrace();
                                webViewResult.setReturnCode("N");
                                // Failures also go back as "N" with the exception message; in this
                                // branch data is not set, so the reply does not carry the eid.
                                webViewResult.setReturnDesc(e.getMessage());
                                callBackFunction.onCallBack(new Gson().toJson(webViewResult));
                            }

                            @Override
                            public void onAfter() {
                            }
                        });

            }

        });


        /**
         * 团队 获取员工上级部门
         */
        webView.registerHandler("crh_hr_get_parent_depts", new BridgeHandler() {

            @Override
            public void handler(String data, final CallBackFunction callBackFunction) {
                EMAPParamsU emapParamsU = U.getEMAPTeamHRRecodeInfo();
                // The page must send both deptid and setId; each is converted to a string before
                // it is sent.
                Map<String, Object> map = new Gson().fromJson(data, Map.class);
                JSONObject json = new JSONObject();
                try {
                    json.put("oprid", C.USER_NAME);
                    json.put("method", "getParentDepts");
                    JSONObject jo = new JSONObject();
                    jo.put("deptid", map.get("deptid").toString());
                    // level is fixed at 3 for every request; the page has no way to change it.
                    jo.put("level", 3);
                    jo.put("setId", map.get("setId").toString());
                    json.put("param", jo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final WebViewResult webViewResult = new WebViewResult();
                CRAPIAgent.getInstance(getBaseContext())
                        .postEMAPString()
                        .setSysApicode(emapParamsU.getApiCode())
                        .setSysAppcode(emapParamsU.getAppCode())
                        .setSysApiversion(emapParamsU.getApiVersion())
                        .setSysToken(emapParamsU.getToken())
                        .addBizReqJSONData(json).tag("request")
                        .build()
                        .connTimeOut(60000)//连接超时
                        .writeTimeOut(60000)//写入超时
                        .readTimeOut(60000)//读取超时
                        .execute(new EMAPTokenStringCallBack() {
                            @Override
                            public void onResponse(Request request, String response) {
                                Gson gson = new Gson();
                                Map<String, String> res = gson.fromJson(response, Map.class);
                                if (res.get("returnDesc").equals("成功")) {
                                    webViewResult.setReturnCode("Y");
                                    webViewResult.setReturnData(res.get("returnData"));
                                } else {
                                    webViewResult.setReturnCode("N");
                                    webViewResult.setReturnDesc("");
                                }
                                // The reply follows the same "Y"/returnData or
                                // "N"/empty-description shape as the other HR requests.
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


        /**
         * 查看个人信息
         */
        webView.registerHandler("crh_open_userinfo", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                // Opens the native profile screen, passing the page's "eid" and "name" as extras.
                // Both keys must be present, and no reply is sent back through callBackFunction.
                Intent intent = new Intent(MineTeamActivity.this, PersonalInfoActivity.class);
                Map<String, Object> map = new Gson().fromJson(data, Map.class);
                intent.putExtra("appsUserId", map.get("eid").toString());
                intent.putExtra("appsUserName", map.get("name").toString());
                startActivity(intent);
            }

        });


        /**
         * 类似 app 返回/关闭
         */
        webView.registerHandler("crh_common_go_back", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                // Closes this activity, and the WebView with it, whatever data holds; the page's
                // callback is never answered.
                finish();
            }

        });


    }
}
