package com.lannonix.unicorn.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;

import com.lannonix.unicorn.adapter.ExtendButtonAdapter;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyChat;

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
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

import cn.com.britevel.oa.DeviceHost;
import cn.com.britevel.oa.base.TestBaseApplication;
import stubs.xmpp.ImUsers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 1:1 chat screen beyond sending text, with a second user on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBaseApplication.class)
public class ChatMessagesTest {

    private final DeviceHost device = new DeviceHost();
    private Application app;
    private ImUsers users;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        users = new ImUsers(app);
    }

    @After
    public void tearDown() throws Exception {
        users.stop();
        device.stop();
    }

    private boolean shows(View view, String text) {
        for (String shown : DeviceHost.texts(view)) {
            if (shown.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private ChatActivity_ openChat(String jid) {
        return Robolectric.buildActivity(ChatActivity_.class, RooyeeIntentBuilder.buildChat(app, jid)).setup().get();
    }

    /** Clicks the button of the chat's "more" panel, as the user does, and returns the screen it starts. */
    private Intent clickMore(ChatActivity_ chat, ExtendButtonAdapter.ExtendButton.Type type) {
        chat.findViewById(R.id.img_more).performClick();
        ShadowLooper.idleMainLooper();
        GridView grid = (GridView) chat.findViewById(R.id.extend_button_gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((ExtendButtonAdapter) grid.getAdapter()).getButtonItem(i).getType() == type) {
                grid.performItemClick(grid.getChildAt(i), i, i);
                return shadowOf(chat).getNextStartedActivity();
            }
        }
        throw new AssertionError("no button " + type);
    }

    /** Waits for the next chat message the other user's connection receives. */
    private Message received(final PacketCollector inbox) throws Exception {
        final Message[] message = new Message[1];
        device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return (message[0] = (Message) inbox.pollResult()) != null;
            }
        });
        return message[0];
    }

    @Test
    public void aPickedImageIsUploadedAndSentAsAnImage() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        users.other("lisi");
        users.login("zhangsan");
        PacketCollector inbox = users.connection(0).getXMPPConnection().createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        ChatActivity_ chat = openChat("lisi@localhost");
        Intent gallery = clickMore(chat, ExtendButtonAdapter.ExtendButton.Type.photo);
        File photo = new File(app.getCacheDir(), "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("files", new ArrayList<>(Collections.singletonList(photo.getPath()))));

        for (int i = 0; i < 60; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(200); }
        System.out.println("DBG gallery " + gallery + " toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + DeviceHost.texts(chat.findViewById(R.id.ptrlv)) + " " + ((android.widget.ListView)chat.findViewById(android.R.id.list)));
        for (com.lannonix.unicorn.xmpp.interfaces.RyMessage m : com.lannonix.unicorn.RooyeeUI.getInstance().getMessageManager().getMessages("lisi@localhost", 0, 10)) System.out.println("DBG " + m.getState() + " " + m.getBody() + " " + m.getId());
        Message message = received(inbox);
        assertTrue(message.toXML(), message.toXML().contains("img"));
    }

    @Test
    public void aMessageFromTheOtherUserShowsInTheChat() throws Exception {
        RyChat lisi = users.other("lisi");
        users.login("zhangsan");
        final ChatActivity_ chat = openChat("lisi@localhost");
        lisi.chat("zhangsan@localhost", "收到请回复");
        device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shows(chat.findViewById(R.id.ptrlv), "收到请回复");
            }
        });
    }
}
