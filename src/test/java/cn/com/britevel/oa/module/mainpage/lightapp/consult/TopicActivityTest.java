/*
 * Robolectric test that runs module data sync for a signed-in user, opens the topic screen and
 * polls until a news title appears in its content fragment. It then checks the header title and
 * that both category names are shown.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.consult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import cn.com.britevel.oa.DeviceHost;
import cn.com.britevel.oa.R;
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
public class TopicActivityTest {

    private final DeviceHost host = new DeviceHost();
    private EmapServer server;

    /**
     * The server field is only assigned inside the test, so this teardown relies on the test
     * having started it.
     */
    @After
    public void stop() throws Exception {
        server.stop();
        host.stop();
    }

    /** The user's news module titles the screen; its server's categories head the pages, the first one's news listed. */
    @Test
    public void showsTheNewsOfTheFirstCategory() throws Exception {
        server = EmapTestSupport.start();
        EmapTestSupport.signIn(RuntimeEnvironment.getApplication(), "zhangsan");
        C.USER_NAME = "zhangsan";
        // The module sync runs before the screen opens, so the screen can read the module data it
        // titles itself from.
        new SyncModuleDataAsyn(RuntimeEnvironment.getApplication()).execute();

        TopicActivity topics = host.open(TopicActivity.class, null);
        final View content = topics.findViewById(R.id.content_fragment);
        // The news list fills in later than the screen opens, so the wait polls the fragment's
        // texts for one known title.
        host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DeviceHost.texts(content).contains("公司召开季度工作会议");
            }
        });
        // The first text found in the header layout is taken as the screen title.
        assertEquals("资讯", DeviceHost.texts(topics.findViewById(R.id.header_layout)).get(0));
        assertTrue(DeviceHost.texts(content).containsAll(Arrays.asList("公司新闻", "通知公告")));
    }
}
