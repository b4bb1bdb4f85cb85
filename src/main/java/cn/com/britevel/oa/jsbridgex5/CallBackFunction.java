/*
 * Receives one string result passed back to whoever supplied the callback.
 */
package cn.com.britevel.oa.jsbridgex5;

public interface CallBackFunction {

    void onCallBack(String data);
}
