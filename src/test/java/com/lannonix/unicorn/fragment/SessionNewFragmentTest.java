/*
 * Logs zhaoliu in, opens the message tab of MainActivity and drives it from the far side: accounts
 * created with users.other send chats, headlines and friend requests, and each test polls the
 * list's visible texts until the expected rows appear. awaitShown and unread read the list only
 * through DeviceHost.texts, so rows are found by what they display, not by position in an adapter.
 * Each test creates its other accounts, logs in and only then opens the tab. setUp gives every
 * test a fresh ImUsers, and tearDown stops it before the device host.
 */
package com.lannonix.unicorn.fragment;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.activity.ChatActivity_;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.xmpp.interfaces.RyChat;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.Callable;

import cn.com.britevel.oa.DeviceHost;
import cn.com.britevel.oa.MainActivity;
import cn.com.britevel.oa.R;
import cn.com.britevel.oa.base.TestBaseApplication;
import cn.com.britevel.oa.utils.MangoU;
import stubs.xmpp.ImUsers;

import static org.junit.Assert.assertEquals;

/** The conversation list of the message tab: recents with unread counts, the connection banner, the invite-center row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBaseApplication.class)
public class SessionNewFragmentTest {

    private final DeviceHost device = new DeviceHost();
    private Application app;
    private ImUsers users;
    private MainActivity main;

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

    /** The message tab of the main screen, as zhaoliu opens it. */
    private View messages() {
        // The user id is set before MainActivity is built, so the main screen starts as zhaoliu;
        // setup() takes it through create, start and resume before the tab label is clicked.
        MangoU.setUserId("zhaoliu");
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        DeviceHost.click(main.getWindow().getDecorView(), "消息");
        return main.findViewById(R.id.message_frame);
    }

    private void awaitShown(final View view, final String... texts) throws Exception {
        device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The texts are joined into one string, so each wanted text only has to appear as
                // a substring somewhere in the list, not as a whole row.
                String shown = DeviceHost.texts(view).toString();
                for (String text : texts) {
                    if (!shown.contains(text)) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /** The unread count of the row showing text (its summary, then its time, then the count), or null. */
    private static String unread(View list, String text) {
        List<String> shown = DeviceHost.texts(list);
        // Texts come in display order: a row's summary, then its time, then the count. The count
        // must be all digits, so anything else in that place gives null. For example, texts
        // [sunqi, hello, 10:02, 1] with text hello give index 1, and index 3 holds the count 1.
        int row = shown.indexOf(text);
        return row + 2 < shown.size() && shown.get(row + 2).matches("\\d+") ? shown.get(row + 2) : null;
    }

    @Test
    public void aNewMessageListsItsConversationWithTheUnreadCountAndOpensTheChat() throws Exception {
        RyChat sunqi = users.other("sunqi");
        users.login("zhaoliu");
        final View list = messages();
        // A suffix taken from the clock keeps the message text varying from run to run.
        final String text = "周会改到三点 " + System.nanoTime() % 1000;
        sunqi.chat("zhaoliu@localhost", text);
        awaitShown(list, text);
        // One message from sunqi makes the count 1.
        assertEquals("1", unread(list, text));
        DeviceHost.click(list, text);
        Intent chat = device.next(main);
        // Only the action is compared, so any jid serves when building the expected chat intent;
        // which chat opens is checked through the jid extra.
        assertEquals(RooyeeIntentBuilder.buildChat(app, "x").getAction(), chat.getAction());
        assertEquals("sunqi@localhost", chat.getStringExtra("jid"));
        // Opening the chat must clear the badge; the wait ends once unread finds no count after
        // the row's time.
        device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return unread(list, text) == null;
            }
        });
    }

    @Test
    public void headlinesFromTwoSendersEachListTheirConversation() throws Exception {
        users.other("sunqi");
        users.other("lisi");
        users.login("zhaoliu");
        final View list = messages();
        final String[] senders = {"sunqi@localhost", "lisi@localhost"};
        // connection(other) belongs to the account made by the other(...) call of the same index,
        // so senders[other] names who sent each headline.
        for (int other = 0; other < 2; other++) {
            Message headline = new Message("zhaoliu@localhost", Message.Type.headline);
            headline.setBody("系统通知");
            users.connection(other).getXMPPConnection().sendPacket(headline);
            // The loop index keeps changing, so the anonymous Callable needs a final copy of it to
            // capture.
            final int shown = other;
            device.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    List<String> texts = DeviceHost.texts(list);
                    // Each pass waits for the nicknames of every sender so far, so the second
                    // headline must add lisi's row without dropping sunqi's. Nicknames are
                    // resolved through RooyeeUI's jid property, as the list shows them.
                    for (int i = 0; i <= shown; i++) {
                        if (!texts.contains(RooyeeUI.getInstance().getJidProperty().getNickName(senders[i]))) {
                            return false;
                        }
                    }
                    return true;
                }
            });
        }
    }

    /** Leaves sunqi's chat with the input set to text. */
    private void leaveChat(String text) {
        // The chat is built and resumed, its input is filled, and it is then paused, stopped and
        // destroyed, so the list sees the chat being left with that input.
        ActivityController<ChatActivity_> chat = Robolectric.buildActivity(ChatActivity_.class,
                RooyeeIntentBuilder.buildChat(app, "sunqi@localhost")).setup();
        ((EditText) chat.get().findViewById(com.lannonix.unicorn.uicomponent.R.id.edit_input)).setText(text);
        chat.pause().stop().destroy();
    }

    @Test
    public void aDraftLeftInAChatShowsOnItsRowUntilItIsCleared() throws Exception {
        RyChat sunqi = users.other("sunqi");
        users.login("zhaoliu");
        View list = messages();
        String text = "周会改到三点 " + System.nanoTime() % 1000;
        sunqi.chat("zhaoliu@localhost", text);
        awaitShown(list, text);
        leaveChat("收到，我");
        // The row shows the draft text behind the draft marker instead of the last message.
        awaitShown(list, "[草稿]收到，我");
        // Leaving the chat with an empty input removes the draft, and the row falls back to the
        // last received message.
        leaveChat("");
        awaitShown(list, text);
    }

    @Test
    public void theBannerShowsWhileTheConnectionIsDown() throws Exception {
        users.login("zhaoliu");
        View list = messages();
        // The connection is dropped only after the tab is up, so the banner must appear on a list
        // already shown; its text is the uicomponent string resource.
        RooyeeUI.getInstance().getConnection().disconnect();
        awaitShown(list, app.getString(com.lannonix.unicorn.uicomponent.R.string.tip_net_unavailable));
    }

    @Test
    public void aFriendRequestRowOpensTheInviteCenter() throws Exception {
        users.other("sunqi");
        users.forget(0, "zhaoliu@localhost");
        users.login("zhaoliu");
        View list = messages();
        // The subscribe presence goes from sunqi's connection to zhaoliu. The list must show both
        // the invite row title and the request summary naming sunqi before the row is tapped.
        Presence request = new Presence(Presence.Type.subscribe);
        request.setTo("zhaoliu@localhost");
        users.connection(0).getXMPPConnection().sendPacket(request);
        awaitShown(list, "邀请通知", "sunqi 请求添加你为好友");
        DeviceHost.click(list, "邀请通知");
        // Only the action is compared with the invite-center intent.
        assertEquals(RooyeeIntentBuilder.buildInviteCenter(app).getAction(), device.next(main).getAction());
    }
}
