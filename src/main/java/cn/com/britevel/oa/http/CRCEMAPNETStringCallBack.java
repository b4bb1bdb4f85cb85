/*
 * Parses each server reply with Gson into an EMAPResponseBean, rewrites its returnDesc through
 * U.aotuBase64Decode, and maps the returnCode to a success flag for the subclass's three-argument
 * onResponse. The code "ME000AM03" also posts an EventUserTokenFailBean on the default EventBus. A
 * reply that Gson turns into null goes to onFailure instead. Subclasses supply both onResponse and
 * onFailure.
 */
package cn.com.britevel.oa.http;

import android.text.TextUtils;

import cn.com.britevel.emap.sdk.sslsocketpost.callback.StringCallBack;
import cn.com.britevel.oa.utils.U;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

public abstract class CRCEMAPNETStringCallBack extends StringCallBack {

    /**
     * isSuccess is true only for the code "MS000A000", and the raw reply string is passed along
     * with the parsed bean.
     */
    public abstract void onResponse(boolean isSuccess, EMAPResponseBean mEMAPResponseBean, String responseString);

    @Override
    public void onResponse(Request request, String responseString) {
        Gson mGson = new Gson();
        // Gson returns null for an empty string, which leads to onFailure below, while malformed
        // JSON throws out of this method.
        EMAPResponseBean mEMAPResponseBean = mGson.fromJson(responseString, EMAPResponseBean.class);
        if (mEMAPResponseBean != null) {
            // Only a non-empty description is rewritten, in place, so subclasses see the converted
            // text in the bean.
            if (!TextUtils.isEmpty(mEMAPResponseBean.returnDesc))
                mEMAPResponseBean.returnDesc = U.aotuBase64Decode(mEMAPResponseBean.returnDesc);
            String mReturnCode = mEMAPResponseBean.returnCode;
            if (!TextUtils.isEmpty(mReturnCode)) {
                // Example: "MS000A000" gives true, "ME000AM03" gives false plus the token event,
                // and any other non-empty code gives false.
                switch (mReturnCode) {
                    case "MS000A000":
                        onResponse(true, mEMAPResponseBean, responseString);
                        break;
                    case "ME000AM03":
                        onResponse(false, mEMAPResponseBean, responseString);
                        // The event is posted only after the subclass has handled the failed
                        // response.
                        EventBus.getDefault().post(new EventUserTokenFailBean());
                        break;
                    default:
                        onResponse(false, mEMAPResponseBean, responseString);
                        break;
                }
            } else {
                // An empty or missing code counts as failure without posting the token event.
                onResponse(false, mEMAPResponseBean, responseString);
            }
        } else {
            onFailure(request, new RuntimeException("返回结果解析失败"));
        }
    }

    @Override
    public abstract void onFailure(Request request, Exception e);
}
