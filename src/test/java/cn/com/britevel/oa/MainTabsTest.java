package cn.com.britevel.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import cn.com.britevel.oa.fragmenttabviewpager.FragmentTabViewPager;
import cn.com.britevel.oa.plug.task.impl.login.QueryEmpInfoAsyn;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.MangoU;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.emap.EmapServer;
import stubs.emap.EmapTestSupport;

/** The tabs of the main screen, opened after sign-in as the login screens open it. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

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
        host.stop();
        emap.stop();
    }

    private View tab(MainActivity main, String title) {
        DeviceHost.click(main.findViewById(R.id.tab_view_pager), title);
        return ((FragmentTabViewPager) main.findViewById(R.id.tab_view_pager)).getCurrentShowFragment().getView();
    }

    /** 我: name, job and years of service from the HR record, and the personal labels. */
    @Test
    public void mineTabShowsTheHrProfile() throws Exception {
        MainActivity main = host.open(MainActivity.class, null);
        final View mine = tab(main, "我");
        host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DeviceHost.texts(mine).contains("团队协作");
            }
        });
        List<String> shown = DeviceHost.texts(mine);
        assertTrue(shown.toString(), shown.contains("张三(Zhangsan)"));
        assertTrue(shown.contains("信息部经理"));
        int years = Calendar.getInstance().get(Calendar.YEAR) - 2012 - (Calendar.getInstance().get(Calendar.MONTH) < Calendar.JULY ? 1 : 0);
        assertTrue(shown.toString(), shown.toString().contains("我已经加入星河大家庭" + years + "年"));
    }
}
