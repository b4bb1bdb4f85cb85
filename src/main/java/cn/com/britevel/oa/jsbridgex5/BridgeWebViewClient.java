/*
 * Connects WebView navigation to the bridge. Navigations to bridge URLs are intercepted and passed
 * to BridgeWebView.handleMessage instead of loading. After each page load finishes, the bridge
 * script is injected and the view's queued messages are flushed.
 */
package cn.com.britevel.oa.jsbridgex5;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 拦截桥消息地址，并在每个页面加载完成后注入 window.WebViewJavascriptBridge。
 * 网页可用：init(默认处理函数)、send(data, cb)、registerHandler(name, fn(data, reply))、
 * callHandler(name, data, cb)；注入后在 document 上派发 WebViewJavascriptBridgeReady 事件。
 */
public class BridgeWebViewClient extends WebViewClient {
    /**
     * Page side of the protocol; the guard at the start makes a second injection do nothing when
     * the object already exists. Messages leave through a hidden iframe whose src is the prefix
     * plus the encoded JSON, and the iframe is removed on the next tick. Responses from native
     * look up and delete the callback by responseId. Requests call the named or default handler
     * with a reply that posts {responseId, responseData} back only when a callbackId was given.
     */
    static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge){return;}"
            + "var handlers={},callbacks={},uid=1,defaultHandler=null;"
            + "function post(m){var f=document.createElement('iframe');f.style.display='none';"
            + "f.src='" + BridgeWebView.MESSAGE_URL + "'+encodeURIComponent(JSON.stringify(m));"
            + "document.documentElement.appendChild(f);setTimeout(function(){f.parentNode.removeChild(f);},0);}"
            + "function send(n,d,cb){var m={data:d};if(n){m.handlerName=n;}"
            + "if(cb){var id='cb_'+(uid++)+'_'+new Date().getTime();callbacks[id]=cb;m.callbackId=id;}post(m);}"
            + "window.WebViewJavascriptBridge={"
            + "init:function(h){defaultHandler=h;},"
            + "send:function(d,cb){send(null,d,cb);},"
            + "registerHandler:function(n,h){handlers[n]=h;},"
            + "callHandler:function(n,d,cb){send(n,d,cb);},"
            + "_handleMessageFromNative:function(s){var m=JSON.parse(s);"
            + "if(m.responseId){var cb=callbacks[m.responseId];delete callbacks[m.responseId];if(cb){cb(m.responseData);}return;}"
            + "var reply=function(d){if(m.callbackId){post({responseId:m.callbackId,responseData:d});}};"
            + "var h=m.handlerName?handlers[m.handlerName]:defaultHandler;if(h){h(m.data,reply);}}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "e.bridge=window.WebViewJavascriptBridge;document.dispatchEvent(e);})();";

    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith(BridgeWebView.MESSAGE_URL)) {
            webView.handleMessage(url);
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Injection is issued before the flush, so the queued _handleMessageFromNative calls run
        // after the object exists.
        view.loadUrl("javascript:" + BRIDGE_JS);
        webView.onBridgeReady();
    }
}
