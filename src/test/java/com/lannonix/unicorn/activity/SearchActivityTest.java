/*
 * Logs in against the stub server, opens the search screen and types a query until the application
 * list loaded after login yields a match. The list must then be exactly a section header followed
 * by the one application. Clicking the application must start an intent whose jid the jid-property
 * registry classes as an application.
 */
package com.lannonix.unicorn.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import cn.com.britevel.oa.DeviceHost;

import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.Callable;

import stubs.emap.EmapServer;
import stubs.emap.EmapTestSupport;
import stubs.xmpp.XmppTestSupport;

/** The global search finds the server's applications the app loaded at login, by section, and opens one. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private final DeviceHost host = new DeviceHost();
    private final Application app = RuntimeEnvironment.getApplication();
    private EmapServer emap;

    /**
     * Closes the app's session before stopping the host and the server.
     */
    @After
    public void tearDown() throws Exception {
        RooyeeUI.getInstance().getConnection().disconnect();
        host.stop();
        emap.stop();
    }

    @Test
    public void aFoundApplicationOpensItsScreen() throws Exception {
        // Started inside the test instead of in a @Before method; the login on the next line needs
        // it running.
        emap = EmapTestSupport.start();
        XmppTestSupport.login(app, "zhangsan");
        SearchActivity_ search = host.open(SearchActivity_.class, RooyeeIntentBuilder.buildSearch(app));
        final EditText input = (EditText) search.findViewById(R.id.search);
        final View list = search.findViewById(R.id.listView);
        host.await(new Callable<Boolean>() {
            // Time of the last setText; it starts at 0, so the first poll types at once.
            private long typed;

            public Boolean call() {
                if (DeviceHost.texts(list).contains("饭堂订餐")) {
                    return true;
                }
                // typed again each second until the applications the login loads are in
                if (System.currentTimeMillis() - typed > 1000) {
                    input.setText("饭堂");
                    typed = System.currentTimeMillis();
                }
                return false;
            }
        });
        // Exactly the section header and the single result, in this order.
        assertEquals(Arrays.asList("应用", "饭堂订餐"), DeviceHost.texts(list));
        DeviceHost.click(list, "饭堂订餐");
        Intent opened = host.next(search);
        assertEquals("cn.com.britevel.oa.ROOYEE_NOTICE2", opened.getAction());
        assertEquals(RyJidProperty.Type.application,
                RooyeeUI.getInstance().getJidProperty().getType(opened.getStringExtra("jid")));
    }
}
