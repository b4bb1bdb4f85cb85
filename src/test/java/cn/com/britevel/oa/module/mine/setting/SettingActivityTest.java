/*
 * Checks the two logout choices of the settings screen against an EMAP server, after a setup that
 * mirrors a finished login. signIn() starts the server, stores the user as default, syncs the
 * module list into the user database and binds a device through CRAPIAgent. It keeps the server's
 * device array for that user. logout() opens the screen, picks a logout option, takes the started
 * intent and waits until that array is empty. Each test then checks the stored account and
 * compares the module count with the one saved before logout.
 */
package cn.com.britevel.oa.module.mine.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;

import cn.com.britevel.emap.sdk.sslsocketpost.callback.StringCallBack;
import cn.com.britevel.emap.sdk.utils.CRAPIAgent;
import cn.com.britevel.oa.DeviceHost;
import cn.com.britevel.oa.R;
import cn.com.britevel.oa.db.databases.userdata.CrhAppBean;
import cn.com.britevel.oa.db.dbManager.DBManager;
import cn.com.britevel.oa.http.bean.EMAPParamsU;
import cn.com.britevel.oa.module.login.GeneralLoginActivity;
import cn.com.britevel.oa.module.login.UserInfoBean;
import cn.com.britevel.oa.plug.task.impl.sync.SyncModuleDataAsyn;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.MangoU;
import cn.com.britevel.oa.utils.U;
import cn.com.britevel.oa.utils.UserInfoUtils;

import com.google.gson.JsonArray;
import com.squareup.okhttp.Request;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.emap.EmapServer;
import stubs.emap.EmapTestSupport;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private final DeviceHost host = new DeviceHost();
    private EmapServer emap;
    /**
     * Device array of the first person in the server state, read after binding. logout() polls
     * this same object until it is empty.
     */
    private JsonArray devices;
    /**
     * Number of module rows in the user database right after the sync, compared with the count
     * after logout.
     */
    private long modules;

    /** As after a login: the user's token, his stored account, the downloaded modules and the bound device. */
    @Before
    public void signIn() throws Exception {
        emap = EmapTestSupport.start();
        EmapTestSupport.signIn(RuntimeEnvironment.getApplication(), "zhangsan");
        C.USER_NAME = "zhangsan";
        MangoU.setUserId("zhangsan");
        UserInfoBean user = new UserInfoBean();
        user.setUserId("zhangsan");
        UserInfoUtils.setDefaultUserInfo(user);
        // The module sync runs here so there is user data that logout can either keep or delete.
        new SyncModuleDataAsyn(RuntimeEnvironment.getApplication()).execute();
        modules = modules();
        EMAPParamsU bind = U.getEMAPBindDeviceParams();
        // A one-element array lets the anonymous callback set a flag that the wait below can read,
        // because captured locals must be effectively final.
        final boolean[] bound = new boolean[1];
        CRAPIAgent.getInstance(RuntimeEnvironment.getApplication()).bindDevice(bind.getAppCode(), bind.getToken(),
                bind.getApiVersion(), "zhangsan", new StringCallBack() {
                    @Override
                    public void onResponse(Request request, String response) {
                        bound[0] = true;
                    }

                    // A failed bind leaves the flag false, so the wait below does not see the
                    // device as bound.
                    @Override
                    public void onFailure(Request request, Exception e) {
                    }
                });
        EmapTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bound[0];
            }
        });
        // Only the first person in the server state is read, and the bound device must be the only
        // one listed there.
        devices = EmapTestSupport.state(emap).getAsJsonArray("persons").get(0).getAsJsonObject().getAsJsonArray("devices");
        assertEquals(1, devices.size());
    }

    @After
    public void stop() throws Exception {
        emap.stop();
        host.stop();
    }

    /** Chooses the logout option; returns the login screen it leads to, once the device is unbound. */
    private Intent logout(int option) throws Exception {
        SettingActivity setting = host.open(SettingActivity.class, null);
        setting.findViewById(R.id.btn_setting_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, option, option);
        // The started intent is read first. The unbinding is then awaited separately, since the
        // test does not expect it to be complete at the moment of the click.
        Intent next = host.next(setting);
        host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return devices.size() == 0;
            }
        });
        return next;
    }

    /**
     * Counts CrhAppBean rows in the current user's database; it is called both before and after
     * logout.
     */
    private static long modules() throws Exception {
        return DBManager.newInstance().getUserDB().selector(CrhAppBean.class).count();
    }

    /** 退出但保留数据: the account stays stored (no longer default) and so do its modules. */
    @Test
    public void logoutKeepingDataLeavesTheUsersData() throws Exception {
        // Option 1 keeps the data. The default user is cleared, but the account stays in the user
        // map and the module count is unchanged.
        assertEquals(GeneralLoginActivity.class.getName(), logout(1).getComponent().getClassName());
        assertNull(UserInfoUtils.getDefaultUserInfo());
        assertNotNull(UserInfoUtils.getUserInfoMaps().get("zhangsan"));
        assertTrue(modules > 0);
        assertEquals(modules, modules());
    }

    /** 退出并删除: the stored account and the user's database go. */
    @Test
    public void logoutDeletingDataRemovesTheUsersData() throws Exception {
        // Option 0 deletes the data. The account leaves the user map and the module count drops to
        // zero.
        assertEquals(GeneralLoginActivity.class.getName(), logout(0).getComponent().getClassName());
        assertNull(UserInfoUtils.getUserInfoMaps().get("zhangsan"));
        assertEquals(0, modules());
    }
}
