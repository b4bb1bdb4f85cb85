/*
 * Tests the download manager screen for synced attachments against an EMAP server. Each test calls
 * signIn() first, because stop() stops the server unconditionally. The first test syncs business
 * data and counts the attachments with attflag "1". It changes the download network through the
 * network settings screen, starts all downloads from the popup and waits until every counted
 * attachment has downstatus 1 and a non-empty file. Then it checks the completed tab. The second
 * test opens the screen with nothing pending, syncs afterwards, and checks that 全部开始 fills the
 * downloading list without the screen being reopened.
 */
package cn.com.britevel.oa.module.mine.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import cn.com.britevel.oa.DeviceHost;
import cn.com.britevel.oa.R;
import cn.com.britevel.oa.db.databases.userdata.Affix;
import cn.com.britevel.oa.db.dbManager.DBManager;
import cn.com.britevel.oa.module.mine.setting.fragment.DownloadAlreadyFragment;
import cn.com.britevel.oa.module.mine.setting.fragment.DownloadingFragment;
import cn.com.britevel.oa.plug.task.impl.sync.SyncBusinessDataAsyn;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.MangoU;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.emap.EmapServer;
import stubs.emap.EmapTestSupport;

@RunWith(RobolectricTestRunner.class)
public class SettingDownloadManagerActivityTest {

    private final DeviceHost host = new DeviceHost();
    private EmapServer emap;

    @After
    public void stop() throws Exception {
        emap.stop();
        host.stop();
    }

    /**
     * Starts the server, signs in and puts the same user id in both C.USER_NAME and MangoU before
     * any sync or database lookup.
     */
    private void signIn() throws Exception {
        emap = EmapTestSupport.start();
        EmapTestSupport.signIn(RuntimeEnvironment.getApplication(), "zhangsan");
        C.USER_NAME = "zhangsan";
        MangoU.setUserId("zhangsan");
    }

    /**
     * The synced documents' attachments wait on the phone network (Wi-Fi only); once downloads are allowed on every
     * network, 全部开始 downloads them from the file server into their files.
     */
    @Test
    public void attachmentsDownloadOnceAllNetworksAreAllowed() throws Exception {
        signIn();
        new SyncBusinessDataAsyn(RuntimeEnvironment.getApplication()).execute();
        // Attachments with attflag "1" are the ones the test expects to be queued. The count must
        // be positive, or the download checks would prove nothing.
        final long pending = DBManager.newInstance().getUserDB().selector(Affix.class).where("attflag", "=", "1").count();
        assertTrue(pending > 0);

        SettingDownloadManagerActivity manager = host.open(SettingDownloadManagerActivity.class, null);
        // While downloads are limited to Wi-Fi, opening the screen is expected to show this
        // network toast. Waiting for it keeps the settings change from racing the screen's
        // start-up.
        host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "请检查您的“网络设置”".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        manager.findViewById(R.drawable.header_setting_icon_bg).performClick();
        Intent open = host.next(manager);
        // The header button must start the network settings screen with the current only-Wi-Fi
        // setting passed as downloadType.
        assertEquals(manager.getString(R.string.only_wifi), open.getStringExtra("downloadType"));
        SettingNetworkSettingsActivity network = host.open(SettingNetworkSettingsActivity.class, open);
        ListView choices = (ListView) network.findViewById(R.id.autodown_lv_main);
        // Choosing entry 0 and closing its dialog with the negative button is the sequence this
        // test uses to allow downloads on every network.
        choices.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        manager.findViewById(R.drawable.approve_more_bg).performClick();
        // 全部开始 is inside the popup that the more button opens, so the app's latest popup window is
        // searched for it.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.filedown_more_ll_alldown).performClick();
        // Downloads finish asynchronously. The wait ends when as many attachments report
        // downstatus 1 as were counted pending.
        host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return DBManager.newInstance().getUserDB().selector(Affix.class).where("downstatus", "=", 1).count() == pending;
            }
        });
        // Every attachment row must point at a non-empty file, not only the ones counted as
        // pending; the path serves as the failure message.
        for (Affix affix : DBManager.newInstance().getUserDB().selector(Affix.class).findAll()) {
            assertTrue(affix.getFilepath(), new File(affix.getFilepath()).length() > 0);
        }
        // the 已完成 tab, empty when the screen opened, lists them once chosen
        ((ViewPager) manager.findViewById(R.id.down_manage_view_list_pager)).setCurrentItem(1);
        // The test takes fragment 1 as the completed tab, so it relies on the fragments being
        // listed in pager order.
        DownloadAlreadyFragment done = (DownloadAlreadyFragment) manager.getSupportFragmentManager().getFragments().get(1);
        ListView files = (ListView) done.getView().findViewById(R.id.filedown_pager_lv);
        assertEquals(View.VISIBLE, files.getVisibility());
        assertEquals(pending, files.getAdapter().getCount());
    }

    /** 全部开始 on a screen opened while nothing was waiting lists the attachments synced since. */
    @Test
    public void startAllListsAttachmentsSyncedAfterTheScreenOpened() throws Exception {
        signIn();
        final SettingDownloadManagerActivity manager = host.open(SettingDownloadManagerActivity.class, null);
        // Fragments appear after the activity opens. The wait needs the first fragment to exist
        // and have a view before its list is read.
        host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !manager.getSupportFragmentManager().getFragments().isEmpty()
                        && manager.getSupportFragmentManager().getFragments().get(0).getView() != null;
            }
        });
        DownloadingFragment downloading = (DownloadingFragment) manager.getSupportFragmentManager().getFragments().get(0);
        ListView files = (ListView) downloading.getView().findViewById(R.id.filedown_pager_lv);
        // With nothing pending when the screen opened, the downloading list is hidden.
        assertEquals(View.GONE, files.getVisibility());

        // The sync runs only after the screen is open, so the screen has not yet loaded these
        // attachments.
        new SyncBusinessDataAsyn(RuntimeEnvironment.getApplication()).execute();
        long pending = DBManager.newInstance().getUserDB().selector(Affix.class).where("attflag", "=", "1").count();
        assertTrue(pending > 0);
        manager.findViewById(R.drawable.approve_more_bg).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.filedown_more_ll_alldown).performClick();
        // No wait is used here: the list must be visible and hold every pending attachment as soon
        // as the click returns.
        assertEquals(View.VISIBLE, files.getVisibility());
        assertEquals(pending, files.getAdapter().getCount());
    }
}
