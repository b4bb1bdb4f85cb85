/*
 * Tests the screen of all modules and the launch rules in AppModel against the EMAP stub.
 * openAllModules signs zhangsan in, lets LoadingDataActivity do the first download, and then opens
 * MoreModuleActivity. The other tests click module rows and read the started Intent through the
 * Robolectric shadow, or feed hand-written JSON to AppModel.parseJson and goToModule. The edit
 * test drags and removes a module. It then reads the saved order back through a new AppModel,
 * which proves the change was stored and not only shown.
 */
package cn.com.britevel.oa.module.mainpage.lightapp.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;

import cn.com.britevel.oa.DeviceHost;
import cn.com.britevel.oa.R;
import cn.com.britevel.oa.db.databases.userdata.CrhAppBean;
import cn.com.britevel.oa.http.model.AppModel;
import cn.com.britevel.oa.module.login.LoadingDataActivity;
import cn.com.britevel.oa.module.mainpage.lightapp.WebViewActivity;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.MangoU;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.emap.EmapServer;
import stubs.emap.EmapTestSupport;

@RunWith(RobolectricTestRunner.class)
public class MoreModuleActivityTest {

    private final DeviceHost host = new DeviceHost();
    private EmapServer server;

    @After
    public void stop() throws Exception {
        // Each test assigns server, and this method stops the host first and the server after it.
        host.stop();
        server.stop();
    }

    /**
     * Reduces modules to their names in list order, so an expected order can be compared as one
     * toString string.
     */
    private static List<String> names(List<CrhAppBean> modules) {
        List<String> names = new ArrayList<>();
        for (CrhAppBean m : modules) {
            names.add(m.getName());
        }
        return names;
    }

    /** zhangsan after the first download, on the screen of all modules. */
    private MoreModuleActivity openAllModules() throws Exception {
        server = EmapTestSupport.start();
        EmapTestSupport.signIn(RuntimeEnvironment.getApplication(), "zhangsan");
        MangoU.setUserId("zhangsan");
        // host.next follows whatever LoadingDataActivity starts, so the first download finishes
        // before the module screen opens.
        host.next(host.open(LoadingDataActivity.class, null));
        return host.open(MoreModuleActivity.class, null);
    }

    @Test
    public void eachOfMyModulesOpensItsScreen() throws Exception {
        MoreModuleActivity more = openAllModules();
        RecyclerView mine = (RecyclerView) more.findViewById(R.id.my_module_recyclerView);
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < mine.getAdapter().getItemCount(); i++) {
            // A fresh holder is created and bound for each position, so every row is clicked even
            // when the RecyclerView has not laid it out. Each click starts one activity, and
            // getNextStartedActivity takes that Intent off the queue.
            RecyclerView.ViewHolder module = mine.getAdapter().createViewHolder(mine, 0);
            mine.getAdapter().bindViewHolder(module, i);
            module.itemView.performClick();
            Intent screen = shadowOf(more).getNextStartedActivity();
            String code = screen.getStringExtra("param_module_code");
            opened.add(screen.getComponent().getShortClassName().replaceAll(".*\\.", "") + (code == null ? "" : " " + code));
        }
        assertEquals("[TodoCenterActivity, TodoCenterActivity 4002, TodoCenterActivity 4004, TodoCenterActivity 4012, "
                + "CanteenActivity, SchedulesManageActivity, CreateDetailActivity]", opened.toString());
    }

    @Test
    public void webModuleGetsTheSessionValuesAndHidesItsBar() throws Exception {
        server = EmapTestSupport.start();
        EmapTestSupport.signIn(RuntimeEnvironment.getApplication(), "zhangsan");
        MangoU.setUserId("zhangsan");
        List<CrhAppBean> apps = AppModel.parseJson("{\"apps\":[{\"name\":\"报销\",\"exProps\":{},\"downloadUrl\":\"{\\\"hiddenNavBar\\\":\\\"Y\\\"}\","
                + "\"uri\":\"https%3A%2F%2Fbx.test%2Fm%3Fu%3D%24%24userId%24%24%26t%3D%24%24userToken%24%24%26a%3D%24%24appCode%24%24\"},"
                + "{\"name\":\"旧版\",\"exProps\":{},\"uri\":\"crhhttp://old.test\"}]}");
        Intent web = AppModel.goToModule(RuntimeEnvironment.getApplication(), apps.get(0));
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // Each $$…$$ placeholder must be replaced: the user id with zhangsan, the token with the
        // signed-in token, and the app code with 002601.
        assertEquals("https://bx.test/m?u=zhangsan&t=" + MangoU.getUserTokenString(RuntimeEnvironment.getApplication()) + "&a=002601",
                web.getStringExtra("URL"));
        assertTrue(web.getBooleanExtra("param0", false));
        // An app whose uri uses the crhhttp scheme gets no Intent at all.
        assertNull(AppModel.goToModule(RuntimeEnvironment.getApplication(), apps.get(1)));
    }

    /** A module sent without exProps is listed with the others. */
    @Test
    public void moduleWithoutExPropsIsListed() throws Exception {
        server = EmapTestSupport.start();
        // The first app has no exProps key, while the second has an empty one; both must still be
        // parsed and kept in order.
        List<CrhAppBean> apps = AppModel.parseJson("{\"apps\":[{\"name\":\"报销\",\"uri\":\"https://bx.test/m\"},"
                + "{\"name\":\"旧版\",\"exProps\":{},\"uri\":\"crhhttp://old.test\"}]}");
        assertEquals("[报销, 旧版]", names(apps).toString());
    }

    /** A control module whose uri carries no launch settings opens nothing. */
    @Test
    public void controlModuleWithoutSettingsOpensNothing() throws Exception {
        server = EmapTestSupport.start();
        // A crhnative uri with nothing after the host yields a null Intent.
        List<CrhAppBean> apps = AppModel.parseJson("{\"apps\":[{\"name\":\"扫一扫\",\"exProps\":{},\"uri\":\"crhnative://scan\"}]}");
        assertNull(AppModel.goToModule(RuntimeEnvironment.getApplication(), apps.get(0)));
    }

    /** The seed's web module, on the screen of all modules, opens its page with the user, his token and the app code. */
    @Test
    public void seededWebModuleOpensItsPageForTheUser() throws Exception {
        MoreModuleActivity more = openAllModules();
        // DeviceHost.click finds the row by its shown text rather than by position.
        DeviceHost.click(more.findViewById(R.id.more_module_recyclerView), "员工手册");
        Intent web = shadowOf(more).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        String token = MangoU.getUserTokenString(RuntimeEnvironment.getApplication());
        assertEquals("http://127.0.0.1:18470/emap/web/handbook?user=zhangsan&token=" + token + "&appcode=002601", web.getStringExtra("URL"));
        // The page is fetched from the stub at the built URL, and the user's display name in it
        // shows that the user and token parameters were accepted.
        assertTrue(EmapTestSupport.page(web.getStringExtra("URL")).contains("<p>张三</p>"));
    }

    @Test
    public void editedOrderOfMyModulesIsKept() throws Exception {
        MoreModuleActivity more = openAllModules();
        RecyclerView mine = (RecyclerView) more.findViewById(R.id.my_module_recyclerView);
        MyModuleAdapter adapter = (MyModuleAdapter) mine.getAdapter();
        // The starting order comes from the seed; the drag and the removal below are checked
        // against it.
        assertEquals("[待办中心, 请假管理, 签报管理, 发文管理, 饭堂订餐, 日程, 新建签卡]", names(adapter.getAllItem()).toString());
        // 可添加应用 offers only modules the screen opens (the seed's 资讯 is none of them)
        RecyclerView offered = (RecyclerView) more.findViewById(R.id.more_module_recyclerView);
        assertEquals("[MERP, 员工手册]", names(((MyModuleAdapter) offered.getAdapter()).getAllItem()).toString());

        // The first click enters edit mode, and the second click further down leaves it and saves.
        more.findViewById(R.string.edit).performClick();
        ShadowLooper.idleMainLooper();
        // a drag of the first module over the second, as the touch helper reports it
        new ItemTouchHelperCallback(adapter).onMove(mine, mine.findViewHolderForAdapterPosition(0), mine.findViewHolderForAdapterPosition(1));
        ShadowLooper.idleMainLooper();
        // After the swap, position 3 holds 发文管理, and its add-or-delete icon removes it.
        mine.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.iv_module_addordel).performClick();
        Canvas screen = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        // The main looper is advanced in 20 ms steps, 400 ms in all, and the list is drawn each
        // step so the removal animation can run through before edit mode ends.
        for (int frame = 0; frame < 20; frame++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            mine.draw(screen);
        }
        more.findViewById(R.string.edit).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(more).getResultCode());
        AppModel modules = new AppModel(more, C.USER_NAME);
        // The new AppModel reads the stored order, which has the swap applied and 发文管理 gone.
        assertEquals("[请假管理, 待办中心, 签报管理, 饭堂订餐, 日程, 新建签卡]", names(modules.getMyModule()).toString());
        List<String> others = names(modules.getRecommenModule());
        // The removed module is expected last among the recommended ones.
        assertEquals("发文管理", others.get(others.size() - 1));
    }
}
