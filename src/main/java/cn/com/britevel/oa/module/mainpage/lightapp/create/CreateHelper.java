/*
 * Sends the getywlx request for business type 4001 and turns the reply into three values for the
 * caller. The reply's returnData is Base64-decoded, parsed into CreateListBean2, and the first
 * ywlx entry's unid plus dbname and servername are stored and passed to the listener. Any error
 * goes to a shared alert whose OK button finishes the calling activity. initDialogs must run
 * before showDialog, because showDialog uses mAlertDialog without a null check.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.create;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Base64;

import cn.com.britevel.emap.sdk.utils.CRAPIAgent;
import cn.com.britevel.oa.http.CRCEMAPNETStringCallBack;
import cn.com.britevel.oa.http.EMAPResponseBean;
import cn.com.britevel.oa.http.bean.EMAPParamsU;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.L;
import cn.com.britevel.oa.utils.U;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import org.json.JSONObject;

/**
 * Fetches the business type (event getywlx) and hands typeunid, dbName and serverName to a
 * listener. All state is static; a call from another activity drops the dialogs built for the
 * previous one.
 */
public class CreateHelper {

    /**
     * Reused for every error message until dismissDialogs sets it to null.
     */
    private static AlertDialog mAlertDialog;//提示对话框
    private static ProgressDialog progressDialog;//请求载入窗
    /**
     * The activity whose context built the dialogs and which the alert's OK button finishes.
     */
    private static Activity mActivity;

    /**
     * These three hold the values from the last successful reply and stay set after the call.
     */
    private static String mTypeunid;//typeunid-类型编号
    private static String mServerName;
    private static String mDbName;

    /**
     * listener may be null; the values are then only kept in the static fields.
     */
    public static void getCreateTypeDetailInfos(Activity activity, final OnDetailInfoBackListener listener) {
        // Dialogs built for an earlier activity are dismissed and set to null here, so initDialogs
        // rebuilds them with the new activity's context.
        if (mActivity != activity) {
            dismissDialogs();
        }
        mActivity = activity;
        // The offline branch still calls initDialogs so showDialog has an alert to fill; no
        // request is sent.
        if (!U.isNetworkAvailable(activity)) {
            initDialogs(activity);
            showDialog("网络不佳，请检查网络设置！");
        } else {
            initDialogs(activity);
            // Payload: {"data":{"userid":<current
            // user>,"businesstype":"4001"},"appcode":"MOA","event":"getywlx"}; a failure while
            // building it is only logged, and the request still goes out.
            JSONObject mJSONObject = new JSONObject();
            JSONObject data = new JSONObject();
            try {
                data.put("userid", C.USER_NAME);
                data.put("businesstype", "4001");
                mJSONObject.put("data", data);
                mJSONObject.put("appcode", "MOA");
                mJSONObject.put("event", "getywlx");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Token, API version, app code and API code come from U and travel as system
            // parameters, separate from the business JSON.
            EMAPParamsU mReqParams = U.getEMAPOnlineOperationReqParams();
            CRAPIAgent.getInstance(activity.getApplicationContext()).postEMAPString().
                    addBizReqJSONData(mJSONObject).setSysToken(mReqParams.getToken()).
                    setSysApiversion(mReqParams.getApiVersion()).setSysAppcode(mReqParams.getAppCode()).
                    setSysApicode(mReqParams.getApiCode()).
                            execute(new CRCEMAPNETStringCallBack() {
                        @Override
                        public void onBefore(Request request) {
                            // The progress dialog cannot be cancelled, so it stays up until a
                            // success or error branch hides it.
                            progressDialog.show();
                        }

                        @Override
                        public void onResponse(boolean isSuccess, EMAPResponseBean responseBean, String result) {
                            L.d("cursor", "请求业务类型结果：" + result);
                            Gson mGson = new Gson();
                            // Decoding and parsing happen only when the call succeeded and
                            // returnData is non-empty.
                            if (isSuccess && !TextUtils.isEmpty(responseBean.returnData)) {
                                try {
                                    // returnData arrives as Base64 of UTF-8 JSON and is replaced
                                    // by the decoded text; if decoding throws, the original string
                                    // stays and goes on to Gson.
                                    responseBean.returnData = new String(Base64.decode(responseBean.returnData.getBytes("utf-8"), Base64.NO_WRAP), "utf-8");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                CreateListBean2 bean = mGson.fromJson(responseBean.returnData, CreateListBean2.class);
                                // Only the first ywlx entry is used; with two entries returned,
                                // the second unid is ignored.
                                if (bean.data != null && bean.data.ywlx != null && !bean.data.ywlx.isEmpty()) {
                                    mTypeunid = bean.data.ywlx.get(0).unid;
                                    mServerName = bean.data.servername;
                                    mDbName = bean.data.dbname;

                                    if (listener != null) {
                                        // The listener runs before dismissDialogs, so the progress
                                        // dialog is still showing during the callback.
                                        listener.onDetailInfoBack(mTypeunid, mDbName, mServerName);//通过回调模式实现获取参数unid,dbName和servername
                                    }
                                    // Sets both dialogs to null, so the next call builds fresh
                                    // ones.
                                    dismissDialogs();

                                } else {
                                    // A successful call whose data or ywlx list is missing or
                                    // empty shows returnDesc, or the fallback text when that is
                                    // empty.
                                    String errorStr = TextUtils.isEmpty(responseBean.returnDesc) ? "未知错误，请联系管理员！"
                                            : responseBean.returnDesc;
                                    showDialog(errorStr);
                                }

                            } else {
                                // Also covers a null responseBean by falling back to the generic
                                // message.
                                String errorStr = responseBean == null || TextUtils.isEmpty(responseBean.returnDesc) ? "未知错误，请联系管理员！"
                                        : responseBean.returnDesc;
                                showDialog(errorStr);
                            }
                        }

                        @Override
                        public void onFailure(Request request, Exception e) {
                            showDialog("访问失败！");
                        }
                    });
        }

    }


    /**
     * 隐藏对话框
     */
    private static void dismissDialogs() {
        // Both dialogs are set to null even when not showing, which forces initDialogs to recreate
        // them.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;

        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
        mAlertDialog = null;
    }

    /**
     * 显示错误提示对话框
     *
     * @param message 错误信息
     */
    private static void showDialog(String message) {
        // Hides the progress dialog but keeps it, so a later request can show it again.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        mAlertDialog.setTitle("出错了");
        mAlertDialog.setMessage(message);
        mAlertDialog.setCancelable(true);
        // setButton replaces any neutral button set by an earlier error, so only one OK listener
        // is active.
        mAlertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mAlertDialog.dismiss();
                // Closes whichever activity made the latest call, not necessarily the one that
                // built this dialog.
                mActivity.finish();
            }
        });
        mAlertDialog.show();
    }

    /**
     * 初始化对话框信息
     */
    private static void initDialogs(Context context) {
        // Both dialogs are created lazily and only when null, so repeated calls from the same
        // activity reuse them.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("正在请求业务数据，请稍候...");
        }
        if (mAlertDialog == null) {
            mAlertDialog = new AlertDialog.Builder(context).create();
            mAlertDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * 业务类型详情信息获取后的回调
     */
    public interface OnDetailInfoBackListener {
        /**
         * Arguments arrive in the order typeunid, dbName, serverName.
         */
        void onDetailInfoBack(String typeunid, String dbName, String serverName);
    }
}
