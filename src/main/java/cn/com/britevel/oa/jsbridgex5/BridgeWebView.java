package cn.com.britevel.oa.jsbridgex5;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 带 JS 桥的 X5 WebView。
 * 网页调用原生：页面经 BridgeWebViewClient 注入的 window.WebViewJavascriptBridge 把消息
 * {handlerName, data, callbackId} 或应答 {responseId, responseData} 编码后导航到 yy://message/...，
 * 由 BridgeWebViewClient 拦截交给 {@link #handleMessage(String)}。
 * 原生调用网页：执行 WebViewJavascriptBridge._handleMessageFromNative(消息 JSON 文本)。
 */
public class BridgeWebView extends WebView implements WebViewJavascriptBridge {
    /**
     * Prefix that BridgeWebViewClient matches and that the injected script uses to build its
     * iframe URLs; handleMessage strips exactly this many characters before decoding.
     */
    public static final String MESSAGE_URL = "yy://message/";

    /**
     * Handlers the page can reach by handlerName; registering the same name again replaces the
     * earlier handler.
     */
    private final Map<String, BridgeHandler> messageHandlers = new HashMap<>();
    /**
     * Pending native callbacks keyed by generated callbackId; each entry is removed when its
     * response arrives, so a second response with the same id finds nothing and is ignored.
     */
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    /**
     * Runs for incoming messages that have no handlerName; if it is set to null, such messages are
     * dropped without a reply.
     */
    private BridgeHandler defaultHandler = new DefaultHandler();
    /** 页面桥就绪前发出的消息，就绪后依次发送；就绪后为 null */
    private List<JSONObject> startupMessages = new ArrayList<>();
    /**
     * Counter combined with the current time to make each native callback id distinct within this
     * view.
     */
    private long uniqueId;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Script must be enabled for the javascript: URLs used by dispatchMessage and by the client's
     * injection to run; the client both intercepts bridge URLs and triggers the ready flush.
     */
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    /**
     * A null handler is ignored, so any existing registration for that name stays in place.
     */
    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            messageHandlers.put(handlerName, handler);
        }
    }

    /** 处理网页发来的、未指定 handlerName 的消息 */
    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    @Override
    public void send(String data) {
        send(data, null);
    }

    @Override
    public void send(String data, CallBackFunction responseCallback) {
        doSend(null, data, responseCallback);
    }

    /** 调用网页中以 handlerName 注册的处理函数 */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        doSend(handlerName, data, callBack);
    }

    /**
     * Builds {data, handlerName?, callbackId?}; for example, the third call that passes a callback
     * gets an id like JAVA_CB_3_<millis>. The callback is stored before the message is queued, so
     * even a fast response can find it.
     */
    private void doSend(String handlerName, String data, CallBackFunction responseCallback) {
        try {
            JSONObject message = new JSONObject();
            message.put("data", data);
            if (handlerName != null) {
                message.put("handlerName", handlerName);
            }
            if (responseCallback != null) {
                String callbackId = "JAVA_CB_" + (++uniqueId) + "_" + System.currentTimeMillis();
                responseCallbacks.put(callbackId, responseCallback);
                message.put("callbackId", callbackId);
            }
            queueMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized with the swap in onBridgeReady, so each message is either added to the list the
     * flush will send or dispatched directly, and none is lost.
     */
    private synchronized void queueMessage(JSONObject message) {
        if (startupMessages != null) {
            startupMessages.add(message);
        } else {
            dispatchMessage(message);
        }
    }

    private void dispatchMessage(JSONObject message) {
        // JSONObject.quote turns the message text into a JS string literal, so the page receives a
        // string and parses it itself.
        final String script = "javascript:WebViewJavascriptBridge._handleMessageFromNative("
                + JSONObject.quote(message.toString()) + ");";
        // loadUrl is called on the UI thread; calls from other threads are posted to the view's
        // message queue.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            loadUrl(script);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    loadUrl(script);
                }
            });
        }
    }

    /** 网页中的桥已注入，发送之前排队的消息 */
    void onBridgeReady() {
        List<JSONObject> messages;
        // Swapping the list out under the lock makes later queueMessage calls dispatch
        // immediately; a second onBridgeReady finds null and sends nothing.
        synchronized (this) {
            messages = startupMessages;
            startupMessages = null;
        }
        if (messages != null) {
            for (JSONObject message : messages) {
                dispatchMessage(message);
            }
        }
    }

    /**
     * 处理网页发来的 yy://message/ 地址：应答交给对应的回调，请求交给对应的处理器
     */
    void handleMessage(String url) {
        JSONObject message;
        try {
            // Strips the prefix, URL-decodes the rest (undoing encodeURIComponent in the page
            // script) and parses it; malformed input is logged and ignored.
            message = new JSONObject(URLDecoder.decode(url.substring(MESSAGE_URL.length()), "UTF-8"));
        } catch (JSONException | UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
            return;
        }
        // A responseId marks the page's answer to an earlier native send; unknown ids are dropped.
        String responseId = message.optString("responseId", null);
        if (responseId != null) {
            CallBackFunction function = responseCallbacks.remove(responseId);
            if (function != null) {
                function.onCallBack(message.optString("responseData", null));
            }
            return;
        }
        // The reply closure captures the page's callbackId; if the page sent none, calling the
        // reply does nothing.
        final String callbackId = message.optString("callbackId", null);
        CallBackFunction responseFunction = new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                if (callbackId == null) {
                    return;
                }
                try {
                    JSONObject response = new JSONObject();
                    response.put("responseId", callbackId);
                    response.put("responseData", data);
                    // Responses use the same queue as requests and reach the page's callbacks
                    // table through _handleMessageFromNative.
                    queueMessage(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        String handlerName = message.optString("handlerName", null);
        // Example: {handlerName:'x'} with no 'x' registered gets a null handler and no reply,
        // while a message without handlerName goes to defaultHandler.
        BridgeHandler handler = handlerName == null ? defaultHandler : messageHandlers.get(handlerName);
        if (handler != null) {
            handler.handler(message.optString("data", null), responseFunction);
        }
    }
}
