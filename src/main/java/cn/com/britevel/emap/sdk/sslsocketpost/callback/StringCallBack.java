package cn.com.britevel.emap.sdk.sslsocketpost.callback;

import com.squareup.okhttp.Request;

/**
 * Receives the body of an EMAP post as text, on the main thread: onBefore, then onResponse or
 * onFailure, then onAfter.
 */
public abstract class StringCallBack {

    public void onBefore(Request request) {
    }

    public abstract void onResponse(Request request, String response);

    public abstract void onFailure(Request request, Exception e);

    public void onAfter() {
    }
}
