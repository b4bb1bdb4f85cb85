/*
 * Covers receiving an offline file in chat and the SOCKS5 handshake of RyJingleSocket. The first
 * test sends a file from another account and waits until the chat list shows its bubble. It then
 * follows fileBubble and fileLink to the file screen, downloads and opens the file, and scans the
 * sender's inbox for the session end. The second test plays a one-client SOCKS5 proxy on a thread
 * and checks the bytes that follow its reply.
 */
package com.lannonix.unicorn.activity;

import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.impl.RyJingleSocket;
import com.lannonix.unicorn.xmpp.impl.RySQLiteDatabaseHelper;
import com.lannonix.unicorn.xmpp.impl.RyXMPPFileSessionManager;
import com.lannonix.unicorn.xmpp.interfaces.RyMessage;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import cn.com.britevel.oa.DeviceHost;
import cn.com.britevel.oa.base.TestBaseApplication;
import stubs.xmpp.ImUsers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A file another user sends through the offline-file service: its bubble opens the file screen, which downloads it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBaseApplication.class)
public class FileSessionActivityTest {

    private final DeviceHost device = new DeviceHost();
    private Application app;
    private ImUsers users;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        users = new ImUsers(app, device);
    }

    @After
    public void tearDown() throws Exception {
        users.stop();
        device.stop();
    }

    /**
     * Picks the span by its simple class name RooyeeFileClickableSpan among the text's
     * ClickableSpans. A plain text, or one without that span, gives null.
     */
    private static ClickableSpan fileLink(TextView view) {
        if (view.getText() instanceof Spanned) {
            Spanned text = (Spanned) view.getText();
            for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
                if (span.getClass().getSimpleName().equals("RooyeeFileClickableSpan")) {
                    return span;
                }
            }
        }
        return null;
    }

    /** The newest file bubble under view, or null. */
    private static TextView fileBubble(View view) {
        // Walks the whole tree in child order and lets each later match replace an earlier one,
        // the view's own included. With file bubbles in rows 0 and 2, row 2's comes back.
        TextView found = view instanceof TextView && fileLink((TextView) view) != null ? (TextView) view : null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView last = fileBubble(((ViewGroup) view).getChildAt(i));
            found = last != null ? last : found;
        }
        return found;
    }

    @Test
    public void aReceivedFileIsDownloadedFromItsBubbleAndTheSenderHearsOfIt() throws Exception {
        users.other("sunqi");
        users.login("zhaoliu");
        // Made before the transfer starts, so the terminate message sent after the download is
        // still queued when the loop at the end reads it.
        PacketCollector sunqiInbox = users.connection(0).getXMPPConnection().createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        File minutes = new File(app.getCacheDir(), "会议纪要.txt");
        try (FileOutputStream out = new FileOutputStream(minutes)) {
            out.write("下周一评审".getBytes("UTF-8"));
        }
        // The sending side runs on the other account's connection through the
        // offlinefile.localhost service, addressed to the device user.
        new RyXMPPFileSessionManager(users.connection(0), new RySQLiteDatabaseHelper(app))
                .sendFile("offlinefile.localhost", minutes.getPath(), null, "zhaoliu@localhost").start();

        final ChatActivity_ chat = Robolectric.buildActivity(ChatActivity_.class, RooyeeIntentBuilder.buildChat(app, "sunqi@localhost")).setup().get();
        device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both must hold: the newest stored message with sunqi is a received file, and the
                // list has drawn its bubble.
                RyMessage last = RooyeeUI.getInstance().getMessageManager().getLastMessage("sunqi@localhost");
                return last != null && last.getType() == RyMessage.Type.file && !last.isSent()
                        && fileBubble(chat.findViewById(R.id.ptrlv)) != null;
            }
        });
        TextView bubble = fileBubble(chat.findViewById(R.id.ptrlv));
        fileLink(bubble).onClick(bubble);
        // The file screen's intent is taken from the application shadow, where the span's click
        // leaves it.
        Intent open = shadowOf(app).getNextStartedActivity();
        final FileSessionActivity_ file = Robolectric.buildActivity(FileSessionActivity_.class, open).setup().get();
        assertEquals("会议纪要.txt", ((TextView) file.findViewById(R.id.file_name)).getText().toString());

        DeviceHost.click(file.getWindow().getDecorView(), "下载");
        device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The button reading 打开 marks the finished download; clicking it then starts
                // ACTION_VIEW on the downloaded copy.
                return "打开".contentEquals(((TextView) file.findViewById(R.id.button_open_download)).getText());
            }
        });
        file.findViewById(R.id.button_open_download).performClick();
        Intent view = shadowOf(file).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("下周一评审", new String(Files.readAllBytes(new File(view.getData().getPath()).toPath()), "UTF-8"));
        // Each nextResult waits up to 10000 ms, and a null ends the loop and fails the test. Only
        // a message with both session-terminate and success passes.
        for (Message m; (m = (Message) sunqiInbox.nextResult(10000)) != null; ) {
            if (m.toXML().contains("session-terminate") && m.toXML().contains("success")) {
                return;
            }
        }
        throw new AssertionError("sunqi did not hear that the file was received");
    }

    /** A SOCKS5 proxy that names an IPv4 bound address in its CONNECT reply: the bytes after the reply reach the app whole. */
    @Test
    public void theBytesAfterAProxyReplyWithAnIPv4AddressArriveWhole() throws Exception {
        // Port 0 takes a free loopback port; the single accept below serves one client.
        final ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        new Thread() {
            @Override
            public void run() {
                try (Socket client = proxy.accept()) {
                    DataInputStream in = new DataInputStream(client.getInputStream());
                    // Reads the 3-byte SOCKS5 greeting and accepts it without authentication, then
                    // reads the 5-byte CONNECT head. head[4] is taken as the destination name's
                    // length, and the 2 extra bytes as its port.
                    in.readFully(new byte[3]);
                    client.getOutputStream().write(new byte[]{5, 0});
                    byte[] head = new byte[5];
                    in.readFully(head);
                    in.readFully(new byte[head[4] + 2]);
                    // A 10-byte reply for an IPv4 bound address (4 header, 4 address and 2 port
                    // bytes), followed at once by ABC. A client that reads any other reply length
                    // eats into ABC or leaves reply bytes ahead of it.
                    client.getOutputStream().write(new byte[]{5, 0, 0, 1, 127, 0, 0, 1, 0x3b, 0x61, 'A', 'B', 'C'});
                } catch (IOException e) {
                    // what the app reads below fails the test
                }
            }
        }.start();
        RyJingleSocket socket = new RyJingleSocket("127.0.0.1", proxy.getLocalPort(), "5f8f1e3a9f0c4b6d8e2a7c1b3d5f7a9e0b2c4d6e");
        socket.connect();
        byte[] data = new byte[3];
        // readFully takes exactly 3 bytes, the first ones the socket hands out after its own
        // handshake.
        new DataInputStream(socket.getInputStream()).readFully(data);
        socket.disconnect();
        proxy.close();
        assertEquals("ABC", new String(data, "US-ASCII"));
    }
}
