/*
 * Tests how BrowserActivity_ handles xmppapi: links by calling its WebView client hooks directly,
 * as a page would trigger them, and checking the next activity the browser starts. Before each
 * test, a local EMAP server runs, zhangsan logs in to the messenger, and the browser opens an
 * image address on that server. Teardown disconnects, then stops the device host and the server.
 * openNews follows the news link into NewsActivity_ and waits for its first item; the other tests
 * cover the organization link, an image preview and the geolocation prompt.
 */
package com.lannonix.unicorn.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;

import cn.com.britevel.oa.DeviceHost;

import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.emap.EmapServer;
import stubs.emap.EmapTestSupport;
import stubs.xmpp.XmppTestSupport;

/**
 * A light app's page in the browser reaches the app through xmppapi: links: one opens the organization at a
 * department, one the news of a news server (the EMAP stand-in's /news), whose categories and items then show; an item
 * opens its page.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    private final DeviceHost host = new DeviceHost();
    private final Application app = RuntimeEnvironment.getApplication();
    private EmapServer emap;
    private BrowserActivity_ browser;
    private WebView page;

    /** Starts the EMAP stand-in, signs zhangsan in to the messenger and opens a light app's page. */
    @Before
    public void openBrowser() throws Exception {
        emap = EmapTestSupport.start();
        XmppTestSupport.login(app, "zhangsan");
        browser = host.open(BrowserActivity_.class,
                RooyeeIntentBuilder.buildBrowser(app, "http://127.0.0.1:18470/emap/img/banner1.png"));
        // The WebView id comes from the uicomponent module's R, not the app's.
        page = (WebView) browser.findViewById(com.lannonix.unicorn.uicomponent.R.id.web_view);
    }

    @After
    public void tearDown() throws Exception {
        RooyeeUI.getInstance().getConnection().disconnect();
        host.stop();
        emap.stop();
    }

    @Test
    public void linksOfALightAppOpenTheOrganizationAndTheNews() throws Exception {
        // what the page's links ask for
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "xmppapi:localservice?navtoorg;fullname=%E6%80%BB%E9%83%A8/%E4%BF%A1%E6%81%AF%E9%83%A8;callback=back");
        // host.next gives the intent the browser started in response to the link.
        Intent org = host.next(browser);
        assertEquals("cn.com.britevel.oa.ROOYEE_ORGANIZATION", org.getAction());
        assertEquals("总部/信息部", org.getStringExtra("nav"));

        NewsActivity_ news = openNews();
        // A category name from the server's news data; seeing it shows the categories loaded.
        assertEquals(true, DeviceHost.texts(news.getWindow().getDecorView()).contains("通知公告"));

        // an item opens its page in the browser
        DeviceHost.click(news.getWindow().getDecorView(), "公司召开季度工作会议");
        // The item's url extra is fetched from the server to confirm that it leads to that item's
        // page.
        String item = host.next(news).getStringExtra("url");
        assertEquals(true, EmapTestSupport.page(item).contains("总结了本季度各部门的工作"));
    }

    @Test
    public void aNewsItemWithoutALayoutIsListed() throws Exception {
        // Removes layout from the first news item in the server's state before the news opens.
        // openNews' wait for that item is then the whole check.
        EmapTestSupport.state(emap).getAsJsonObject("news").getAsJsonArray("items").get(0).getAsJsonObject().remove("layout");
        openNews();
    }

    @Test
    public void anImagePreviewLinkWithMixedCaseKeysOpensItsImages() throws Exception {
        // The link's keys use mixed case, and baseUrl joined with each imageList entry gives the
        // full addresses; one image gives an array of one.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "xmppapi:localservice?imagePreview;baseUrl=http://127.0.0.1:18470/emap/img/;imageList=banner1.png;callback=back");
        assertArrayEquals(new String[]{"http://127.0.0.1:18470/emap/img/banner1.png"},
                host.next(browser).getStringArrayExtra("url_list"));
    }

    @Test
    public void aPageAskingForTheLocationGetsItOnlyWhenTheUserAllows() throws Exception {
        final List<Object> answers = new ArrayList<Object>();
        shadowOf(page).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://127.0.0.1:18470/",
                new GeolocationPermissions.Callback() {
                    public void invoke(String origin, boolean allow, boolean retain) {
                        answers.add(allow);
                    }
                });
        // No answer is given until the user responds to the prompt.
        assertEquals(0, answers.size());
        // Pressing the positive button and idling the main looper delivers exactly one answer,
        // true.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.<Object>asList(true), answers);
    }

    /** Follows the page's news link and waits until the list shows its first item. */
    private NewsActivity_ openNews() throws Exception {
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "xmppapi:localservice?news;serverurl=http://127.0.0.1:18470/news");
        // The news screen is built from the browser's next intent, so this line must come after
        // the link call above.
        final NewsActivity_ news = host.open(NewsActivity_.class, host.next(browser));
        host.await(new Callable<Boolean>() {
            public Boolean call() {
                return DeviceHost.texts(news.getWindow().getDecorView()).contains("公司召开季度工作会议");
            }
        });
        return news;
    }
}
