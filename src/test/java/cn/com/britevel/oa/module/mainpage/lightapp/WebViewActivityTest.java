/*
 * Tests the web module screen and the JS bridge that its pages use to call the app, against a
 * local EMAP server. PageBridge plays the page's side: call sends a handler name with data and
 * returns the app's JSON reply, and send posts a message that expects no reply. The tests cover
 * four cases: placing the user's token into a module address; token lookup, EMAP requests and
 * going back; the date picker's default; and refusals to a page from a host other than the app's
 * server. Each test starts the server itself, and stop shuts down the server and the host.
 */
package cn.com.britevel.oa.module.mainpage.lightapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.format.DateFormat;
import android.util.Base64;

import cn.com.britevel.oa.DeviceHost;
import cn.com.britevel.oa.R;
import cn.com.britevel.oa.db.databases.userdata.CrhAppBean;
import cn.com.britevel.oa.http.model.AppModel;
import cn.com.britevel.oa.jsbridgex5.BridgeWebView;
import cn.com.britevel.oa.jsbridgex5.PageBridge;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.MangoU;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import stubs.emap.EmapServer;
import stubs.emap.EmapTestSupport;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private final DeviceHost host = new DeviceHost();
    private EmapServer server;

    @After
    public void stop() throws Exception {
        server.stop();
        host.stop();
    }

    /** A web module opens with the user's token in its address; its page reads the token, posts an EMAP request and goes back. */
    @Test
    public void webModulePageTalksToTheAppThroughTheBridge() throws Exception {
        server = EmapTestSupport.start();
        EmapTestSupport.signIn(RuntimeEnvironment.getApplication(), "zhangsan");
        // goToModule fills $$userId$$ from C.USER_NAME, so it is set before the call.
        C.USER_NAME = "zhangsan";
        String token = MangoU.getUserTokenString(RuntimeEnvironment.getApplication());
        CrhAppBean module = new CrhAppBean();
        module.setType("2");
        // Both placeholders are replaced. For example, token=$$userToken$$ becomes token=<the
        // stored token>, and user=$$userId$$ becomes the user name, as the next assertion spells
        // out.
        module.setUri("http://127.0.0.1:18470/portal?token=$$userToken$$&user=$$userId$$");
        Intent open = AppModel.goToModule(RuntimeEnvironment.getApplication(), module);
        assertEquals("http://127.0.0.1:18470/portal?token=" + token + "&user=zhangsan", open.getStringExtra("URL"));

        WebViewActivity web = host.open(WebViewActivity.class, open);
        PageBridge page = new PageBridge(host, (BridgeWebView) web.findViewById(R.id.info_webView));
        // The reply is a JSON object whose returnData field holds the token as plain text.
        assertEquals(token, new JSONObject(page.call("crh_common_get_current_user_token", "")).getString("returnData"));

        // The page hands over an API code, its own apitoken and request data as a JSON string, and
        // the app forwards the request to the EMAP server.
        JSONObject emap = new JSONObject(page.call("crh_common_post_emap_request", new JSONObject().put("apicode", "personByLDAP")
                .put("apitoken", "page-token").put("reqdata", "{\"emails\":\"lisi@oa.test\"}").toString()));
        assertEquals("Y", emap.getString("returnCode"));
        // Unlike the token reply, returnData here is Base64 without line breaks. Once decoded as
        // UTF-8, it holds the server's answer, which names the person looked up.
        assertTrue(new String(Base64.decode(emap.getString("returnData"), Base64.NO_WRAP), "UTF-8").contains("李四"));

        // A message without a callbackId, so no reply is expected. The back handler finishes the
        // activity.
        page.send("{\"handlerName\":\"crh_common_go_back\",\"data\":\"\"}");
        assertTrue(web.isFinishing());
    }

    /** The page opens the end picker before any date is chosen; confirming it gives today, not a day of 1970. */
    @Test
    public void endPickerWithNoDatesChosenOffersToday() throws Exception {
        server = EmapTestSupport.start();
        WebViewActivity web = host.open(WebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("URL", "http://127.0.0.1:18470/portal"));
        BridgeWebView view = (BridgeWebView) web.findViewById(R.id.info_webView);
        PageBridge page = new PageBridge(host, view);
        // Opens the picker for the end date. No start date or end date has been chosen before.
        page.send(new JSONObject().put("handlerName", "crh_common_open_date_picker").put("data", "{\"type\":\"end\"}").toString());
        // The picker is a popup window, so its confirm button is found through the latest popup's
        // content view.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.numberpicker_sure_ll).performClick();
        ShadowWebView shadow = shadowOf((android.webkit.WebView) view.getView());
        // Today's date as a two-digit year, month and day, each followed by 年, 月 and 日.
        String today = DateFormat.format("yy\u5e74MM\u6708dd\u65e5", Calendar.getInstance()).toString();
        // The chosen date reaches the page as a script the app loads into the web view. A space
        // follows the date, and the loaded URL is used as the failure message.
        assertTrue(shadow.getLastLoadedUrl(), shadow.getLastLoadedUrl().contains(today + " "));
    }

    /** A page of a host other than the app's own server gets no token through the bridge. */
    @Test
    public void pageOfAnotherHostGetsNoToken() throws Exception {
        server = EmapTestSupport.start();
        EmapTestSupport.signIn(RuntimeEnvironment.getApplication(), "zhangsan");
        WebViewActivity web = host.open(WebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("URL", "https://www.example.com/"));
        PageBridge page = new PageBridge(host, (BridgeWebView) web.findViewById(R.id.info_webView));
        // returnCode N means the handler refused to return the token.
        assertEquals("N", new JSONObject(page.call("crh_common_get_current_user_token", "")).getString("returnCode"));
    }

    /** A page of a host other than the app's own server gets no employee id or phone number through the bridge. */
    @Test
    public void pageOfAnotherHostGetsNoEmployeeInfo() throws Exception {
        server = EmapTestSupport.start();
        WebViewActivity web = host.open(WebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("URL", "https://www.example.com/"));
        PageBridge page = new PageBridge(host, (BridgeWebView) web.findViewById(R.id.info_webView));
        assertEquals("N", new JSONObject(page.call("crh_common_get_current_hr_user_info", "")).getString("returnCode"));
    }
}
