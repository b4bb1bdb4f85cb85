/*
 * Drives a one-to-one chat screen through its extension button panel and checks that each SIP call
 * button answers with a toast. The test starts EmapServer and logs zhaoliu in itself, so tearDown
 * drops the UI connection, then stops the device host and the server.
 */
package com.lannonix.unicorn.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import cn.com.britevel.oa.DeviceHost;

import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.activity.ChatActivity_;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.uicomponent.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubs.emap.EmapServer;
import stubs.emap.EmapTestSupport;
import stubs.xmpp.XmppTestSupport;

/**
 * With the user's SIP directory cached, a one-to-one chat offers SIP voice and video calls; while the SIP service
 * has not registered (the engine stand-in never does), both tell the user the service can't be used.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatButtonFragmentTest {

    private final DeviceHost host = new DeviceHost();
    private final Application app = RuntimeEnvironment.getApplication();
    private EmapServer emap;

    @After
    public void tearDown() throws Exception {
        RooyeeUI.getInstance().getConnection().disconnect();
        host.stop();
        emap.stop();
    }

    @Test
    public void sipCallsTellTheServiceIsUnavailableWhileUnregistered() throws Exception {
        emap = EmapTestSupport.start();
        XmppTestSupport.login(app, "zhangsan");
        // Set before the chat screen is opened, so the screen starts with the SIP directory marked
        // as cached.
        RooyeeUI.getInstance().getConfiguration().edit().putBoolean("user_sip_cache", true).commit();
        final ChatActivity_ chat = host.open(ChatActivity_.class, RooyeeIntentBuilder.buildChat(app, "lisi@localhost"));
        // Tapping the more icon opens the extension panel; the wait below polls until the first
        // call label is among the panel's texts, before any button is clicked.
        chat.findViewById(R.id.img_more).performClick();
        final View buttons = chat.findViewById(R.id.vp_ext_btn);
        host.await(new Callable<Boolean>() {
            public Boolean call() {
                return DeviceHost.texts(buttons).contains("网络电话");
            }
        });
        for (String call : new String[]{"网络电话", "视频通话"}) {
            // Clearing the shadow toast first means the wait below sees only the toast from this
            // click, not the one left by the previous label.
            ShadowToast.reset();
            DeviceHost.click(buttons, call);
            host.await(new Callable<Boolean>() {
                public Boolean call() {
                    return ShadowToast.getLatestToast() != null;
                }
            });
            // Both call labels must give the same unavailable message.
            assertEquals("网络电话服务暂不可用", ShadowToast.getTextOfLatestToast());
        }
    }
}
