/*
 * Checks that the MERP module, reached the way the app reaches any module, shows news served by
 * the local EMAP stub. The test starts the stub, signs in, syncs the module list into the user
 * database, and reads the "merp" row back. It turns that row into a launch Intent with
 * AppModel.goToModule and opens it under DeviceHost. It then polls until the content fragment
 * shows a seeded headline. The server is created inside the test, and @After stops it together
 * with the host.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.merp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import cn.com.britevel.oa.DeviceHost;
import cn.com.britevel.oa.R;
import cn.com.britevel.oa.db.databases.userdata.CrhAppBean;
import cn.com.britevel.oa.db.dbManager.DBManager;
import cn.com.britevel.oa.http.model.AppModel;
import cn.com.britevel.oa.plug.task.impl.sync.SyncModuleDataAsyn;
import cn.com.britevel.oa.utils.C;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.emap.EmapServer;
import stubs.emap.EmapTestSupport;

@RunWith(RobolectricTestRunner.class)
public class MerpActivityTest {

    private final DeviceHost host = new DeviceHost();
    private EmapServer server;

    @After
    public void stop() throws Exception {
        server.stop();
        host.stop();
    }

    /** The MERP module opens its news through the EMAP gateway: categories, then the first one's news. */
    @Test
    public void merpModuleShowsTheNewsFromTheGateway() throws Exception {
        server = EmapTestSupport.start();
        EmapTestSupport.signIn(RuntimeEnvironment.getApplication(), "zhangsan");
        // C.USER_NAME is a static field, so it is set before the sync and the database lookup that
        // follow.
        C.USER_NAME = "zhangsan";
        new SyncModuleDataAsyn(RuntimeEnvironment.getApplication()).execute();
        // The row is read only after the sync, because the lookup depends on the sync having
        // written the module list. findFirst returns the first row whose appKey is "merp".
        CrhAppBean merp = DBManager.newInstance().getUserDB().selector(CrhAppBean.class).where("appKey", "=", "merp").findFirst();
        Intent open = AppModel.goToModule(RuntimeEnvironment.getApplication(), merp);
        // Comparing against the full class name shows goToModule chose MerpActivity for this row.
        assertEquals(MerpActivity.class.getName(), open.getComponent().getClassName());

        MerpActivity activity = host.open(MerpActivity.class, open);
        final View content = activity.findViewById(R.id.content_fragment);
        // The news arrives asynchronously after the activity opens, so the headline is polled for
        // instead of asserted at once.
        host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DeviceHost.texts(content).contains("公司召开季度工作会议");
            }
        });
        // The two category names are checked only after the headline appears, since the categories
        // come before the first category's news.
        assertTrue(DeviceHost.texts(content).containsAll(Arrays.asList("公司新闻", "通知公告")));
    }
}
