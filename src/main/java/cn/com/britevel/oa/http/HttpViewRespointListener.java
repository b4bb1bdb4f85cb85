/*
 * Callback that receives a finished request together with its response.
 */
package cn.com.britevel.oa.http;

public interface HttpViewRespointListener {
    void onRespointMessage(HttpViewRequest httpViewRequest, HttpViewRespoint respoint);
}
