/*
 * Handles an incoming string payload and can reply through the given callback.
 */
package cn.com.britevel.oa.jsbridgex5;

public interface BridgeHandler {

    void handler(String data, CallBackFunction function);

}
