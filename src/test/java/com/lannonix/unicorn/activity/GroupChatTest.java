/*
 * Runs group chats through their screens against ImUsers accounts. groupWithSunqi makes a group
 * the device user owns and another account joins, while groupOfSunqi makes one owned by that
 * account alone. inbox and received read what other accounts get, and awaitMember waits for the
 * app's own copy of a joined room. The tests type into the chat screen and answer pickers and
 * choosers by hand where only the result matters. They then check the sent XML or the screens that
 * follow.
 */
package com.lannonix.unicorn.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.helper.IntentExtra;
import com.lannonix.unicorn.helper.QRCodeCaptureResultHandler;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyChat;
import com.lannonix.unicorn.xmpp.interfaces.RyGroupChat;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

import cn.com.britevel.oa.DeviceHost;
import cn.com.britevel.oa.base.TestBaseApplication;
import stubs.xmpp.ImUsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Group chats through their screens: a group's chat and @-reminds, creating a group, my groups, joining from a QR code or a search. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBaseApplication.class)
public class GroupChatTest {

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

    /** Collects the messages that reach another user's connection. */
    private PacketCollector inbox(int other) {
        // other indexes users' other accounts; in aRemindPutBeforeAnEarlierOneIsSentInTextOrder,
        // lisi is 0 because it was added first.
        return users.connection(other).getXMPPConnection().createPacketCollector(new PacketTypeFilter(Message.class));
    }

    /**
     * Drains the collector with non-blocking pollResult on each check and returns the first
     * message whose XML contains the text. Messages read past are dropped, so a later call on the
     * same collector cannot see them. The one-element array carries the match out of the anonymous
     * class.
     */
    private Message received(final PacketCollector inbox, final String containing) throws Exception {
        final Message[] message = new Message[1];
        device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Message next; (next = (Message) inbox.pollResult()) != null; ) {
                    if (next.toXML().contains(containing)) {
                        message[0] = next;
                        return true;
                    }
                }
                return false;
            }
        });
        return message[0];
    }

    /** zhaoliu, the device's user, owns a new group that sunqi has joined; both are in the room. */
    private String groupWithSunqi(String name) throws Exception {
        users.other("sunqi");
        users.login("zhaoliu");
        final String room = ImUsers.newRoom();
        device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RooyeeUI.getInstance().getGroupChatManager().isReady();
            }
        });
        // create is called only after the group chat manager reports ready.
        RooyeeUI.getInstance().getGroupChatManager().create(room, name);
        // The other account at index 0 joins the room; the wait below checks only that the app's
        // own copy is online.
        users.groups(0).add(room);
        device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RyGroupChat mine = RooyeeUI.getInstance().getGroupChatManager().getGroupChat(room);
                return mine != null && mine.isOnline();
            }
        });
        return room;
    }

    @Test
    public void membersMessagesShowInTheGroupChatAndRepliesReachThem() throws Exception {
        final String room = groupWithSunqi("项目组");
        final PacketCollector sunqiInbox = inbox(0);
        final ChatActivity_ chat = Robolectric.buildActivity(ChatActivity_.class, RooyeeIntentBuilder.buildChat(app, room)).setup().get();

        RyChat sunqi = users.chat(0);
        sunqi.groupChat(room, "今天的进度怎么样");
        device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Matching on toString lets the message be found inside a longer text.
                return DeviceHost.texts(chat.findViewById(R.id.ptrlv)).toString().contains("今天的进度怎么样");
            }
        });
        ((EditText) chat.findViewById(R.id.edit_input)).setText("接口已联调完");
        chat.findViewById(R.id.txt_send).performClick();
        Message reply = received(sunqiInbox, "接口已联调完");
        // The reply comes from the room's occupant address, whose resource is the device user's
        // bare JID.
        assertEquals(room + "/zhaoliu@localhost", reply.getFrom());
    }

    @Test
    public void anAtOpensTheMemberPickerAndThePickedMemberIsReminded() throws Exception {
        String room = groupWithSunqi("项目组");
        PacketCollector sunqiInbox = inbox(0);
        ChatActivity_ chat = Robolectric.buildActivity(ChatActivity_.class, RooyeeIntentBuilder.buildChat(app, room)).setup().get();
        EditText input = (EditText) chat.findViewById(R.id.edit_input);
        // Typing @ starts the member picker, which is then built from a copy of that intent.
        input.getText().append("@");
        Intent picker = shadowOf(chat).getNextStartedActivity();
        final GroupMemberActivity_ members = Robolectric.buildActivity(GroupMemberActivity_.class, new Intent(picker)).setup().get();
        device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DeviceHost.texts(members.getWindow().getDecorView()).contains("sunqi");
            }
        });
        DeviceHost.click(members.getWindow().getDecorView(), "sunqi");
        assertTrue(members.isFinishing());
        // The picker's own result code and intent are handed back to the chat for the request it
        // started.
        shadowOf(chat).receiveResult(picker, shadowOf(members).getResultCode(), shadowOf(members).getResultIntent());
        input.getText().append("请看一下");
        chat.findViewById(R.id.txt_send).performClick();

        Message message = received(sunqiInbox, "请看一下");
        // The message must carry a remind element naming the picked member's JID.
        assertTrue(message.toXML(), message.toXML().contains("<remind") && message.toXML().contains("jid=\"sunqi@localhost\""));
    }

    @Test
    public void aRemindPutBeforeAnEarlierOneIsSentInTextOrder() throws Exception {
        users.other("lisi");
        String room = groupWithSunqi("项目组"); // lisi, the first other user, joins here
        // sunqi is the second other account here, so groups(1) adds sunqi to the room.
        users.groups(1).add(room);
        PacketCollector lisiInbox = inbox(0);
        ChatActivity_ chat = Robolectric.buildActivity(ChatActivity_.class, RooyeeIntentBuilder.buildChat(app, room)).setup().get();
        EditText input = (EditText) chat.findViewById(R.id.edit_input);
        input.getText().append("下午开会 ");
        input.getText().append("@");
        // The picker is skipped: each started intent is answered with RESULT_OK and a jid extra.
        // The first is for sunqi, after 下午开会 and a space.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("jid", "sunqi@localhost"));
        // then an @ at the start of the text for a second member
        input.setSelection(0);
        input.getText().insert(0, "@");
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("jid", "lisi@localhost"));
        chat.findViewById(R.id.txt_send).performClick();

        String xml = received(lisiInbox, "下午开会").toXML();
        // The lisi mention now stands first in the text though it was picked second, so its remind
        // must precede sunqi's in the XML; indexOf ≥ 0 also checks that it is there.
        assertTrue(xml, xml.indexOf("jid=\"lisi@localhost\"") >= 0 && xml.indexOf("jid=\"lisi@localhost\"") < xml.indexOf("jid=\"sunqi@localhost\""));
    }

    @Test
    public void aGroupIsCreatedFromItsNameAvatarAndChosenMembers() throws Exception {
        users.other("sunqi");
        users.login("zhaoliu");
        PacketCollector sunqiInbox = inbox(0);
        GroupCreatorActivity_ creator = Robolectric.buildActivity(GroupCreatorActivity_.class,
                RooyeeIntentBuilder.buildGroupCreator(app)).setup().get();
        // idleMainLooper runs what the creator posted during setup before the name is typed, and
        // again between the two action_next clicks; the second click starts the member chooser.
        ShadowLooper.idleMainLooper();
        ((EditText) creator.findViewById(R.id.edit_name)).setText("周末羽毛球");
        shadowOf(creator).clickMenuItem(R.id.action_next);
        ShadowLooper.idleMainLooper();
        shadowOf(creator).clickMenuItem(R.id.action_next);
        Intent chooser = shadowOf(creator).getNextStartedActivity();
        shadowOf(creator).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("resultJids", new ArrayList<>(Collections.singletonList("sunqi@localhost"))));

        Message invite = received(sunqiInbox, "<invite");
        // The room's JID is the from address of the invite the chosen member gets; the invite must
        // name the device user.
        String room = invite.getFrom();
        assertTrue(invite.toXML(), invite.toXML().contains("from=\"zhaoliu@localhost\""));
        // The name typed in the creator must be the group's name in the app's manager.
        assertEquals("周末羽毛球", RooyeeUI.getInstance().getGroupChatManager().getGroupChat(room).getName());
        // After creation the creator starts the group chat screen, compared by action.
        assertEquals(RooyeeIntentBuilder.buildGroupchat(app).getAction(), device.next(creator).getAction());
    }

    @Test
    public void myGroupsListsTheGroupAndOpensItsChat() throws Exception {
        final String room = groupWithSunqi("羽毛球队");
        final MyGroupsActivity_ groups = Robolectric.buildActivity(MyGroupsActivity_.class, RooyeeIntentBuilder.buildMyGroups(app)).setup().get();
        device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DeviceHost.texts(groups.findViewById(R.id.view_pager)).contains("羽毛球队");
            }
        });
        DeviceHost.click(groups.findViewById(R.id.view_pager), "羽毛球队");
        Intent chat = device.next(groups);
        assertEquals(RooyeeIntentBuilder.buildChat(app, room).getAction(), chat.getAction());
        // The chat intent carries the room's JID in its jid extra.
        assertEquals(room, chat.getStringExtra("jid"));
    }

    /** sunqi owns a new group anyone may join; zhaoliu, the device's user, is not in it. */
    private String groupOfSunqi(String name) throws Exception {
        users.other("sunqi");
        users.login("zhaoliu");
        String room = ImUsers.newRoom();
        // The group is made over the other account's connection, so the device user learns of it
        // only through the QR code or the search in the tests.
        users.groups(0).create(room, name);
        return room;
    }

    private void awaitMember(final String room) throws Exception {
        device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RyGroupChat joined = RooyeeUI.getInstance().getGroupChatManager().getGroupChat(room);
                return joined != null && joined.isOnline();
            }
        });
    }

    @Test
    public void aScannedGroupCodeOpensTheGroupToJoin() throws Exception {
        String room = groupOfSunqi("读书会");
        Activity scanner = Robolectric.buildActivity(Activity.class).setup().get();
        // A bare Activity hosts the scan result, with the decoded text xmpp:<room>?groupchatjoin
        // as a scanner would return it; the join screen is built from the intent it then started.
        QRCodeCaptureResultHandler.onActivityResult(RooyeeUI.getInstance().getJidProperty(), scanner, Activity.RESULT_OK,
                new Intent().putExtra(IntentExtra.RESULT_TEXT, "xmpp:" + room + "?groupchatjoin"), RooyeeUI.getInstance().getFeatureManager());
        GroupChatTransactionActivity_ join = Robolectric.buildActivity(GroupChatTransactionActivity_.class,
                shadowOf(scanner).getNextStartedActivity()).setup().get();
        // A user outside the group sees 加入该群 on the join button.
        assertEquals("加入该群", ((TextView) join.findViewById(R.id.btn_join)).getText().toString());
        join.findViewById(R.id.btn_join).performClick();
        awaitMember(room);
    }

    @Test
    public void aPublicGroupIsFoundByNameAndJoined() throws Exception {
        // A clock-based suffix makes a name left by an earlier run unlikely to match the search.
        final String name = "摄影" + System.nanoTime() % 100000;
        String room = groupOfSunqi(name);
        SearchGroupActivity_ search = Robolectric.buildActivity(SearchGroupActivity_.class, RooyeeIntentBuilder.buildSearchGroup(app)).setup().get();
        ((EditText) search.findViewById(R.id.search_group_name)).setText(name);
        shadowOf(search).clickMenuItem(R.id.action_search_group);
        // The search menu item starts the result screen, built here from its intent.
        final SearchGroupResultActivity_ result = Robolectric.buildActivity(SearchGroupResultActivity_.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DeviceHost.texts(result.findViewById(R.id.search_group_result_list)).contains(name);
            }
        });
        DeviceHost.click(result.findViewById(R.id.search_group_result_list), name);
        // Choosing a result opens a dialog whose 加入 button joins the room.
        DeviceHost.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "加入");
        awaitMember(room);
    }
}
