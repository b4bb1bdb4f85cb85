/*
 * Static entry points that send EMAP requests through the CRAPIAgent POST builder. They fill api
 * code, app code, api version and token from an EMAPParamsU and use 60-second connect, write and
 * read timeouts. postJsonData and postSyncJsonData each have an HttpViewRequest variant, which
 * takes its Base64 flag and body form from the request, and a variant taking EMAPParamsU and a
 * JSONObject. The asynchronous HttpViewRequest variant also drives an HttpCallBack. The
 * synchronous ones return the Response, or null when building or sending throws.
 */
package cn.com.britevel.oa.http;

import android.content.Context;

import cn.com.britevel.emap.sdk.sslsocketpost.builder.emap.CRPostStringRequestBuilder;
import cn.com.britevel.emap.sdk.sslsocketpost.callback.StringCallBack;
import cn.com.britevel.emap.sdk.utils.CRAPIAgent;
import cn.com.britevel.emap.sdk.utils.CROkHttpClientManager;
import cn.com.britevel.oa.http.bean.EMAPParamsU;
import cn.com.britevel.oa.utils.Utils;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONObject;

public class HttpManager {

    /**
     * Private so that only the static methods are used.
     */
    private HttpManager() {
    }

    /**
     * The order matters: the request is attached and onStart shows loading before the network
     * check, so the early onFaile has a request to report and a dialog to dismiss. A null callback
     * skips all of this, including the network check, yet the request is still built and executed.
     */
    public static void postJsonData(Context context, HttpViewRequest httpViewRequest, HttpCallBack stringCallBack) {

        if (stringCallBack != null) {
            stringCallBack.setHttpViewRequest(httpViewRequest);
            stringCallBack.onStart(context);

            if (!Utils.NetUtils.isNetWorkAvailable()) {
                stringCallBack.onFaile(HttpState.RESULT_NO_NETWORK_CONNECT, "请查看网络是否已连接");
                return;
            }
        }

        try {

            // A null emapParamsU or parameMap throws inside this try and ends in the catch below.
            CRPostStringRequestBuilder builder = CRAPIAgent.getInstance(context).postEMAPString()
                    .setSysApicode(httpViewRequest.emapParamsU.getApiCode())
                    .setSysAppcode(httpViewRequest.emapParamsU.getAppCode())
                    .setSysApiversion(httpViewRequest.emapParamsU.getApiVersion())
                    .setSysToken(httpViewRequest.emapParamsU.getToken())
                    .setSysBase64Encode(httpViewRequest.isBase64);

            // isParameStr picks parameToString, e.g. a=1&b=2, over parameToJSONObject, e.g.
            // {"a":1,"b":2}.
            if (httpViewRequest.isParameStr) {
                builder.addBizStrReqData(httpViewRequest.parameToString());
            } else {
                builder.addBizReqJSONData(httpViewRequest.parameToJSONObject());
            }

            // 60000 ms gives 60 seconds each for connect, write and read.
            builder.tag("request").build()
                    .connTimeOut(60000)
                    .writeTimeOut(60000)
                    .readTimeOut(60000)
                    .execute(stringCallBack);

        } catch (Exception e) {
            // Exceptions while building or sending are printed, and the callback is told through
            // onFaile so that the loading state begun by onStart ends.
            e.printStackTrace();
            if (stringCallBack != null) {
                stringCallBack.onFaile(HttpState.RESULT_NO_NETWORK_CONNECT, "请求发送失败");
            }
        }
    }

    /**
     * Unlike the HttpViewRequest variant, this neither calls onStart nor checks connectivity, and
     * it sets no Base64 flag. A build or send exception is only printed, and the callback is not
     * told of it here.
     */
    public static void postJsonData(Context context, EMAPParamsU emapParams, JSONObject paramsJson, StringCallBack stringCallBack) {
        try {
            CRAPIAgent.getInstance(context).postEMAPString()
                    .setSysApicode(emapParams.getApiCode())
                    .setSysAppcode(emapParams.getAppCode())
                    .setSysApiversion(emapParams.getApiVersion())
                    .setSysToken(emapParams.getToken())
                    .addBizReqJSONData(paramsJson)
                    .tag("request").build()
                    .connTimeOut(60000)
                    .writeTimeOut(60000)
                    .readTimeOut(60000)
                    .execute(stringCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getJsonData(Context context, EMAPParamsU emapParams, JSONObject paramsJson, StringCallBack stringCallBack) {
        try {


            Request request = new Request.Builder().url("").get().build();

            CROkHttpClientManager.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {

                }

                @Override
                public void onResponse(Response response) throws IOException {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Waits for the Response on the calling thread, so it must not run on the Android main thread.
     */
    public static Response postSyncJsonData(Context context, EMAPParamsU emapParams, JSONObject paramsJson) {
        try {
            return CRAPIAgent.getInstance(context).postEMAPString()
                    .setSysApicode(emapParams.getApiCode())
                    .setSysAppcode(emapParams.getAppCode())
                    .setSysApiversion(emapParams.getApiVersion())
                    .setSysToken(emapParams.getToken())
                    .addBizReqJSONData(paramsJson)
                    .tag("request").build()
                    .connTimeOut(60000)
                    .writeTimeOut(60000)
                    .readTimeOut(60000)
                    .executeSync(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, so callers must null-check the result.
        return null;
    }

    /**
     * Synchronous form of the HttpViewRequest postJsonData, with the same body choice and Base64
     * flag but no callback, dialog or connectivity check.
     */
    public static Response postSyncJsonData(Context context, HttpViewRequest httpViewRequest) {
        try {
            CRPostStringRequestBuilder builder = CRAPIAgent.getInstance(context).postEMAPString()
                    .setSysApicode(httpViewRequest.emapParamsU.getApiCode())
                    .setSysAppcode(httpViewRequest.emapParamsU.getAppCode())
                    .setSysApiversion(httpViewRequest.emapParamsU.getApiVersion())
                    .setSysToken(httpViewRequest.emapParamsU.getToken())
                    .setSysBase64Encode(httpViewRequest.isBase64);

            if (httpViewRequest.isParameStr) {
                builder.addBizStrReqData(httpViewRequest.parameToString());
            } else {
                builder.addBizReqJSONData(httpViewRequest.parameToJSONObject());
            }

            return builder.tag("request").build()
                    .connTimeOut(60000)
                    .writeTimeOut(60000)
                    .readTimeOut(60000)
                    .executeSync(null);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
