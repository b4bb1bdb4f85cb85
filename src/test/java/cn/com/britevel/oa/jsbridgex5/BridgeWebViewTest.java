/*
 * Checks both directions of the JS bridge without a real page. The page side is played by reading
 * the script that the shadow WebView last loaded and by passing message URLs to
 * BridgeWebViewClient.shouldOverrideUrlLoading. The app's call to the page is made before
 * onPageFinished and only shows up as a loaded script afterwards.
 */
package cn.com.britevel.oa.jsbridgex5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BridgeWebViewTest {

    private static String lastScript(BridgeWebView view) {
        // The bridge talks to the page with loadUrl("javascript:..."), and the shadow records the
        // last URL it loaded, which is that script.
        return Shadows.shadowOf((android.webkit.WebView) view.getView()).getLastLoadedUrl();
    }

    /**
     * The script is the prefix, then a quoted JSON string, then ");". Cutting two characters off
     * the end leaves the quoted string. Wrapping it as {"m":"..."} lets JSONObject undo the
     * escaping, and the result is the message as JSON text.
     */
    private static String messageOf(String script) throws Exception {
        String prefix = "javascript:WebViewJavascriptBridge._handleMessageFromNative(";
        assertTrue(script, script.startsWith(prefix));
        return new JSONObject("{\"m\":" + script.substring(prefix.length(), script.length() - 2) + "}").getString("m");
    }

    /** A page call reaches its handler and the reply goes back under the page's callbackId; app calls wait for the page. */
    @Test
    public void pageAndAppExchangeMessagesThroughTheBridge() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BridgeWebView view = new BridgeWebView(activity);
        BridgeWebViewClient client = new BridgeWebViewClient(view);
        view.registerHandler("crh_common_copy_text", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack("copied " + data);
            }
        });
        final String[] pageReply = new String[1];
        // Called before the page has finished, so the message is held back, not loaded at once.
        view.callHandler("refresh", "x", new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                pageReply[0] = data;
            }
        });

        // Finishing the page releases the held "refresh" call, which becomes the last loaded
        // script.
        client.onPageFinished(view, "file:///android_asset/index.html");
        JSONObject toPage = new JSONObject(messageOf(lastScript(view)));
        assertEquals("refresh", toPage.getString("handlerName"));

        // The page answers with responseId set to the callbackId the bridge gave its call, and the
        // bridge uses that id to find the CallBackFunction above.
        String reply = "{\"responseId\":\"" + toPage.getString("callbackId") + "\",\"responseData\":\"ok\"}";
        // Bridge messages arrive as MESSAGE_URL followed by URL-encoded JSON. The client is
        // expected to consume them and return true.
        assertTrue(client.shouldOverrideUrlLoading(view, BridgeWebView.MESSAGE_URL + URLEncoder.encode(reply, "UTF-8")));
        assertEquals("ok", pageReply[0]);

        // The page's own call carries the callbackId cb_1, and the handler's answer must come back
        // under that id as responseId.
        String call = "{\"handlerName\":\"crh_common_copy_text\",\"data\":\"文本\",\"callbackId\":\"cb_1\"}";
        assertTrue(client.shouldOverrideUrlLoading(view, BridgeWebView.MESSAGE_URL + URLEncoder.encode(call, "UTF-8")));
        JSONObject response = new JSONObject(messageOf(lastScript(view)));
        assertEquals("cb_1", response.getString("responseId"));
        assertEquals("copied 文本", response.getString("responseData"));
    }
}
