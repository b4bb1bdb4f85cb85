package cn.com.britevel.oa.plug.syncdata;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.com.britevel.oa.DeviceHost;
import cn.com.britevel.oa.R;
import cn.com.britevel.oa.db.databases.userdata.Affix;
import cn.com.britevel.oa.db.databases.userdata.Todo;
import cn.com.britevel.oa.db.dbManager.DBManager;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.CommonMangoDetailActivity;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.CommonMangoDetailActivityTest;
import cn.com.britevel.oa.utils.MangoU;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubs.emap.EmapServer;
import stubs.emap.EmapTestSupport;

@RunWith(RobolectricTestRunner.class)
public class SyncDataHelperTest {

    private static final String LEAVE = "0A2BC2DC634404C4488257EB0034A634";
    private final DeviceHost host = new DeviceHost();
    private final Application app = RuntimeEnvironment.getApplication();
    private EmapServer server;

    /** zhangsan is signed in, on Wi-Fi (attachments come down by themselves only there), and a silent push has brought his todos down. */
    @Before
    public void silentPushSyncsTheTodos() throws Exception {
        // A connected Wi-Fi network is set before the push, because attachments are fetched on
        // their own only on Wi-Fi.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        server = EmapTestSupport.start();
        EmapTestSupport.signIn(app, "zhangsan");
        MangoU.setUserId("zhangsan");
        // The action ends with this app's package name, and the content carries the silence flag.
        app.sendBroadcast(new Intent("com.velnevik.intent.action.mpc2.MESSAGE." + app.getPackageName())
                .putExtra("content", "{\"silence\":1}"));
        host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                List<Affix> affixes = DBManager.newInstance().getUserDB().selector(Affix.class).findAll();
                return affixes != null && !affixes.isEmpty() && "1".equals(affixes.get(0).getDownstatus());
            }
        });
    }

    @After
    public void stop() throws Exception {
        host.stop();
        server.stop();
    }

    private static Todo local(String unid) throws Exception {
        return DBManager.newInstance().getUserDB().selector(Todo.class).where("businessunid", "=", unid).findFirst();
    }

    @Test
    public void silentPushStoresTheTodosNotifiesAndFetchesTheirAttachments() throws Exception {
        assertEquals(3, DBManager.newInstance().getUserDB().selector(Todo.class).count());
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("新增3条待办数据", shadowOf(shown).getContentText().toString());
        Affix affix = DBManager.newInstance().getUserDB().selector(Affix.class).findFirst();
        assertEquals("请假说明.txt", affix.getFilename());
        // The stored size is a string, so the file's length is converted to a string before the
        // two are compared.
        assertEquals(affix.getSize(), String.valueOf(new java.io.File(affix.getFilepath()).length()));
    }

    @Test
    public void approvalMadeOfflineIsUploadedToTheServer() throws Exception {
        // isonline "no" is what makes this approval offline.
        Intent offline = new Intent(app, CommonMangoDetailActivity.class).putExtra("businesstype", "4002")
                .putExtra("todoType", "todo").putExtra("isonline", "no").putExtra("unid", LEAVE);
        final CommonMangoDetailActivity detail = host.open(CommonMangoDetailActivity.class, offline);
        host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DeviceHost.texts(detail.findViewById(R.id.approve_layout_todo)).contains("提交");
            }
        });
        CommonMangoDetailActivityTest.button(detail, "提交").performClick();
        Dialog quick = ShadowDialog.getLatestDialog();
        quick.findViewById(R.id.approve_quick_suggest_agree).performClick();
        // The offline toast is checked straight after the agree click; the upload to the server
        // happens afterwards.
        assertEquals("离线提交成功", ShadowToast.getTextOfLatestToast());
        // Local status "2" is awaited as the sign that the offline approval was uploaded, and the
        // server state is read only after that.
        host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return "2".equals(local(LEAVE).getStatus());
            }
        });
        assertEquals("done", EmapTestSupport.todoState(server, LEAVE, "zhangsan"));
        assertEquals("todo", EmapTestSupport.todoState(server, LEAVE, "wangwu"));
    }
}
