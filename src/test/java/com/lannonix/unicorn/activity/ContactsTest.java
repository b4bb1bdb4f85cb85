/*
 * Exercises the contact screens against a running EMAP server and the peer's live connection:
 * finding and adding a friend, setting a remark and group, clearing history, blocking and
 * deleting. setUp logs in the device user and removes any roster entry left on either side. It
 * then waits until the contact manager no longer holds the peer, so every test begins with no
 * friendship. Tests move between screens by tapping visible text with DeviceHost.click, opening
 * each activity from the intent the previous one started, and confirming action sheets with
 * choose. befriend shortens the setup for the tests that don't use the search flow.
 */
package com.lannonix.unicorn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.britevel.oa.DeviceHost;
import cn.com.britevel.oa.MainActivity;
import cn.com.britevel.oa.utils.MangoU;

import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.interfaces.RyContactGroup;
import com.lannonix.unicorn.xmpp.interfaces.RyContactManager;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.RosterPacket;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import roboguice.RoboGuice;
import stubs.emap.EmapServer;
import stubs.emap.EmapTestSupport;
import stubs.xmpp.XmppTestSupport;

/**
 * Contacts of the logged-in zhangsan while lisi's device is online (its client agrees to friend requests): a friend
 * found by search and added shows in the contacts tab; a friend's remark and new group show on the tags screen; the
 * contact settings clear the history, block and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /**
     * Bare JID of the peer account, used for all roster and history lookups on the device side.
     */
    private static final String LISI = "lisi@localhost";

    private final DeviceHost host = new DeviceHost();
    private final Application app = RuntimeEnvironment.getApplication();
    private EmapServer emap;
    private XMPPConnection lisi;
    private RyContactManager contacts;

    @Before
    public void setUp() throws Exception {
        emap = EmapTestSupport.start();
        lisi = XmppTestSupport.peer(app, "lisi");
        XmppTestSupport.login(app, "zhangsan");
        MangoU.setUserId("zhangsan");
        // The same injected manager the screens use, so roster changes made through the UI are
        // visible here.
        contacts = RoboGuice.getInjector(app).getInstance(RyContactManager.class);
        // the stand-in keeps rosters between runs: start as strangers
        RosterEntry old = lisi.getRoster().getEntry("zhangsan@localhost");
        if (old != null) {
            lisi.getRoster().removeEntry(old);
        }
        if (contacts.getEntry(LISI) != null) {
            contacts.removeRoster(LISI, true);
        }
        // Removal completes asynchronously, so the test waits until the entry is really gone.
        host.await(new Callable<Boolean>() {
            public Boolean call() {
                return contacts.getEntry(LISI) == null;
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        RooyeeUI.getInstance().getConnection().disconnect();
        lisi.disconnect();
        host.stop();
        emap.stop();
    }

    /**
     * Requests the peer as a contact and waits until the entry is subscribed, which depends on the
     * peer's client accepting the request.
     */
    private void befriend() throws Exception {
        contacts.addRoster(LISI);
        host.await(new Callable<Boolean>() {
            public Boolean call() {
                return contacts.getEntry(LISI) != null && contacts.getEntry(LISI).isSubscription();
            }
        });
    }

    /** Taps the entry of the action sheet the screen shows. */
    private void choose(String entry) throws Exception {
        // The action sheet can appear after posted work runs, so the method waits for a showing
        // dialog and then taps the entry by its text inside the dialog's decor view.
        host.await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        DeviceHost.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), entry);
    }

    /**
     * The screens finish themselves once an action completes, and that is used as the signal to
     * continue.
     */
    private void awaitFinish(final Activity activity) throws Exception {
        host.await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    private void awaitText(final View view, final String text) throws Exception {
        host.await(new Callable<Boolean>() {
            public Boolean call() {
                return DeviceHost.texts(view).contains(text);
            }
        });
    }

    @Test
    public void aFriendFoundBySearchIsListedInTheContactsTab() throws Exception {
        SearchFriendActivity_ search = host.open(SearchFriendActivity_.class, RooyeeIntentBuilder.buildSearchFriend(app));
        EditText account = (EditText) search.findViewById(R.id.account);
        account.setText("lisi");
        // Triggers the search through the keyboard's search action, the same way the user would.
        account.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchFriendResultActivity_ result = host.open(SearchFriendResultActivity_.class, host.next(search));
        View list = result.findViewById(R.id.listView);
        awaitText(list, LISI);
        DeviceHost.click(list, LISI);
        RooyeeVCardActivity_ vcard = host.open(RooyeeVCardActivity_.class, host.next(result));
        // The first tap opens the action sheet, and choose then confirms the entry with the same
        // label.
        DeviceHost.click(vcard.findViewById(R.id.main_container), "加为好友");
        choose("加为好友");
        awaitFinish(vcard);
        // Waits until both sides hold the friendship: the peer's roster lists the device user, and
        // the device's entry is subscribed.
        host.await(new Callable<Boolean>() {
            public Boolean call() {
                return lisi.getRoster().getEntry("zhangsan@localhost") != null
                        && contacts.getEntry(LISI) != null && contacts.getEntry(LISI).isSubscription();
            }
        });

        MainActivity main = host.open(MainActivity.class, new Intent(app, MainActivity.class));
        // Opens the contacts tab by its label, then waits for the peer's nickname in the contact
        // frame.
        DeviceHost.click(main.getWindow().getDecorView(), "通讯录");
        awaitText(main.findViewById(cn.com.britevel.oa.R.id.contact_frame),
                RooyeeUI.getInstance().getJidProperty().getNickName(LISI));
    }

    @Test
    public void remarkAndGroupOfAFriendShowOnTheTagsScreen() throws Exception {
        befriend();
        ContactSettingActivity_ settings = host.open(ContactSettingActivity_.class,
                RooyeeIntentBuilder.buildContactSetting(app, LISI));

        DeviceHost.click(settings.findViewById(android.R.id.content), "修改备注名");
        ChangeNameActivity_ remark = host.open(ChangeNameActivity_.class, host.next(settings));
        ((EditText) remark.findViewById(R.id.group_name)).setText("小李");
        // Saves through the action-bar item; the remark must then be the entry's name in the
        // roster.
        shadowOf(remark).clickMenuItem(R.id.action_modify_finish);
        awaitFinish(remark);
        assertEquals("小李", contacts.getEntry(LISI).getName());

        DeviceHost.click(settings.findViewById(android.R.id.content), "分组管理");
        ChangeGroupActivity_ move = host.open(ChangeGroupActivity_.class, host.next(settings));
        move.findViewById(R.id.new_group).performClick();
        // This intent is kept because receiveResult below answers it; the new-group screen itself
        // is opened with a copy.
        Intent newGroupIntent = host.next(move);
        NewGroupActivity_ newGroup = host.open(NewGroupActivity_.class, new Intent(newGroupIntent));
        ((EditText) newGroup.findViewById(R.id.groupname_edittext)).setText("同事");
        shadowOf(newGroup).clickMenuItem(R.id.complete);
        awaitFinish(newGroup);
        // Passes the new-group screen's result code and intent back to the group screen that
        // started it, so it shows the new group as current.
        shadowOf(move).receiveResult(newGroupIntent, shadowOf(newGroup).getResultCode(), shadowOf(newGroup).getResultIntent());
        assertEquals("同事", ((TextView) move.findViewById(R.id.current_group)).getText().toString());
        shadowOf(move).clickMenuItem(R.id.complete);
        awaitFinish(move);
        assertTrue(contacts.getGroup("同事").containEntry(LISI));

        ContactTagActivity_ tags = host.open(ContactTagActivity_.class, RooyeeIntentBuilder.buildContactTag(app));
        View tagList = tags.findViewById(R.id.recycler_view);
        // A tag row shows the group name followed by its member count in parentheses, so one
        // member gives " (1)".
        awaitText(tagList, "同事 (1)");
        assertTrue(DeviceHost.texts(tagList).contains("小李"));
        DeviceHost.click(tagList, "同事 (1)");
        TagMemberActivity_ members = host.open(TagMemberActivity_.class, host.next(tags));
        awaitText(members.findViewById(android.R.id.content), "小李");
    }

    @Test
    public void settingsClearTheHistoryBlockAndDelete() throws Exception {
        befriend();
        Message message = new Message("zhangsan@localhost", Message.Type.chat);
        message.setBody("今晚加班");
        lisi.sendPacket(message);
        // Waits until the peer's message is stored, so that clearing the history has something to
        // remove.
        host.await(new Callable<Boolean>() {
            public Boolean call() {
                return !RooyeeUI.getInstance().getMessageManager().getMessages(LISI, 0, 10).isEmpty();
            }
        });
        ContactSettingActivity_ settings = host.open(ContactSettingActivity_.class,
                RooyeeIntentBuilder.buildContactSetting(app, LISI));
        View screen = settings.findViewById(android.R.id.content);
        DeviceHost.click(screen, "清空聊天记录");
        choose("清空聊天记录");
        // History is cleared asynchronously; the test waits until the query for the peer returns
        // nothing.
        host.await(new Callable<Boolean>() {
            public Boolean call() {
                return RooyeeUI.getInstance().getMessageManager().getMessages(LISI, 0, 10).isEmpty();
            }
        });

        DeviceHost.click(screen, "加入黑名单");
        choose("加入黑名单");
        awaitFinish(settings);
        host.await(new Callable<Boolean>() {
            public Boolean call() {
                // The block group may not exist before anyone has been blocked, hence the null
                // check.
                RyContactGroup block = contacts.getGroup(RyContactGroup.GroupType.block);
                return block != null && block.containEntry(LISI);
            }
        });

        settings = host.open(ContactSettingActivity_.class, RooyeeIntentBuilder.buildContactSetting(app, LISI));
        DeviceHost.click(settings.findViewById(android.R.id.content), "删除好友");
        choose("删除好友");
        awaitFinish(settings);
        host.await(new Callable<Boolean>() {
            public Boolean call() {
                RosterEntry entry = lisi.getRoster().getEntry("zhangsan@localhost");
                // Deletion is complete when the device has no entry for the peer and the peer's
                // entry for the device user is gone or no longer two-way.
                return contacts.getEntry(LISI) == null
                        && (entry == null || entry.getType() != RosterPacket.ItemType.both);
            }
        });
    }
}
