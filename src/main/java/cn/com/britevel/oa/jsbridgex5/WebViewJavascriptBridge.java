/*
 * Sends string data, optionally with a callback that receives the response string.
 */
package cn.com.britevel.oa.jsbridgex5;

public interface WebViewJavascriptBridge {

    void send(String data);

    void send(String data, CallBackFunction responseCallback);
}
