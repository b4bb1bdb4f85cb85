/*
 * Runs the official-account search, subscription, notice and list screens against a started
 * application server and an XMPP login. The test searches by text, opens the found account from
 * the intent the search screen started, and subscribes. It then taps a custom menu entry on the
 * notice screen, checks the url of the started intent, and finally checks the accounts list. Each
 * activity is opened by the host from the previous screen's next intent, and tearDown disconnects
 * the connection, then stops the host and the application server.
 */
package com.lannonix.unicorn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import cn.com.britevel.oa.DeviceHost;

import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyRTPManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

import roboguice.RoboGuice;
import stubs.emap.EmapServer;
import stubs.emap.EmapTestSupport;
import stubs.xmpp.XmppTestSupport;

/**
 * Official accounts of the stand-in's applications component: an account found by search and subscribed opens its
 * notice screen with its menu bar, and the accounts list then holds it beside the public ones.
 */
@RunWith(RobolectricTestRunner.class)
public class OfficialAccountTest {

    /**
     * JID of the searched account, on the app subdomain of the test XMPP domain.
     */
    private static final String HR = "hrnotice@app." + XmppTestSupport.DOMAIN;

    private final DeviceHost host = new DeviceHost();
    private final Application app = RuntimeEnvironment.getApplication();
    private EmapServer emap;

    @After
    public void tearDown() throws Exception {
        RooyeeUI.getInstance().getConnection().disconnect();
        host.stop();
        emap.stop();
    }

    /**
     * Polls until some text under the view equals the given string exactly, since contains works
     * on a list of whole texts.
     */
    private void awaitText(final View view, final String text) throws Exception {
        host.await(new Callable<Boolean>() {
            public Boolean call() {
                return DeviceHost.texts(view).contains(text);
            }
        });
    }

    @Test
    public void aSubscribedAccountOpensWithItsMenuAndIsListed() throws Exception {
        emap = EmapTestSupport.start();
        XmppTestSupport.login(app, "zhangsan");
        final RyRTPManager accounts = RoboGuice.getInjector(app).getInstance(RyRTPManager.class);
        // follow is called only after the feature manager reports ready.
        host.await(new Callable<Boolean>() {
            public Boolean call() {
                return RooyeeUI.getInstance().getFeatureManager().isReady();
            }
        });
        // the stand-in keeps follows between runs
        accounts.follow(HR, false);

        OfficialAccountSearchActivity_ search = host.open(OfficialAccountSearchActivity_.class,
                RooyeeIntentBuilder.buildOfficialAccountSearch(app, false));
        EditText input = (EditText) search.findViewById(R.id.search);
        input.setText("人力");
        // Fires the search as the keyboard's search action would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View found = search.findViewById(R.id.listView);
        // Waits for the account's description row, then clicks the account by its name.
        awaitText(found, "招聘、培训与考勤通知");
        DeviceHost.click(found, "人力资源通知");
        OfficialAccountSubscriptActivity_ account = host.open(OfficialAccountSubscriptActivity_.class, host.next(search));
        // The account screen shows the same description text as the search result.
        assertTrue(DeviceHost.texts(account.findViewById(android.R.id.content)).contains("招聘、培训与考勤通知"));
        account.findViewById(R.id.subscription).performClick();

        NoticeActivity2_ notice = host.open(NoticeActivity2_.class, host.next(account));
        DeviceHost.click(notice.findViewById(R.id.layout_custommenu), "考勤查询");
        // The menu entry starts a screen whose url extra must equal the expected address.
        assertEquals("http://127.0.0.1:18080/hr/attendance", host.next(notice).getStringExtra("url"));

        OfficialAccountActivity_ list = host.open(OfficialAccountActivity_.class, RooyeeIntentBuilder.buildOfficialAccount(app));
        View rows = list.findViewById(R.id.group_member_list);
        awaitText(rows, "人力资源通知");
        List<String> shown = DeviceHost.texts(rows);
        // The list must hold one public account and leave out another; shown is printed as the
        // failure message.
        assertTrue(shown.toString(), shown.contains("集团新闻"));
        assertFalse(shown.toString(), shown.contains("信息部通知"));
    }
}
