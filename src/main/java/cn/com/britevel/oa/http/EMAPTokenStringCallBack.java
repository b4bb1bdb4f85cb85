/*
 * Parses a non-empty reply with Gson into an EMAPResponseBean and tests its returnCode against
 * "ME000AM03", the code CRCEMAPNETStringCallBack treats as token failure. onFailure stays abstract
 * for subclasses.
 */
package cn.com.britevel.oa.http;

import android.text.TextUtils;

import cn.com.britevel.emap.sdk.sslsocketpost.callback.StringCallBack;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;

public abstract class EMAPTokenStringCallBack extends StringCallBack {
    @Override
    public void onResponse(Request request, String responseString) {
        // An empty reply skips parsing altogether, so Gson never reads an empty string here.
        if (!TextUtils.isEmpty(responseString)) {
            Gson gson = new Gson();
            EMAPResponseBean emapResponseBean = gson.fromJson(responseString, EMAPResponseBean.class);

            if (emapResponseBean != null) {
                if (!TextUtils.isEmpty(emapResponseBean.returnCode)) {
                    if ("ME000AM03".equals(emapResponseBean.returnCode)) {
                    }
                }
            }
        }
    }
}
