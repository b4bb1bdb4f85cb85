package cn.com.britevel.oa.module.mainpage;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.com.britevel.oa.DeviceHost;
import cn.com.britevel.oa.MainActivity;
import cn.com.britevel.oa.R;
import cn.com.britevel.oa.fragmenttabviewpager.FragmentTabViewPager;
import cn.com.britevel.oa.module.login.LoadingDataActivity;
import cn.com.britevel.oa.utils.MangoU;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.emap.EmapServer;
import stubs.emap.EmapTestSupport;

@RunWith(RobolectricTestRunner.class)
public class MainPageFragmentTest {

    private final DeviceHost host = new DeviceHost();
    private EmapServer emap;

    @After
    public void tearDown() throws Exception {
        host.stop();
        emap.stop();
    }

    /** After the first download the home tab shows the user's modules (first seven by weight) and his todo count. */
    @Test
    public void homeTabShowsTheSeededModulesAndTheTodoCount() throws Exception {
        emap = EmapTestSupport.start();
        EmapTestSupport.signIn(RuntimeEnvironment.getApplication(), "zhangsan");
        MangoU.setUserId("zhangsan");
        // host.next returns the intent the loading screen starts once the download is done, and
        // MainActivity is opened with that intent.
        MainActivity main = host.open(MainActivity.class, host.next(host.open(LoadingDataActivity.class, null)));
        final MainPageFragment home = (MainPageFragment) ((FragmentTabViewPager) main.findViewById(R.id.tab_view_pager))
                .getCurrentShowFragment();
        final TextView count = (TextView) home.getView().findViewById(R.id.tv_todo_count);
        // The count is filled in after a server reply, so the test waits until the text is
        // non-empty.
        host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count.getText().length() > 0;
            }
        });
        // zhangsan's three todos and one unread document in the seed
        assertEquals("4", count.getText().toString());

        RecyclerView modules = (RecyclerView) home.getView().findViewById(R.id.rl_oa_module);
        List<String> names = new ArrayList<>();
        // Binds every position into a fresh view holder, so names are read for all items, not only
        // for rows that were laid out.
        for (int i = 0; i < modules.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = modules.getAdapter().createViewHolder(modules, modules.getAdapter().getItemViewType(i));
            modules.getAdapter().bindViewHolder(row, i);
            // The first text in an item is the module name.
            names.add(DeviceHost.texts(row.itemView).get(0));
        }
        // Seven modules followed by the trailing 全部 entry, eight items in all.
        assertEquals(Arrays.asList("待办中心", "请假管理", "签报管理", "发文管理", "饭堂订餐", "日程", "新建签卡", "全部"), names);
    }
}
