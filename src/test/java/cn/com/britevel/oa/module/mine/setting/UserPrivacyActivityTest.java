/*
 * Checks that toggling the stranger-message switch on the privacy screen is sent over XMPP to
 * another session of the same user. A peer connection for that user is opened first. It gets a
 * listener that keeps the XML of message packets containing "<privacy", and this happens before
 * the app itself logs in. The test then taps the row, checks that the switch flipped, and waits
 * for the first captured packet.
 */
package cn.com.britevel.oa.module.mine.setting;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.CompoundButton;

import cn.com.britevel.oa.DeviceHost;
import cn.com.britevel.oa.R;

import com.lannonix.unicorn.RooyeeUI;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.emap.EmapServer;
import stubs.emap.EmapTestSupport;
import stubs.xmpp.XmppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class UserPrivacyActivityTest {

    private final DeviceHost host = new DeviceHost();
    private EmapServer emap;
    /**
     * Second connection for the same user. It stays null if the test fails before creating it,
     * which is why stop() checks it.
     */
    private XMPPConnection otherDevice;

    @After
    public void stop() throws Exception {
        if (otherDevice != null) {
            otherDevice.disconnect();
        }
        // The app's own XMPP connection is closed as well, before the server stops.
        RooyeeUI.getInstance().getConnection().disconnect();
        emap.stop();
        host.stop();
    }

    /** Tapping 允许陌生人发消息 flips the switch and publishes the new privacy setting to the user's other devices. */
    @Test
    public void strangerMessagesSettingReachesTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        emap = EmapTestSupport.start();
        otherDevice = XmppTestSupport.peer(app, "zhangsan");
        final List<String> events = new ArrayList<>();
        // The listener is registered before the app logs in, so no privacy message sent after that
        // point can be missed.
        otherDevice.addPacketListener(new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                // Only messages whose XML contains a privacy element are kept; any other message
                // traffic is ignored.
                if (packet.toXML().contains("<privacy")) {
                    events.add(packet.toXML());
                }
            }
        }, new PacketTypeFilter(Message.class));
        XmppTestSupport.login(app, "zhangsan");

        UserPrivacyActivity privacy = host.open(UserPrivacyActivity.class, null);
        CompoundButton stranger = (CompoundButton) privacy.findViewById(R.id.csb_userprivacy_allowstrangsendmsg);
        boolean allowed = stranger.isChecked();
        privacy.findViewById(R.id.rl_userprivacy_allowstrangsendmsg_item).performClick();
        assertEquals(!allowed, stranger.isChecked());
        host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !events.isEmpty();
            }
        });
        // If stranger messages were allowed before the tap, the tap turns them off and the first
        // message must contain reject_stranger. If they were not allowed, the message must not
        // contain it.
        assertEquals(allowed, events.get(0).contains("reject_stranger"));
    }
}
