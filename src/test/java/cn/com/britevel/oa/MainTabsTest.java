/*
 * Opens the main screen under Robolectric for a signed-in user against an in-process EMAP server,
 * taps its tabs and checks what they show, what reaches the server and which screens they start.
 * Setup starts the server, signs zhangsan in, writes that name into C.USER_NAME and MangoU's user
 * id and runs QueryEmpInfoAsyn before any test opens a screen. Teardown stops the server and
 * DeviceHost and closes the message connection if a test opened it. Tests arrange data or read
 * uploads through the server's JSON state from EmapTestSupport.state, and wait with host.await for
 * conditions that come true only after asynchronous work.
 */
package cn.com.britevel.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.com.britevel.oa.fragmenttabviewpager.FragmentTabViewPager;
import cn.com.britevel.oa.module.mainpage.bean.SetTabBadgeCountBean;
import cn.com.britevel.oa.plug.skin.SkinManager;
import cn.com.britevel.oa.plug.task.impl.login.QueryEmpInfoAsyn;
import cn.com.britevel.oa.plug.task.impl.mainpage.QuerySkinAsyn;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.MangoU;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.lannonix.unicorn.RooyeeUI;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.emap.EmapServer;
import stubs.emap.EmapTestSupport;
import stubs.xmpp.XmppTestSupport;

/** The tabs of the main screen, opened after sign-in as the login screens open it. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    /**
     * JUnit creates a new test object per test method, so each test gets its own DeviceHost,
     * stopped in stop.
     */
    private final DeviceHost host = new DeviceHost();
    private EmapServer emap;

    @Before
    public void signIn() throws Exception {
        emap = EmapTestSupport.start();
        EmapTestSupport.signIn(RuntimeEnvironment.getApplication(), "zhangsan");
        C.USER_NAME = "zhangsan";
        MangoU.setUserId("zhangsan");
        new QueryEmpInfoAsyn(RuntimeEnvironment.getApplication()).execute();
    }

    @After
    public void stop() throws Exception {
        emap.stop();
        host.stop();
        // Only tests that call XmppTestSupport.login open the message connection, so it is closed
        // only when it is connected.
        if (RooyeeUI.getInstance().getConnection().isConnected()) {
            RooyeeUI.getInstance().getConnection().disconnect();
        }
    }

    /** Taps the tab with the title in the tab bar; returns the page it shows. */
    private View tab(MainActivity main, String title) {
        // The tab bar is reached as the grandparent of the first tab title view that findViewById
        // finds; the title then picks the tab within it.
        DeviceHost.click((View) main.findViewById(R.id.tab_view_item_text_tv).getParent().getParent(), title);
        // The page is read right after the click, so it reflects the tap only when the pager
        // switches fragments within the click itself.
        return ((FragmentTabViewPager) main.findViewById(R.id.tab_view_pager)).getCurrentShowFragment().getView();
    }

    /** 我: name, job and years of service from the HR record, and the personal labels. */
    @Test
    public void mineTabShowsTheHrProfile() throws Exception {
        MainActivity main = host.open(MainActivity.class, null);
        View mine = tab(main, "我");
        List<String> shown = DeviceHost.texts(mine);
        assertTrue(shown.toString(), shown.contains("张三(Zhangsan)"));
        assertTrue(shown.contains("信息部经理"));
        // Years of service are the current year minus 2012, less one while the month is before
        // July; for example, fifteen years after 2012 this gives 14 in March and 15 in August.
        int years = Calendar.getInstance().get(Calendar.YEAR) - 2012 - (Calendar.getInstance().get(Calendar.MONTH) < Calendar.JULY ? 1 : 0);
        assertTrue(shown.toString(), shown.toString().contains("我已经加入星河大家庭" + years + "年"));

        // The labels appear only after the tap, hence the polling await instead of a direct
        // assert; labels is a final copy of mine so the anonymous Callable can read it.
        mine.findViewById(R.id.iv_mine_light).performClick();
        final View labels = mine;
        host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DeviceHost.texts(labels).containsAll(Arrays.asList("认真负责", "团队协作"));
            }
        });
    }

    /** Tab taps are kept and go to the server with the next start of the main screen. */
    @Test
    public void tabUseIsUploadedOnTheNextStart() throws Exception {
        // The first session is built directly and taken through pause, stop and destroy so it ends
        // like a real exit before a second MainActivity opens and sends the kept taps.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        tab(first.get(), "我");
        first.pause().stop().destroy();
        host.open(MainActivity.class, null);
        // Each poll re-serialises the array, and the check looks for an entry containing the text
        // zhangsan,R05, with its trailing comma.
        final JsonArray log = EmapTestSupport.state(emap).getAsJsonArray("operations");
        host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return log.toString().contains("zhangsan,R05,");
            }
        });
    }

    /** A skin package published for this version is offered on start; accepting it switches the tab bar's colour. */
    @Test
    public void newSkinIsOfferedAndApplied() throws Exception {
        // Adds a skin package to the resPackageList of the second entry in the server's versions
        // before the screen opens, so the start-up check can find it.
        EmapTestSupport.state(emap).getAsJsonArray("versions").get(1).getAsJsonObject().getAsJsonArray("resPackageList")
                .add(new JsonParser().parse("{id:1, packageVersion:'1.0.9', resType:'skin', appDetailId:2,"
                        + " packageUrl:'http://127.0.0.1:18470/emap/img/skin-1.0.9.apk'}"));
        MainActivity main = host.open(MainActivity.class, null);
        host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Any dialog counts here; its message is checked once one exists.
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("有新的主题啦，重新登录即可体验，是否现在更新？", ((TextView) dialog.findViewById(R.id.dialog_alter_msg_tv)).getText().toString());
        dialog.findViewById(R.id.dialog_alter_confirm_btn).performClick();
        host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SkinManager.getInstance().isUseSkin();
            }
        });
        // The skin's colour for footer_bg, compared as an opaque ARGB int read from SkinManager
        // rather than from the app resources.
        assertEquals(0xFF1565C0, SkinManager.getInstance().getColor(R.color.footer_bg));
    }

    /** With no version published for the app, the skin query finds no skin, and none is offered. */
    @Test
    public void noSkinIsOfferedWhenNoneIsPublished() throws Exception {
        JsonArray versions = EmapTestSupport.state(emap).getAsJsonArray("versions");
        // Removes from the front until empty, clearing the server's versions in place rather than
        // replacing the array.
        while (versions.size() > 0) {
            versions.remove(0);
        }
        host.open(MainActivity.class, null);
        // The skin query is run again directly, and the main looper is idled so that a dialog it
        // posts would be shown before the assertion.
        new QuerySkinAsyn(RuntimeEnvironment.getApplication()).execute();
        ShadowLooper.idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** 发现: 同事圈 opens the coworker circle once the message connection is up. */
    @Test
    public void discoveryOpensTheCoworkerCircle() throws Exception {
        XmppTestSupport.login(RuntimeEnvironment.getApplication(), "zhangsan");
        MainActivity main = host.open(MainActivity.class, null);
        DeviceHost.click(tab(main, "发现"), "同事圈");
        assertTrue(host.next(main).getAction().endsWith("ROOYEE_COWORKER"));
    }

    /** Counts the badges set on the 发现 tab, and those set off the main thread. */
    public static class DiscoveryBadges {
        /**
         * Atomic because the events can be posted from any thread.
         */
        final AtomicInteger posted = new AtomicInteger();
        final AtomicInteger offMain = new AtomicInteger();

        /**
         * EventBus finds onEvent by its name and parameter type; in its default thread mode it
         * runs on the posting thread, so Looper.myLooper shows where the badge was posted. Only
         * position 2 is counted.
         */
        public void onEvent(SetTabBadgeCountBean badge) {
            if (badge.position == 2) {
                posted.incrementAndGet();
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    offMain.incrementAndGet();
                }
            }
        }
    }

    /** 发现 before the message connection is up: the failed check of the coworker circle sets the tab's badge on the main thread only. */
    @Test
    public void discoveryCheckWithoutConnectionSetsTheBadgeOnTheMainThread() throws Exception {
        final DiscoveryBadges badges = new DiscoveryBadges();
        EventBus.getDefault().register(badges);
        try {
            MainActivity main = host.open(MainActivity.class, null);
            tab(main, "发现");
            host.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return badges.posted.get() > 0;
                }
            });
            // The pause and the extra idle give late posts from background threads time to arrive,
            // so a stray off-main post is counted before the assertion.
            Thread.sleep(500);
            ShadowLooper.idleMainLooper();
            assertEquals(0, badges.offMain.get());
        } finally {
            // EventBus.getDefault is process-wide, so the subscriber must be unregistered even
            // when an assertion fails.
            EventBus.getDefault().unregister(badges);
        }
    }

    /** 通讯录: a discussion started from the add menu with the chosen contacts is created and opened. */
    @Test
    public void contactsTabStartsADiscussion() throws Exception {
        XmppTestSupport.login(RuntimeEnvironment.getApplication(), "zhangsan");
        MainActivity main = host.open(MainActivity.class, null);
        View contacts = tab(main, "通讯录");
        contacts.findViewById(R.drawable.header_add_icon).performClick();
        contacts.findViewById(R.id.create_discussion).performClick();
        // The chooser's result is fed back with RESULT_OK and two JIDs under resultJids, and the
        // next intent started should open the chat of the new discussion.
        Intent chooser = host.next(main);
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("resultJids", new ArrayList<>(Arrays.asList("lisi@localhost", "wangwu@localhost"))));
        Intent chat = host.next(main);
        assertTrue(chat.getAction().endsWith("ROOYEE_CHAT"));
        // Only the presence of @ in the discussion's jid is checked, not its exact value.
        assertTrue(chat.getStringExtra("jid"), chat.getStringExtra("jid").contains("@"));
    }
}
