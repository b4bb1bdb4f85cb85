/*
 * Turns a raw server reply into an HttpViewRespoint and hands it to an HttpViewRespointListener.
 * onResponse parses the JSON and sends "MS000A000" to onSucess with the Base64-decoded returnData,
 * other codes to onFaile with returnDesc, and parse problems to onError. Subclasses decide through
 * formatObject how returnData becomes an object. HttpManager calls setHttpViewRequest and then
 * onStart before sending. An HttpViewRespointListImpl listener gets its my* hooks and this class
 * neither shows nor dismisses the loading dialog for it; any other listener gets
 * onRespointMessage.
 */
package cn.com.britevel.oa.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import cn.com.britevel.emap.sdk.sslsocketpost.callback.StringCallBack;
import cn.com.britevel.oa.utils.Utils;
import cn.com.britevel.oa.view.LoadingDialog;

import com.squareup.okhttp.Request;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpCallBack extends StringCallBack {

    /**
     * Copied into every HttpViewRespoint built here; stays 0 if setRequestCode is never called.
     */
    private int requestCode;
    /**
     * Defaults to true and is read only for listeners that are not HttpViewRespointListImpl.
     */
    private boolean isShowLoddingDialog = true;
    /**
     * Set by HttpManager.postJsonData before onStart; if never set, null is handed to the
     * listener.
     */
    private HttpViewRequest httpViewRequest;

    protected HttpViewRespointListener httpListener;

    public HttpCallBack(HttpViewRespointListener httpListener) {
        this.httpListener = httpListener;
    }

    /**
     * 解析成对象
     */
    protected abstract Object formatObject(String json) throws Exception;

    @Override
    public final void onResponse(Request request, String responseString) {
        try {
            Utils.L.e("请求返回：", responseString);
            if (TextUtils.isEmpty(responseString)) {
                onError(new Exception("请求返回数据错误，数据为空"));
            } else {
                JSONObject jsonObject;
                try {
                    // The early return keeps the code below from running without a parsed object.
                    jsonObject = new JSONObject(responseString);
                } catch (Exception e) {
                    onError(new Exception("请求返回数据解析错误:" + e.getMessage()));
                    return;
                }
                // getString throws when returnCode or returnDesc is absent, and the outer catch
                // turns that into onError, so a reply lacking returnDesc is an error even with a
                // success code.
                String resultCode = jsonObject.getString("returnCode"); // 请求返回码
                String errorMsg = jsonObject.getString("returnDesc"); // 错误消息
                // Any other code, including an empty one, goes to onFaile with the server's
                // returnDesc as the message.
                if (!TextUtils.isEmpty(resultCode) && "MS000A000".equals(resultCode)) { // 成功
                    // Exceptions from decoding, from formatObject or from the listener inside
                    // onSucess all fall to the outer catch, so a listener that throws while
                    // handling success then also receives an error.
                    String returnData = base64Decode(jsonObject);
                    onSucess(resultCode, returnData);
                } else { // 失败
                    onFaile(resultCode, errorMsg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            onError(new Exception("请求返回数据操作错误：" + e.getMessage()));
        }
    }

    public String base64Decode(JSONObject jsonObject) throws JSONException, UnsupportedEncodingException {
        // Example: returnData "aGk=" decodes to "hi". getString throws if returnData is absent.
        String returnData = new String(Base64.decode(jsonObject.getString("returnData").getBytes("utf-8"), Base64.NO_WRAP), "utf-8"); // 返回内容为 base64，按 utf-8 解码
        return returnData;
    }

    @Override
    public final void onFailure(Request request, Exception e) {
        // Transport failures become RESULT_ERROR responses that carry the original exception.
        onError(e);
    }

    /**
     * 开始执行，统一处理loddingDialog的显示
     */
    public final void onStart(Context mContext) {
        // The dialog flag is not read for HttpViewRespointListImpl listeners, which get myOnStart
        // instead.
        if (httpListener instanceof HttpViewRespointListImpl) {
            ((HttpViewRespointListImpl) httpListener).myOnStart();
        } else if (isShowLoddingDialog) { // 是否显示loddingdialog
            LoadingDialog.getInstaner().showDialog(mContext);
        }
    }

    /**
     * 访问成功
     *
     * @param resultCode 返回码
     * @param returnData 返回内容
     */
    public void onSucess(String resultCode, String returnData) throws Exception {
        // formatObject runs before the listener is called, so a parse failure reaches the listener
        // as an error rather than as a success.
        HttpViewRespoint respoint = new HttpViewRespoint(HttpState.RESULT_SUCESS, requestCode, formatObject(returnData), null);
        respoint.resultCode = resultCode;
        if (httpListener instanceof HttpViewRespointListImpl) {
            ((HttpViewRespointListImpl) httpListener).myOnSuccess(httpViewRequest, respoint);
        } else {
            httpListener.onRespointMessage(httpViewRequest, respoint);
            // The same flag decides showing in onStart and dismissing here, so changing it between
            // the two leaves them unbalanced.
            if (isShowLoddingDialog) {
                LoadingDialog.getInstaner().dismiss();
            }
        }
    }

    /**
     * 访问失败
     *
     * @param resultCode 错误码
     * @param faileMsg   错误消息
     */
    public void onFaile(String resultCode, String faileMsg) {
        // The message is wrapped in an Exception so the error field carries the reason;
        // HttpManager also calls this directly with RESULT_NO_NETWORK_CONNECT as the code.
        HttpViewRespoint respoint = new HttpViewRespoint(HttpState.RESULT_FAILE, requestCode, null, new Exception(faileMsg));
        respoint.resultCode = resultCode;
        if (httpListener instanceof HttpViewRespointListImpl) {
            ((HttpViewRespointListImpl) httpListener).myOnFailure(httpViewRequest, respoint);
        } else {
            httpListener.onRespointMessage(httpViewRequest, respoint);
            if (isShowLoddingDialog) {
                LoadingDialog.getInstaner().dismiss();
            }
        }
    }

    /**
     * 内部异常错误
     */
    private void onError(Exception error) {
        // resultCode stays null here, unlike onSucess and onFaile, so internal errors show as
        // RESULT_ERROR with a null code.
        HttpViewRespoint respoint = new HttpViewRespoint(HttpState.RESULT_ERROR, requestCode, null, error);
        if (httpListener instanceof HttpViewRespointListImpl) {
            ((HttpViewRespointListImpl) httpListener).myOnFailure(httpViewRequest, respoint);
        } else {
            httpListener.onRespointMessage(httpViewRequest, respoint);
            if (isShowLoddingDialog) {
                LoadingDialog.getInstaner().dismiss();
            }
        }
    }

    /**
     * Call this before the reply arrives, since each HttpViewRespoint copies the value when it is
     * built.
     */
    public final void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    /**
     * Call this before onStart, because the flag governs both showing and dismissing the dialog.
     */
    public final void setShowLoddingDialog(boolean isShowLoddingDialog) {
        this.isShowLoddingDialog = isShowLoddingDialog;
    }

    public void setHttpViewRequest(HttpViewRequest httpViewRequest) {
        this.httpViewRequest = httpViewRequest;
    }
}
