/*
 * Exercises discussions through their screens with ImUsers accounts. startDiscussion runs the
 * create flow from my groups and answers the contact chooser by hand, awaitMembers waits for the
 * app's own copy of the discussion, and membersOnServer asks the server directly over another
 * account. Each test logs the device user in, starts a discussion, then works its settings screen
 * or the groups list; tearDown stops the accounts before the device.
 */
package com.lannonix.unicorn.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyDiscussion;

import org.jivesoftware.smack.util.SyncPacketSend;
import org.jivesoftware.smack.packet.IQ;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import cn.com.britevel.oa.DeviceHost;
import cn.com.britevel.oa.base.TestBaseApplication;
import stubs.xmpp.ImUsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Discussions (ad-hoc group chats): started from my groups, then their settings and members. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBaseApplication.class)
public class DiscussionTest {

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
     * Each screen gets a copy of the intent and runs the full setup lifecycle.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, new Intent(intent)).setup().get();
    }

    /**
     * putStringArrayListExtra needs an ArrayList, so the varargs are copied rather than returned
     * as the fixed-size Arrays.asList view.
     */
    private static ArrayList<String> jids(String... jids) {
        return new ArrayList<>(Arrays.asList(jids));
    }

    /** Starts a discussion from my groups with the contacts chosen, as the user does; returns its JID. */
    private String startDiscussion(String... contacts) throws Exception {
        MyGroupsActivity_ groups = open(MyGroupsActivity_.class, RooyeeIntentBuilder.buildMyGroups(app));
        shadowOf(groups).clickMenuItem(R.id.group_add);
        // The group_add menu item opens a popup; its create-discussion entry is clicked in the
        // latest popup the application shadow recorded.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.group_pop_create_discussion).performClick();
        Intent chooser = shadowOf(groups).getNextStartedActivity();
        // The contact chooser never runs. Its intent is answered with RESULT_OK and a resultJids
        // list, as the chooser would return the picked JIDs.
        shadowOf(groups).receiveResult(chooser, Activity.RESULT_OK, new Intent().putStringArrayListExtra("resultJids", jids(contacts)));
        Intent chat = device.next(groups);
        // Only the action is compared, so the JID passed to buildChat for the reference intent
        // does not matter. The jid extra of the started chat is the new discussion's JID.
        assertEquals(RooyeeIntentBuilder.buildChat(app, "x").getAction(), chat.getAction());
        return chat.getStringExtra("jid");
    }

    private void awaitMembers(final String discussion, final String... members) throws Exception {
        device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The discussion is null until the app learns of it, which counts as not yet.
                // containsAll allows other members, so callers may name only the ones just added.
                RyDiscussion mine = RooyeeUI.getInstance().getDiscussionManager().getDiscussion(discussion);
                return mine != null && mine.getMembers().containsAll(Arrays.asList(members));
            }
        });
    }

    @Test
    public void aDiscussionStartedWithChosenContactsIncludesThem() throws Exception {
        users.other("sunqi");
        users.login("zhaoliu");
        String discussion = startDiscussion("sunqi@localhost", "zhouba@localhost");
        // The toast names the chosen contacts without their domain, joined by 、.
        assertEquals("已与 sunqi、zhouba 创建讨论组", ShadowToast.getTextOfLatestToast());
        // The creator counts among the members too.
        awaitMembers(discussion, "zhaoliu@localhost", "sunqi@localhost", "zhouba@localhost");

        final MyGroupsActivity_ groups = open(MyGroupsActivity_.class, RooyeeIntentBuilder.buildMyGroups(app));
        // After this click the pager must show the discussion's nickname from the JID property.
        groups.findViewById(R.id.discuss_layout_text).performClick();
        device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String name = RooyeeUI.getInstance().getJidProperty().getNickName(discussion);
                return DeviceHost.texts(groups.findViewById(R.id.view_pager)).contains(name);
            }
        });
    }

    @Test
    public void theSettingsRenameTheDiscussionAndAddMembers() throws Exception {
        users.login("zhaoliu");
        final String discussion = startDiscussion("sunqi@localhost");
        awaitMembers(discussion, "sunqi@localhost");
        final DiscussionSettingActivity_ settings = open(DiscussionSettingActivity_.class, RooyeeIntentBuilder.buildDiscussionSetting(app, discussion));
        device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DeviceHost.texts(settings.findViewById(R.id.listView)).contains("sunqi");
            }
        });
        settings.findViewById(R.id.view_chat_setting_name).performClick();
        ChangeNameActivity_ rename = open(ChangeNameActivity_.class, shadowOf(settings).getNextStartedActivity());
        ((EditText) rename.findViewById(R.id.group_name)).setText("年会筹备");
        shadowOf(rename).clickMenuItem(R.id.action_modify_finish);
        device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The subject is read from the app's discussion, so the wait ends once the rename
                // is known locally.
                return "年会筹备".equals(RooyeeUI.getInstance().getDiscussionManager().getDiscussion(discussion).getSubject());
            }
        });

        settings.findViewById(R.id.chat_add).performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        // Adding members uses the same chooser contract as startDiscussion: a resultJids list
        // answered to the started intent.
        shadowOf(settings).receiveResult(chooser, Activity.RESULT_OK, new Intent().putStringArrayListExtra("resultJids", jids("zhouba@localhost")));
        awaitMembers(discussion, "zhouba@localhost");
    }

    /** The members the server lists for the discussion, as another user asks for them. */
    private String membersOnServer(String discussion) throws Exception {
        // An IQ with no type set goes as Smack's default GET to the discussion JID. It is sent
        // over users.connection(0), another member's connection, since the device user is expected
        // to have left. The reply is awaited for at most 10000 ms and returned as XML for
        // substring checks.
        IQ query = new IQ() {
            @Override
            public String getChildElementXML() {
                return "<query xmlns=\"urn:xmpp:rooyee:discussion:v1:member\"/>";
            }
        };
        query.setTo(discussion);
        return SyncPacketSend.getReply(users.connection(0).getXMPPConnection(), query, 10000).toXML();
    }

    @Test
    public void quittingADiscussionLeavesIt() throws Exception {
        users.other("sunqi");
        users.login("zhaoliu");
        final String discussion = startDiscussion("sunqi@localhost");
        awaitMembers(discussion, "sunqi@localhost");
        final DiscussionSettingActivity_ settings = open(DiscussionSettingActivity_.class, RooyeeIntentBuilder.buildDiscussionSetting(app, discussion));
        settings.findViewById(R.id.chat_setting_join_quit).performClick();
        // Quitting asks for confirmation. The positive button of the latest alert dialog confirms
        // it, and the settings screen finishing marks the quit as done.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return settings.isFinishing();
            }
        });
        assertTrue(RooyeeUI.getInstance().getDiscussionManager().getDiscussion(discussion) == null);
        String members = membersOnServer(discussion);
        // Passing members as the message prints the server's reply when the check fails.
        assertTrue(members, members.contains("sunqi@localhost") && !members.contains("zhaoliu@localhost"));
    }
}
