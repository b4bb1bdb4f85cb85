/*
 * Fallback handler that ignores the data and answers every message with an empty string.
 */
package cn.com.britevel.oa.jsbridgex5;

/**
 * 未指定处理器的网页消息：应答空内容
 */
public class DefaultHandler implements BridgeHandler {

    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack("");
        }
    }
}
