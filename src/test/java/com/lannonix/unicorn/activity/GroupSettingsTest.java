/*
 * Drives the group settings and management activities under Robolectric against a running chat
 * server. Two accounts are logged in: the device's own user, and a second user whose group-chat
 * manager the test keeps in a field. Each test builds a group and opens each screen from the
 * intent the previous screen started. It then acts on views or menu items and polls through
 * DeviceHost.await until the room's name, type, category or member list shows the change. The room
 * name and the second manager are shared by the helpers and set fresh in each test, and setUp and
 * tearDown create and stop the user harness and the device around every test.
 */
package com.lannonix.unicorn.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.helper.RooyeeIntentBuilder;
import com.lannonix.unicorn.uicomponent.R;
import com.lannonix.unicorn.xmpp.impl.RyXMPPGroupChatManager;
import com.lannonix.unicorn.xmpp.interfaces.RyGroupChat;
import com.lannonix.unicorn.xmpp.interfaces.RyGroupChatManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import cn.com.britevel.oa.DeviceHost;
import cn.com.britevel.oa.base.TestBaseApplication;
import stubs.xmpp.ImUsers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A group's settings and management screens, with the group on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBaseApplication.class)
public class GroupSettingsTest {

    /**
     * Host whose await polls a condition until it holds. It is handed to ImUsers and stopped last
     * in tearDown.
     */
    private final DeviceHost device = new DeviceHost();
    private Application app;
    private ImUsers users;
    /**
     * Room of the current test. It is set by groupWithSunqi, or directly in aMemberQuitsTheGroup,
     * then read by awaitMember and by the intents that open each screen.
     */
    private String room;
    /**
     * Group-chat manager of the second account, index 0 of users.groups. The tests read room info
     * through it as another member of the room sees it.
     */
    private RyXMPPGroupChatManager sunqi;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        users = new ImUsers(app, device);
    }

    @After
    public void tearDown() throws Exception {
        // Stops the accounts before the device host they were created with.
        users.stop();
        device.stop();
    }

    /** zhaoliu, the device's user, owns a group that sunqi has joined. */
    private void groupWithSunqi() throws Exception {
        // The second account is started at index 0, then the device logs in as the owner.
        users.other("sunqi");
        users.login("zhaoliu");
        room = ImUsers.newRoom();
        // Blocks until the device's group-chat manager reports ready, since create below goes
        // through that manager.
        device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RooyeeUI.getInstance().getGroupChatManager().isReady();
            }
        });
        RooyeeUI.getInstance().getGroupChatManager().create(room, "项目组");
        sunqi = users.groups(0);
        sunqi.add(room);
        // Returns only once the owner's copy of the room lists the joiner as an ordinary member.
        awaitMember("sunqi@localhost", RyGroupChat.MemberType.member);
    }

    /** Waits until the server lists the member with that standing (null: no longer a member). */
    private void awaitMember(final String jid, final RyGroupChat.MemberType type) throws Exception {
        // Re-reads the member list on every poll. found keeps the type of the last entry whose JID
        // matches and stays null when none matches, so passing null waits for removal. Example:
        // members owner and sunqi@localhost as admin, asked for admin, gives admin == admin and
        // the wait ends.
        device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                RyGroupChat.MemberType found = null;
                for (RyGroupChat.Member member : RooyeeUI.getInstance().getGroupChatManager().getGroupChat(room).getMembers()) {
                    if (member.getJid().equals(jid)) {
                        found = member.getType();
                    }
                }
                return found == type;
            }
        });
    }

    private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        // Builds the activity from a copy of the intent and runs it through create, start and
        // resume via setup.
        return Robolectric.buildActivity(type, new Intent(intent)).setup().get();
    }

    /**
     * Opens the settings screen for the current room and waits until its member list shows the
     * second account's name, so later clicks act on a loaded screen.
     */
    private GroupSettingActivity_ settings() throws Exception {
        final GroupSettingActivity_ settings = open(GroupSettingActivity_.class, RooyeeIntentBuilder.buildGroupSetting(app, room));
        device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DeviceHost.texts(settings.findViewById(R.id.listView)).contains("sunqi");
            }
        });
        return settings;
    }

    /**
     * Taps the name row, feeds the started intent to the rename screen and submits a new name from
     * its menu. Passes once the other member reads that name from the server.
     */
    @Test
    public void theSettingsListTheMembersAndRenameTheGroup() throws Exception {
        groupWithSunqi();
        GroupSettingActivity_ settings = settings();
        settings.findViewById(R.id.view_chat_setting_name).performClick();
        // getNextStartedActivity yields the intent the click asked for. Robolectric does not
        // launch it, so the test builds the activity itself.
        ChangeNameActivity_ rename = open(ChangeNameActivity_.class, shadowOf(settings).getNextStartedActivity());
        ((EditText) rename.findViewById(R.id.group_name)).setText("攻坚组");
        shadowOf(rename).clickMenuItem(R.id.action_modify_finish);
        device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return "攻坚组".equals(sunqi.getGroupChatInfo(room).getRoomName());
            }
        });
    }

    /**
     * Walks from settings to management, then to the administrator setter and the selector, and
     * hands the selector's result back to the setter by hand.
     */
    @Test
    public void aMemberIsMadeAnAdministrator() throws Exception {
        groupWithSunqi();
        GroupSettingActivity_ settings = settings();
        settings.findViewById(R.id.view_chat_setting_manage).performClick();
        GroupManageEntryActivity_ manage = open(GroupManageEntryActivity_.class, shadowOf(settings).getNextStartedActivity());
        manage.findViewById(R.id.txt_set_administrator).performClick();
        final GroupAdministratorSetterActivity_ setter = open(GroupAdministratorSetterActivity_.class, shadowOf(manage).getNextStartedActivity());
        // After the edit menu item, the list is polled until the add-administrator row is shown;
        // only then can it be clicked.
        shadowOf(setter).clickMenuItem(R.id.edit);
        device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DeviceHost.texts(setter.findViewById(R.id.rv_list)).contains("添加管理员");
            }
        });
        DeviceHost.click(setter.findViewById(R.id.rv_list), "添加管理员");
        // Kept so that receiveResult can pair the result with the request that started the
        // selector.
        Intent pick = shadowOf(setter).getNextStartedActivity();
        final GroupAdministratorSelectorActivity_ selector = open(GroupAdministratorSelectorActivity_.class, pick);
        device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DeviceHost.texts(selector.getWindow().getDecorView()).contains("sunqi");
            }
        });
        DeviceHost.click(selector.getWindow().getDecorView(), "sunqi");
        shadowOf(selector).clickMenuItem(R.id.submit);
        // Results are not passed between activities built this way, so the selector's result code
        // and intent go to the setter as the answer to pick.
        shadowOf(setter).receiveResult(pick, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        // The change counts only when the owner's copy of the room lists the member as admin.
        awaitMember("sunqi@localhost", RyGroupChat.MemberType.admin);
    }

    /**
     * Opens management straight from its intent and submits the selector with the delete menu
     * item. Passing null to awaitMember waits until the member is gone.
     */
    @Test
    public void aMemberIsRemovedFromTheGroup() throws Exception {
        groupWithSunqi();
        GroupManageEntryActivity_ manage = open(GroupManageEntryActivity_.class, RooyeeIntentBuilder.buildGroupManager(app, room));
        manage.findViewById(R.id.txt_delete_member).performClick();
        final GroupAdministratorSelectorActivity_ selector = open(GroupAdministratorSelectorActivity_.class, shadowOf(manage).getNextStartedActivity());
        device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DeviceHost.texts(selector.getWindow().getDecorView()).contains("sunqi");
            }
        });
        DeviceHost.click(selector.getWindow().getDecorView(), "sunqi");
        shadowOf(selector).clickMenuItem(R.id.delete);
        awaitMember("sunqi@localhost", null);
    }

    /**
     * Here the second account owns the room and the device user joins it, so quitting removes the
     * device user from someone else's group.
     */
    @Test
    public void aMemberQuitsTheGroup() throws Exception {
        users.other("sunqi");
        users.login("zhaoliu");
        room = ImUsers.newRoom();
        users.groups(0).create(room, "读书会");
        RooyeeUI.getInstance().getGroupChatManager().join(room, "");
        // awaitMember reads the device's own copy of the room, which exists once the join has gone
        // through.
        awaitMember("zhaoliu@localhost", RyGroupChat.MemberType.member);
        final GroupSettingActivity_ settings = open(GroupSettingActivity_.class, RooyeeIntentBuilder.buildGroupSetting(app, room));
        settings.findViewById(R.id.chat_setting_quit).performClick();
        // The quit click shows a confirmation dialog, and its positive button confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return settings.isFinishing();
            }
        });
        // Once the screen is finishing, the device's manager no longer returns the room.
        assertEquals(null, RooyeeUI.getInstance().getGroupChatManager().getGroupChat(room));
        // Checked from the owner's side: the wait ends once no member entry carries the device
        // user's JID.
        device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                for (RyGroupChat.Member member : users.groups(0).getGroupChat(room).getMembers()) {
                    if (member.getJid().equals("zhaoliu@localhost")) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /**
     * Thin wrapper over device.await, used for room-info checks.
     */
    private void awaitInfo(final Callable<Boolean> check) throws Exception {
        device.await(check);
    }

    /**
     * The group-settings entry opens a dialog rather than an activity. The test waits for the
     * dialog to show the option label, picks that option, and passes once the other member sees
     * the room type joinByConfirm.
     */
    @Test
    public void whoMayJoinIsSetInTheManagement() throws Exception {
        groupWithSunqi();
        GroupManageEntryActivity_ manage = open(GroupManageEntryActivity_.class, RooyeeIntentBuilder.buildGroupManager(app, room));
        manage.findViewById(R.id.txt_group_settings).performClick();
        device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                        && DeviceHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("需要管理员验证");
            }
        });
        DeviceHost.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "需要管理员验证");
        awaitInfo(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return sunqi.getGroupChatInfo(room).getRoomType() == RyGroupChatManager.RyGroupChatInfo.RyRoomType.joinByConfirm;
            }
        });
    }

    /**
     * Fills tag, subject and description, then saves. Tag and description are read as the other
     * member sees them, while the subject is read from the device's own group-chat object.
     */
    @Test
    public void theProfileEditorSavesTheGroupsProfile() throws Exception {
        groupWithSunqi();
        GroupManageEntryActivity_ manage = open(GroupManageEntryActivity_.class, RooyeeIntentBuilder.buildGroupManager(app, room));
        manage.findViewById(R.id.txt_edit_group_profile).performClick();
        GroupProfileEditorActivity_ editor = open(GroupProfileEditorActivity_.class, shadowOf(manage).getNextStartedActivity());
        ((EditText) editor.findViewById(R.id.edit_tag)).setText("研发");
        ((EditText) editor.findViewById(R.id.edit_subject)).setText("本周冲刺");
        ((EditText) editor.findViewById(R.id.edit_description)).setText("移动办公项目组");
        shadowOf(editor).clickMenuItem(R.id.save);
        awaitInfo(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                RyGroupChatManager.RyGroupChatInfo info = sunqi.getGroupChatInfo(room);
                return "研发".equals(info.getRoomCategory()) && "移动办公项目组".equals(info.getRoomDesc())
                        && "本周冲刺".equals(RooyeeUI.getInstance().getGroupChatManager().getGroupChat(room).getSubject());
            }
        });
    }

    /**
     * The tag row opens a general config editor. Passing needs both the new category on the server
     * and the editor finishing.
     */
    @Test
    public void aTagIsChangedFromTheSettings() throws Exception {
        groupWithSunqi();
        GroupSettingActivity_ settings = settings();
        settings.findViewById(R.id.view_group_setting_tag).performClick();
        final ModifyGroupConfigActivity_ modify = open(ModifyGroupConfigActivity_.class, shadowOf(settings).getNextStartedActivity());
        ((EditText) modify.findViewById(R.id.content_text)).setText("市场");
        shadowOf(modify).clickMenuItem(R.id.action_modify_finish);
        awaitInfo(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return "市场".equals(sunqi.getGroupChatInfo(room).getRoomCategory()) && modify.isFinishing();
            }
        });
    }
}
