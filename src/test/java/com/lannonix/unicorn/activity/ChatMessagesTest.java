/*
 * Drives the chat screen under Robolectric with the device's logged-in user and one or two peer
 * accounts whose connections run inside the test. It checks that images, voice, places, files,
 * forwards, drafts, links and roaming history either reach a peer or appear in the message list.
 * Each test brings up accounts through ImUsers and opens ChatActivity_ with an intent from
 * RooyeeIntentBuilder. It then acts on the screen's views and polls with DeviceHost.await until a
 * peer's packet collector yields a chat message or the list shows a text. The shared inbox field
 * is set only by chatWithSunqi, so the no-argument received() works only after that call.
 */
package com.lannonix.unicorn.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.adapter.ExtendButtonAdapter;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyChat;
import com.lannonix.unicorn.xmpp.interfaces.RyMessageManager;
import com.lannonix.unicorn.xmpp.protocol.packet.RooyeeRichTextExtension;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.com.britevel.oa.DeviceHost;
import cn.com.britevel.oa.base.TestBaseApplication;
import stubs.xmpp.ImUsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 1:1 chat screen beyond sending text, with a second user on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBaseApplication.class)
public class ChatMessagesTest {

    /**
     * Supplies await, which every wait in these tests uses to poll a Callable until it returns
     * true; it is stopped after the users in tearDown.
     */
    private final DeviceHost device = new DeviceHost();
    private Application app;
    private ImUsers users;
    /**
     * Collector of chat packets arriving at the first peer; it is assigned only in chatWithSunqi
     * and is left unset in every other test.
     */
    private PacketCollector inbox;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A fresh ImUsers is built for each test around the same application and device, so
        // accounts and connections never carry over between tests.
        users = new ImUsers(app, device);
    }

    @After
    public void tearDown() throws Exception {
        // The users' connections are stopped before the device they were created with.
        users.stop();
        device.stop();
    }

    /**
     * Depth-first search that returns the first TextView whose text contains the string and which
     * isShown, meaning it and all its ancestors are visible; it returns null when nothing matches.
     */
    private static TextView shown(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        // The instanceof test sits in the loop condition, so a leaf view ends the loop at once and
        // the method returns null for it.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = shown(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Looks only inside the pull-to-refresh message list and repeats the search until the text
     * appears, because incoming messages are added asynchronously.
     */
    private void awaitShown(final ChatActivity_ chat, final String text) throws Exception {
        device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(chat.findViewById(R.id.ptrlv), text) != null;
            }
        });
    }

    private ChatActivity_ openChat(String jid) {
        return openChat(RooyeeIntentBuilder.buildChat(app, jid));
    }

    private ChatActivity_ openChat(Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its views are
        // laid out before a test touches them.
        return Robolectric.buildActivity(ChatActivity_.class, intent).setup().get();
    }

    /** Clicks the button of the chat's "more" panel, as the user does, and returns the screen it starts. */
    private Intent clickMore(ChatActivity_ chat, ExtendButtonAdapter.ExtendButton.Type type) {
        // Opens the extension panel, then idles the main looper so the grid and its adapter are in
        // place before they are read.
        chat.findViewById(R.id.img_more).performClick();
        ShadowLooper.idleMainLooper();
        GridView grid = (GridView) chat.findViewById(R.id.extend_button_gridview);
        // Buttons are matched by type, not by position; child i is passed as the view for adapter
        // position i, which lines up while the grid is scrolled to its first item.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((ExtendButtonAdapter) grid.getAdapter()).getButtonItem(i).getType() == type) {
                grid.performItemClick(grid.getChildAt(i), i, i);
                // Returns the intent the chat started, so the test can hand a result back for it
                // with receiveResult.
                return shadowOf(chat).getNextStartedActivity();
            }
        }
        // Fails the test when the panel offers no button of the requested type.
        throw new AssertionError("no button " + type);
    }

    private PacketCollector inbox(int other) {
        // Only packets of type chat are collected; the tests pass 0 for the peer registered first
        // with users.other and 1 for the second.
        return users.connection(other).getXMPPConnection().createPacketCollector(new MessageTypeFilter(Message.Type.chat));
    }

    private Message received() throws Exception {
        return received(inbox);
    }

    /** Waits for the next chat message the other user's connection receives. */
    private Message received(final PacketCollector inbox) throws Exception {
        // A one-element array lets the anonymous Callable store the packet it polled.
        final Message[] message = new Message[1];
        device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // pollResult does not block and returns null when nothing is queued; each
                // successful poll removes the packet, so two calls never return the same message.
                return (message[0] = (Message) inbox.pollResult()) != null;
            }
        });
        return message[0];
    }

    /** The device's user zhaoliu in a chat with sunqi, whose connection collects what reaches sunqi. */
    private ChatActivity_ chatWithSunqi() throws Exception {
        // The peer is brought up before the device user logs in, and its collector is created
        // before the chat opens, because a Smack collector only sees packets that arrive after it
        // exists.
        users.other("sunqi");
        users.login("zhaoliu");
        inbox = inbox(0);
        return openChat("sunqi@localhost");
    }

    /** The file the offline-file stand-in keeps under the hash an element of the message names. */
    private static File stored(Message message) {
        // Takes the first 32 lowercase hex characters after hash= (with or without a quote) from
        // the packet XML; the XML is the assertion message if no hash is found.
        Matcher hash = Pattern.compile("hash=\"?([0-9a-f]{32})").matcher(message.toXML());
        assertTrue(message.toXML(), hash.find());
        // The base directory is the stub.run.dir property, or else stub-run under java.io.tmpdir,
        // so a hash h resolves to <tmpdir>/stub-run/xmpp/data/ry_offlinefile/h.
        return new File(System.getProperty("stub.run.dir", new File(System.getProperty("java.io.tmpdir"), "stub-run").getPath()),
                "xmpp/data/ry_offlinefile/" + hash.group(1));
    }

    @Test
    public void aPickedImageIsUploadedAndSentAsAnImage() throws Exception {
        ChatActivity_ chat = chatWithSunqi();
        Intent gallery = clickMore(chat, ExtendButtonAdapter.ExtendButton.Type.photo);
        File photo = new File(app.getCacheDir(), "photo.jpg");
        // Writes a real 40x30 red JPEG at quality 90 so the upload has an actual file to send.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The gallery result carries a "files" list holding one path, and it is delivered against
        // the same intent the panel started.
        shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("files", new ArrayList<>(Collections.singletonList(photo.getPath()))));

        Message message = received();
        // The offline image element together with a stored file under its hash shows that the
        // upload finished before the message went out.
        assertTrue(message.toXML(), message.toXML().contains("<img type=\"offline\""));
        assertTrue(stored(message).isFile());
    }

    @Test
    public void aHeldRecordButtonSendsAVoiceMessage() throws Exception {
        ChatActivity_ chat = chatWithSunqi();
        // Switches the input area to voice mode; the one-second idle lets the record button become
        // visible so its position can be read.
        chat.findViewById(R.id.img_input_type).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View record = chat.findViewById(R.id.txt_record_audio);
        // getLocationInWindow gives window coordinates, so both events land one pixel inside the
        // button's top-left corner and are dispatched through the activity.
        int[] at = new int[2];
        record.getLocationInWindow(at);
        chat.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1, 0));
        // The button is held for two seconds of looper time, which is why the audio length
        // attribute is expected to start with 2.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        chat.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + 1, at[1] + 1, 0));

        Message message = received();
        assertTrue(message.toXML(), message.toXML().contains("<audio length=\"2"));
        assertTrue(stored(message).isFile());
    }

    @Test
    public void aChosenPlaceIsSentAsALocation() throws Exception {
        ChatActivity_ chat = chatWithSunqi();
        Intent locate = clickMore(chat, ExtendButtonAdapter.ExtendButton.Type.location);
        // The place arrives as the Latitude, Longitude and FormatAddress extras, and all three
        // must show up in the sent packet.
        shadowOf(chat).receiveResult(locate, Activity.RESULT_OK, new Intent().putExtra("Latitude", 22.54)
                .putExtra("Longitude", 114.06).putExtra("FormatAddress", "深圳市福田区"));

        String xml = received().toXML();
        assertTrue(xml, xml.contains("lat=\"22.54\"") && xml.contains("lon=\"114.06\"") && xml.contains("深圳市福田区"));
    }

    @Test
    public void aChosenFileGoesThroughAnOfflineFileSession() throws Exception {
        ChatActivity_ chat = chatWithSunqi();
        Intent chooser = clickMore(chat, ExtendButtonAdapter.ExtendButton.Type.file);
        // A non-ASCII file name checks that the name survives into the session-initiate element.
        File report = new File(app.getCacheDir(), "周报.txt");
        try (FileOutputStream out = new FileOutputStream(report)) {
            out.write("本周完成接口联调".getBytes("UTF-8"));
        }
        // A file chooser result carries the file as the intent's data Uri rather than as an extra.
        shadowOf(chat).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(report)));

        Message message = received();
        assertTrue(message.toXML(), message.toXML().contains("session-initiate") && message.toXML().contains("周报.txt"));
        // The stored bytes, decoded as UTF-8 just as they were written, must equal the original
        // text, so the file content arrives unchanged.
        assertEquals("本周完成接口联调", new String(Files.readAllBytes(stored(message).toPath()), "UTF-8"));
    }

    @Test
    public void aMessageFromTheOtherUserShowsInTheChat() throws Exception {
        RyChat sunqi = users.other("sunqi");
        users.login("zhaoliu");
        ChatActivity_ chat = openChat("sunqi@localhost");
        // The peer sends a message while the chat is open, and awaitShown polls until the list
        // displays it.
        sunqi.chat("zhaoliu@localhost", "收到请回复");
        awaitShown(chat, "收到请回复");
    }

    @Test
    public void aLinkInAReceivedMessageOpensInTheAppBrowser() throws Exception {
        users.other("sunqi");
        users.login("zhaoliu");
        ChatActivity_ chat = openChat("sunqi@localhost");
        String url = "http://127.0.0.1:18470/news/1";
        // sunqi's client sends the link as a url element
        Message link = new Message("zhaoliu@localhost", Message.Type.chat);
        link.setBody(url);
        RooyeeRichTextExtension rich = new RooyeeRichTextExtension();
        rich.putRichUrl(url, null);
        link.addExtension(rich);
        users.connection(0).getXMPPConnection().sendPacket(link);
        awaitShown(chat, url);

        // the user taps the middle of the link
        TextView message = shown(chat.findViewById(R.id.ptrlv), url);
        Layout layout = message.getLayout();
        // The offset of the middle character of the address; for example, an address of 30
        // characters starting at offset 4 gives 4 + 15 = 19.
        int offset = message.getText().toString().indexOf(url) + url.length() / 2;
        int line = layout.getLineForOffset(offset);
        // x is the left padding plus that character's horizontal position; y is the top padding
        // plus the middle of its line, so the touch lands inside the link text.
        float x = message.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset);
        float y = message.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        // A down event at time 0 and an up event at 50 at the same point make one tap on the
        // TextView itself.
        message.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        message.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));

        // The browser activity is read from the application's shadow, and its "url" extra must be
        // exactly the address tapped.
        assertEquals(url, shadowOf(app).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void aReceivedMessageIsForwardedToTheChosenContact() throws Exception {
        RyChat sunqi = users.other("sunqi");
        // A second peer is added, so its collector is index 1.
        users.other("wangwu");
        users.login("zhaoliu");
        PacketCollector wangwu = inbox(1);
        ChatActivity_ chat = openChat("sunqi@localhost");
        sunqi.chat("zhaoliu@localhost", "周五聚餐");
        awaitShown(chat, "周五聚餐");

        // A long press opens the message's menu dialog, and the transfer entry in it starts the
        // contact chooser.
        shown(chat.findViewById(R.id.ptrlv), "周五聚餐").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.message_transfer).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // The chooser intent must be flagged as a forward; its message index is read below, with
        // -1 used if it is missing.
        assertTrue(chooser.getBooleanExtra("isTransform", false));
        // the contact chooser opens the chat with the contact picked, as ContactChooserActivity does
        openChat(RooyeeIntentBuilder.buildChat(app, "wangwu@localhost", true, chooser.getLongExtra("tranMessageIndex", -1)));

        assertTrue(received(wangwu).getBody().contains("周五聚餐"));
    }

    @Test
    public void aForwardIsNotSentAgainWhenTheScreenTurnsToAnotherChat() throws Exception {
        users.other("sunqi");
        RyChat wangwu = users.other("wangwu");
        users.login("zhaoliu");
        PacketCollector sunqi = inbox(0);
        PacketCollector toWangwu = inbox(1);
        wangwu.chat("zhaoliu@localhost", "周五聚餐");
        // Waits until the incoming message has been stored, because its record id is what the
        // forwarding intent refers to.
        final RyMessageManager messages = RooyeeUI.getInstance().getMessageManager();
        device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !messages.getMessages("wangwu@localhost", 0, 1).isEmpty();
            }
        });
        // The id of the single record returned by getMessages with range 0 to 1 becomes the
        // forward index.
        long index = messages.getMessages("wangwu@localhost", 0, 1).iterator().next().getId();
        // The controller is kept so that a new intent can be delivered to this same activity
        // instance.
        ActivityController<ChatActivity_> chat = Robolectric.buildActivity(ChatActivity_.class,
                RooyeeIntentBuilder.buildChat(app, "wangwu@localhost", true, index)).setup();
        assertTrue(received(toWangwu).getBody().contains("周五聚餐"));

        // After the screen switches chats through newIntent, a repeated forward would reach this
        // peer first, and the first body read would then not contain the typed text.
        chat.newIntent(RooyeeIntentBuilder.buildChat(app, "sunqi@localhost"));
        ((EditText) chat.get().findViewById(R.id.edit_input)).setText("好的");
        chat.get().findViewById(R.id.txt_send).performClick();
        assertTrue(received(sunqi).getBody().contains("好的"));
    }

    @Test
    public void aPullWhoseQueryFailsEndsTheRefresh() throws Exception {
        users.login("zhaoliu");
        ChatActivity_ chat = openChat("sunqi@localhost");
        // The real manager is kept so the proxy can pass every call except getMessages through to
        // it; getMessages always throws.
        final RyMessageManager messages = chat.mMessageManager;
        chat.mMessageManager = (RyMessageManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{RyMessageManager.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getName().equals("getMessages")) {
                            // Simulates a failure in the history query that the pull triggers.
                            throw new IllegalStateException("the message table cannot be read");
                        }
                        return method.invoke(messages, args);
                    }
                });
        final PullToRefreshListView pull = (PullToRefreshListView) chat.findViewById(R.id.ptrlv);
        // what the pull's listener does
        pull.setRefreshing(false);
        // The await below can only finish if the refresh indicator is cleared even though the
        // query threw.
        chat.showLastMessage(true);
        device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !pull.isRefreshing();
            }
        });
    }

    @Test
    public void typedTextStaysAsADraftWhenTheChatIsLeft() throws Exception {
        users.login("zhaoliu");
        // A controller is used so the first screen can be taken through pause, stop and destroy.
        ActivityController<ChatActivity_> first = Robolectric.buildActivity(ChatActivity_.class,
                RooyeeIntentBuilder.buildChat(app, "sunqi@localhost")).setup();
        ((EditText) first.get().findViewById(R.id.edit_input)).setText("明天再说");
        // The first activity is fully destroyed, so the text seen in the second instance must come
        // from a saved draft and not from the same view.
        first.pause().stop().destroy();

        ChatActivity_ again = openChat("sunqi@localhost");
        // Runs any posted work so the restored draft is in the input field before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals("明天再说", ((EditText) again.findViewById(R.id.edit_input)).getText().toString());
    }

    @Test
    public void messagesReadOnAnotherDeviceComeFromTheRoamingHistory() throws Exception {
        // The device user's own account is first connected as a peer, acting as the other device
        // that reads the message.
        users.other("zhaoliu");
        PacketCollector otherDevice = inbox(0);
        RyChat sunqi = users.other("sunqi");
        // A nanoTime suffix makes the text unique, so a message left in history by an earlier run
        // cannot satisfy the check.
        String text = "在电脑上看过的消息 " + System.nanoTime();
        sunqi.chat("zhaoliu@localhost", text);
        // Confirms the other device has received the message before this device logs in.
        assertTrue(received(otherDevice).getBody().contains(text));
        users.login("zhaoliu");
        // Opening the chat is delayed until the roaming flag in the configuration is true, so the
        // message can only appear through roaming history.
        device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RooyeeUI.getInstance().getConfiguration().getBoolean("user_roaming_message_on");
            }
        });
        awaitShown(openChat("sunqi@localhost"), text);
    }
}
