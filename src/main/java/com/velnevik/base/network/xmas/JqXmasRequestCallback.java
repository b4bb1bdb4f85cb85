/*
 * Extends the request callback with a failure callback that receives the server's fail result. It
 * comes in two forms: one plain, and one that also says whether the request checks the session.
 */
package com.velnevik.base.network.xmas;

import com.velnevik.base.network.JqRequest;
import com.velnevik.base.network.JqRequestCallback;

/**
 * XMAS 请求回调：除成功、出错、取消外，服务端返回非 200/206 时回调 onRequestTaskFailed
 */
public interface JqXmasRequestCallback extends JqRequestCallback {
    void onRequestTaskFailed(JqRequest request, JqXmasResponseFail response);

    /**
     * @param verifySessoin 该请求是否校验会话
     */
    void onRequestTaskFailed(JqRequest request, JqXmasResponseFail response, boolean verifySessoin);
}
