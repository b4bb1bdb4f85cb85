/*
 * Declares the callbacks for a JqRequest's stages: before sending, success with its response,
 * error with a code and message, and cancel.
 */
package com.velnevik.base.network;

/**
 * 请求各阶段的回调，均在主线程
 */
public interface JqRequestCallback {
    void onRequestTaskBefore(JqRequest request);

    void onRequestTaskSucceed(JqRequest request, JqResponse response);

    void onRequestTaskError(JqRequest request, int errorCode, String exception);

    void onRequestTaskCanceled(JqRequest request);
}
