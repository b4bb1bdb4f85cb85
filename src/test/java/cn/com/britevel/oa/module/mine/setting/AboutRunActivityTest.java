/*
 * Tests the about screen and its version history against an EMAP server started in each test. The
 * first test signs in and checks the shown version, the QR code image and the update check's toast
 * and up-to-date text. It then opens 版本介绍, waits for two rows and follows the second row to its
 * detail screen. The second test lowers the installed versionName before the screen opens, so the
 * update check reports the server's newer version. awaitText is shared by both tests to wait for a
 * TextView's exact text.
 */
package cn.com.britevel.oa.module.mine.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.britevel.oa.DeviceHost;
import cn.com.britevel.oa.R;
import cn.com.britevel.oa.utils.C;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.emap.EmapServer;
import stubs.emap.EmapTestSupport;

@RunWith(RobolectricTestRunner.class)
public class AboutRunActivityTest {

    private final DeviceHost host = new DeviceHost();
    /**
     * Started inside each test. stop() stops it unconditionally, so every test here must start it.
     */
    private EmapServer emap;

    @After
    public void stop() throws Exception {
        emap.stop();
        host.stop();
    }

    /** About shows this version and the store QR code; 版本介绍 lists the published versions, each opening its details. */
    @Test
    public void aboutShowsTheVersionAndListsTheVersionHistory() throws Exception {
        emap = EmapTestSupport.start();
        EmapTestSupport.signIn(RuntimeEnvironment.getApplication(), "zhangsan");
        C.USER_NAME = "zhangsan";
        AboutRunActivity about = host.open(AboutRunActivity.class, null);
        assertTrue(((TextView) about.findViewById(R.id.current_version_tv)).getText().toString().startsWith("版本： V1.0.9"));
        assertNotNull(((ImageView) about.findViewById(R.id.iv_runwork_qrcode)).getDrawable());
        about.findViewById(R.id.click_update_tv).performClick();
        // The toast is expected at once on the click, before the check's result text is awaited.
        assertEquals("正在检测更新", ShadowToast.getTextOfLatestToast());
        awaitText((TextView) about.findViewById(R.id.new_version_tv), "已是最新版本");

        about.findViewById(R.id.tv_aboutrun_version_introduce).performClick();
        VersionIntroduceActivity versions = host.open(VersionIntroduceActivity.class, host.next(about));
        final ListView list = (ListView) versions.findViewById(R.id.content_layout);
        // The adapter may still be null while the history loads, so it is checked before counting
        // the two versions.
        host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 2;
            }
        });
        // Row 1, the second version, is rendered through the adapter to read its text, and then
        // that same position is clicked.
        assertTrue(DeviceHost.texts(list.getAdapter().getView(1, null, list)).contains("移动办公1.0.9主要更新"));
        list.performItemClick(null, 1, 1);
        Intent detail = host.next(versions);
        assertEquals(VersionFunctionDetailActivity.class.getName(), detail.getComponent().getClassName());
        host.open(VersionFunctionDetailActivity.class, detail);
    }

    /**
     * Waits until the view shows exactly the given text; a prefix or partial match does not end
     * the wait.
     */
    private void awaitText(final TextView view, final String text) throws Exception {
        host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(view.getText().toString());
            }
        });
    }

    /** 检查更新 on an older install asks the EMAP stand-in and shows its newer version. */
    @Test
    public void checkUpdateShowsTheNewerVersion() throws Exception {
        emap = EmapTestSupport.start();
        Application app = RuntimeEnvironment.getApplication();
        // The package info must be changed before the activity opens, because the screen is then
        // expected to show V1.0.8 while the server still offers 1.0.9. This test does not sign in
        // first.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.8";
        AboutRunActivity about = host.open(AboutRunActivity.class, null);
        about.findViewById(R.id.click_update_tv).performClick();
        awaitText((TextView) about.findViewById(R.id.new_version_tv), "v1.0.9");
        assertEquals("版本： V1.0.8", ((TextView) about.findViewById(R.id.current_version_tv)).getText().toString());
    }
}
