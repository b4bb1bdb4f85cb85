/*
 * Plays the page side for tests that drive a whole screen holding a BridgeWebView. The constructor
 * tells the view's WebViewClient that its last loaded URL has finished, which lets the bridge
 * start sending. call() sends a message under a new callbackId and then polls, through the
 * DeviceHost, the last script the view loaded until one carries a response with that id. send() is
 * the one way in for page messages, and it gets no answer.
 */
package cn.com.britevel.oa.jsbridgex5;

import static org.robolectric.Shadows.shadowOf;

import cn.com.britevel.oa.DeviceHost;

import java.net.URLEncoder;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowWebView;

/** The page side of a screen's BridgeWebView: the page finishes loading, then sends calls as its script does. */
public class PageBridge {

    private static final String FROM_NATIVE = "javascript:WebViewJavascriptBridge._handleMessageFromNative(";
    private final DeviceHost host;
    private final ShadowWebView page;
    /**
     * Counts the calls made through this instance, so the ids run cb_1, cb_2 and so on.
     */
    private int calls;

    public PageBridge(DeviceHost host, BridgeWebView view) {
        this.host = host;
        android.webkit.WebView web = (android.webkit.WebView) view.getView();
        page = shadowOf(web);
        // Assumes the view already has its WebViewClient and has loaded its page; app calls held
        // back until now go out from here.
        page.getWebViewClient().onPageFinished(web, page.getLastLoadedUrl());
    }

    /** Sends handler the data and returns the app's answer. */
    public String call(String handler, String data) throws Exception {
        // Made final so the polling Callable below can compare against it.
        final String id = "cb_" + (++calls);
        send(new JSONObject().put("handlerName", handler).put("data", data).put("callbackId", id).toString());
        final String[] reply = new String[1];
        host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                String url = page.getLastLoadedUrl();
                if (url != null && url.startsWith(FROM_NATIVE)) {
                    // Strips the prefix and the closing ");", then unwraps the quoted string the
                    // same way BridgeWebViewTest does.
                    String quoted = url.substring(FROM_NATIVE.length(), url.length() - 2);
                    JSONObject m = new JSONObject(new JSONObject("{\"m\":" + quoted + "}").getString("m"));
                    // Scripts that carry any other message or id are ignored, and polling goes on.
                    if (id.equals(m.optString("responseId"))) {
                        reply[0] = m.getString("responseData");
                    }
                }
                return reply[0] != null;
            }
        });
        return reply[0];
    }

    /** Sends a call that gets no answer. */
    public void send(String message) throws Exception {
        // The message goes in as the page script would send it: URL-encoded after MESSAGE_URL,
        // passed to the client's shouldOverrideUrlLoading with no view.
        page.getWebViewClient().shouldOverrideUrlLoading(null, BridgeWebView.MESSAGE_URL + URLEncoder.encode(message, "UTF-8"));
    }
}
