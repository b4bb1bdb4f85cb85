package com.lannonix.unicorn.activity;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.EditText;

import cn.com.britevel.oa.DeviceHost;

import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.uicomponent.R;

import com.lannonix.unicorn.xmpp.interfaces.RyCoworkersManager;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import roboguice.RoboGuice;
import stubs.emap.EmapServer;
import stubs.emap.EmapTestSupport;
import stubs.xmpp.XmppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class CoworkersTest {

    private final DeviceHost host = new DeviceHost();
    private final Application app = RuntimeEnvironment.getApplication();
    private EmapServer emap;
    private XMPPConnection lisi;

    @Before
    public void setUp() throws Exception {
        emap = EmapTestSupport.start();
        lisi = XmppTestSupport.peer(app, "lisi");
        XmppTestSupport.login(app, "zhangsan");
    }

    @After
    public void tearDown() throws Exception {
        RooyeeUI.getInstance().getConnection().disconnect();
        lisi.disconnect();
        host.stop();
        emap.stop();
    }

    private void pause(final long ms) throws Exception {
        final long t = System.currentTimeMillis();
        host.await(new Callable<Boolean>() { public Boolean call() { return System.currentTimeMillis() - t > ms; } });
    }

    @Test
    public void explore2() throws Exception {
        final String text = "季度总结" + System.currentTimeMillis() % 10000;
        host.await(new Callable<Boolean>() { public Boolean call() { return RooyeeUI.getInstance().getFeatureManager().isReady(); } });
        RyCoworkersManager coworkers = RoboGuice.getInjector(app).getInstance(RyCoworkersManager.class);
        final String id = coworkers.publishDynamic(text, new ArrayList<String>(), new ArrayList<String>(), null, null);
        IQ comment = new IQ() {
            public String getChildElementXML() {
                return "<query xmlns='urn:xmpp:rooyee:coworkers:v1' action='comment'><comment><dynamic-id>" + id
                        + "</dynamic-id><target>zhangsan@localhost</target><text>辛苦了</text></comment></query>";
            }
        };
        comment.setType(IQ.Type.SET);
        comment.setTo("coworkers.localhost");
        PacketCollector reply = lisi.createPacketCollector(new PacketIDFilter(comment.getPacketID()));
        lisi.sendPacket(comment);
        System.out.println("R " + reply.nextResult(10000).toXML());
        pause(2000);
        CoworkersRemindActivity_ reminds = host.open(CoworkersRemindActivity_.class, RooyeeIntentBuilder.buildCoworkersRemind(app, false));
        pause(2000);
        System.out.println("M0 " + DeviceHost.texts(reminds.getWindow().getDecorView()));
        DynamicActivity_ detail = host.open(DynamicActivity_.class, RooyeeIntentBuilder.buildDynamic(app, id));
        pause(2000);
        System.out.println("D0 " + DeviceHost.texts(detail.getWindow().getDecorView()));
    }

    @Test
    public void explore() throws Exception {
        String text = "新版本上线" + System.currentTimeMillis() % 10000;
        CoworkerActivity_ feed = host.open(CoworkerActivity_.class, RooyeeIntentBuilder.buildCoworker(app));
        pause(3000);
        System.out.println("F0 " + DeviceHost.texts(feed.getWindow().getDecorView()));
        feed.findViewById(R.id.publish).performLongClick();
        PublishDynamicActivity_ publish = host.open(PublishDynamicActivity_.class, host.next(feed));
        System.out.println("P0 " + DeviceHost.texts(publish.getWindow().getDecorView()));
        ((EditText) publish.findViewById(R.id.edit_dynamic)).setText(text);
        publish.findViewById(R.id.publish).performClick();
        pause(3000);
        System.out.println("P1 fin=" + publish.isFinishing());
        System.out.println("F1 " + DeviceHost.texts(feed.getWindow().getDecorView()));
    }
}
