/*
 * Hosts a local HTML page in a bridge web view and answers the page's named bridge calls with
 * native data about one employee. onCreate stores the signed-in employee id from EmpUtils and the
 * optional appsUserId and appsUserName extras, then initView sets up the web view and registers
 * the handlers. Three data handlers build the same JSON body, differing only in the method name,
 * post it through CRAPIAgent with 60-second timeouts, and reply with a Gson-serialized
 * WebViewResult: "Y" plus returnData, or "N" plus a description. The employee queried is
 * appsUserId when that extra was passed and the own id otherwise, and the subordinate handler
 * reports "Y" in exactly that case.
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
import cn.com.britevel.oa.module.mine.bean.WebViewResult;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.EmpUtils;
import cn.com.britevel.oa.utils.U;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.tencent.smtt.sdk.WebSettings;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述：通讯录个人信息
 */

public class PersonalInfoActivity extends BaseActivity {

    private static final String TAG = "PersonalInfoActivity";
    /**
     * Own employee id, used as the query id whenever appsUserId is null.
     */
    private String eId;//emp提供金工号
    /**
     * Null when the activity was started without this extra; that selects the own record and makes
     * crh_personal_is_subordinate answer "N".
     */
    private String appsUserId;//通讯录跳转过来，传递的金工号
    private String appsUserName;//通讯录传递的
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_perisonalinfo);
        // The fields are filled before initView because the handlers read them later, each time
        // the page calls them.
        Intent intent = getIntent();
        eId = EmpUtils.getEmpId(this);
        // getStringExtra returns null when the extra is absent, which is the case the handlers
        // test for.
        appsUserId = intent.getStringExtra("appsUserId");
        appsUserName = intent.getStringExtra("appsUserName");
        initView();
    }

    public void initView() {
        WebSettings setting;
        // The cast requires the layout's webViewUserinfo view to be a BridgeWebView, since
        // registerHandler and setDefaultHandler come from it.
        BridgeWebView webView = (BridgeWebView) findViewById(R.id.webViewUserinfo);
        webView.getSettings().setJavaScriptEnabled(true);
        // With LOAD_NO_CACHE the view does not serve resources from its cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new CRBridgeWebViewClient(webView)
        {
        });
        //加载app asset资源
        webView.loadUrl("file:///android_asset/apps-framework/apps.html");
        setting = webView.getSettings();
        setting.setDomStorageEnabled(true);
        setting.setUseWideViewPort(true);

        webView.setDefaultHandler(new DefaultHandler());
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            setting.setAllowFileAccessFromFileURLs(true);
        }
        //初始化方法
        webView.registerHandler("crh_commcon_init_go_2_model", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                // Ignores data and always answers with the fixed string "user".
                callBackFunction.onCallBack("user");
            }
        });


        // Resume lookup: sends method getResumeInfo and passes the server's result back to the
        // page.
        webView.registerHandler("crh_hr_get_personal_infomation", new BridgeHandler() {

            @Override
            public void handler(String data, final CallBackFunction callBackFunction) {
                // ep supplies the api code, app code, api version and token sent with the request.
                EMAPParamsU ep = U.getEMAPEmpHRRecodeInfo();//获取公共参数
                JSONObject jo = new JSONObject();
                try {
                    jo.put("oprid", C.USER_NAME);
                    jo.put("method", "getResumeInfo");
                    // Body shape is
                    // {"oprid":C.USER_NAME,"method":"getResumeInfo","param":{"eId":id}}; with
                    // appsUserId "1001" the id is "1001", and with no extra it is eId.
                    jo.put("param", new JSONObject().put("eId", appsUserId == null ? eId : appsUserId));

                } catch (JSONException e) {
                    // A JSONException is only printed; the request is still sent with whatever
                    // keys were added before it was thrown.
                    e.printStackTrace();
                }
                // One result object per call, final so the callbacks below can fill it.
                final WebViewResult wvr = new WebViewResult();
                // 1000 * 60 = 60000 ms is used for the connect, write and read timeouts alike.
                CRAPIAgent.getInstance(getBaseContext()).postEMAPString()
                        .setSysApicode(ep.getApiCode()).setSysAppcode(ep.getAppCode()).setSysApiversion(ep.getApiVersion()).setSysToken(ep.getToken())
                        .addBizReqJSONData(jo).tag("request").build().connTimeOut(1000 * 60).writeTimeOut(1000 * 60)
                        .readTimeOut(1000 * 60).execute(new EMAPTokenStringCallBack() {
                    @Override
                    public void onResponse(Request request, String response) {
                        Gson gson = new Gson();
                        // The raw Map parse keeps only what is read next: returnDesc and
                        // returnData.
                        Map<String, String> res = gson.fromJson(response, Map.class);
                        // Success is decided only by returnDesc matching the literal success text,
                        // not by any status code; returnData is passed on as parsed.
                        if (res.get("returnDesc").equals("成功")) {
                            wvr.setReturnCode("Y");
                            wvr.setReturnData(res.get("returnData"));
                        } else {
                            wvr.setReturnCode("N");
                            wvr.setReturnDesc(res.get("returnDesc"));
                        }
                        // The page always gets a reply, in the same JSON shape on both branches.
                        callBackFunction.onCallBack(new Gson().toJson(wvr));
                    }

                    @Override
                    public void onFailure(Request request, Exception e) {
                        // 超时时间是60s
                        e.printStackTrace();
                        // Network failure and timeout also map to "N", with the exception message
                        // as the description, so the page handles one format.
                        wvr.setReturnCode("N");
                        wvr.setReturnDesc(e.getMessage());
                        callBackFunction.onCallBack(new Gson().toJson(wvr));
                    }

                    @Override
                    public void onAfter() {
                    }
                });
            }
        });


        // Photo lookup: same request and reply flow as the resume handler, with method
        // getEmployeePhoto.
        webView.registerHandler("crh_hr_get_personal_photo", new BridgeHandler() {

            @Override
            public void handler(String data, final CallBackFunction callBackFunction) {
                EMAPParamsU ep = U.getEMAPEmpHRRecodeInfo();//获取公共参数
                JSONObject jo = new JSONObject();
                try {
                    jo.put("oprid", C.USER_NAME);
                    jo.put("method", "getEmployeePhoto");
                    jo.put("param", new JSONObject().put("eId", appsUserId == null ? eId : appsUserId));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final WebViewResult wvr = new WebViewResult();
                CRAPIAgent.getInstance(getBaseContext()).postEMAPString()
                        .setSysApicode(ep.getApiCode()).setSysAppcode(ep.getAppCode()).setSysApiversion(ep.getApiVersion()).setSysToken(ep.getToken())
                        .addBizReqJSONData(jo).tag("request").build().connTimeOut(1000 * 60).writeTimeOut(1000 * 60)
                        .readTimeOut(1000 * 60).execute(new EMAPTokenStringCallBack() {
                    @Override
                    public void onResponse(Request request, String response) {
                        // Writes the raw response to standard output before parsing it.
                        System.out.print(response);
                        Gson gson = new Gson();
                        Map<String, String> res = gson.fromJson(response, Map.class);
                        if (res.get("returnDesc").equals("成功")) {
                            wvr.setReturnCode("Y");
                            wvr.setReturnData(res.get("returnData"));
                        } else {
                            wvr.setReturnCode("N");
                            wvr.setReturnDesc(res.get("returnDesc"));
                        }
                        callBackFunction.onCallBack(new Gson().toJson(wvr));
                    }

                    @Override
                    public void onFailure(Request request, Exception e) {
                        // 超时时间是60s
                        e.printStackTrace();
                        wvr.setReturnCode("N");
                        wvr.setReturnDesc(e.getMessage());
                        callBackFunction.onCallBack(new Gson().toJson(wvr));
                    }

                    @Override
                    public void onAfter() {
                    }
                });
            }
        });

        // Phone lookup: same request and reply flow, with method getPhoneInfo.
        webView.registerHandler("crh_hr_get_phone_examine", new BridgeHandler() {

            @Override
            public void handler(String data, final CallBackFunction callBackFunction) {
                EMAPParamsU ep = U.getEMAPEmpHRRecodeInfo();//获取公共参数
                JSONObject jo = new JSONObject();
                try {
                    jo.put("oprid", C.USER_NAME);
                    jo.put("method", "getPhoneInfo");
                    jo.put("param", new JSONObject().put("eId", appsUserId == null ? eId : appsUserId));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final WebViewResult wvr = new WebViewResult();
                CRAPIAgent.getInstance(getBaseContext()).postEMAPString()
                        .setSysApicode(ep.getApiCode()).setSysAppcode(ep.getAppCode()).setSysApiversion(ep.getApiVersion()).setSysToken(ep.getToken())
                        .addBizReqJSONData(jo).tag("request").build().connTimeOut(1000 * 60).writeTimeOut(1000 * 60)
                        .readTimeOut(1000 * 60).execute(new EMAPTokenStringCallBack() {
                    @Override
                    public void onResponse(Request request, String response) {
                        System.out.print(response);
                        Gson gson = new Gson();
                        Map<String, String> res = gson.fromJson(response, Map.class);
                        if (res.get("returnDesc").equals("成功")) {
                            wvr.setReturnCode("Y");
                            wvr.setReturnData(res.get("returnData"));
                        } else {
                            wvr.setReturnCode("N");
                            wvr.setReturnDesc(res.get("returnDesc"));
                        }
                        callBackFunction.onCallBack(new Gson().toJson(wvr));
                    }

                    @Override
                    public void onFailure(Request request, Exception e) {
                        // 超时时间是60s
                        e.printStackTrace();
                        wvr.setReturnCode("N");
                        wvr.setReturnDesc(e.getMessage());
                        callBackFunction.onCallBack(new Gson().toJson(wvr));
                    }

                    @Override
                    public void onAfter() {
                    }
                });
            }
        });
        //返回
        webView.registerHandler("crh_common_go_back", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                // Closes the activity without calling callBackFunction, so the page gets no reply.
                finish();
            }
        });
//是否直辖下属      是：“Y”；否：“N”
        webView.registerHandler("crh_personal_is_subordinate", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                WebViewResult wvr = new WebViewResult();
                wvr.setReturnCode("Y");
                // returnCode is always "Y"; the data is "Y" only when appsUserId was passed in,
                // meaning another person's record is shown.
                wvr.setReturnData(appsUserId == null ? "N" : "Y");
                callBackFunction.onCallBack(new Gson().toJson(wvr));
            }
        });
    }
}
