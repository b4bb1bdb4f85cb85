package cn.com.britevel.oa.module.mainpage.lightapp.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.britevel.oa.DeviceHost;
import cn.com.britevel.oa.R;
import cn.com.britevel.oa.module.login.LoadingDataActivity;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.CommonMangoDetailActivity;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.CommonMangoDetailActivityTest;
import cn.com.britevel.oa.utils.MangoU;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.util.ArrayList;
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

@RunWith(RobolectricTestRunner.class)
public class TodoCenterSecretaryActivityTest {

    private final DeviceHost host = new DeviceHost();
    private EmapServer server;

    /** zhaoliu, zhangsan's secretary, after the first download. */
    @Before
    public void signIn() throws Exception {
        server = EmapTestSupport.start();
        EmapTestSupport.signIn(RuntimeEnvironment.getApplication(), "zhaoliu");
        MangoU.setUserId("zhaoliu");
        // host.next follows the activity LoadingDataActivity starts, so the download is done
        // before any test opens a screen.
        host.next(host.open(LoadingDataActivity.class, null));
    }

    @After
    public void stop() throws Exception {
        host.stop();
        server.stop();
    }

    private TodoCenterSecretaryActivity open(int type) {
        return host.open(TodoCenterSecretaryActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TodoCenterSecretaryActivity.class).putExtra("param_type", type));
    }

    private static ExpandableListView list(TodoCenterSecretaryActivity activity) {
        return ((PullToRefreshExpandableListView) activity.findViewById(R.id.content_layout)).getRefreshableView();
    }

    /**
     * Unlike a set, this list keeps row order, so the expected strings also fix the order.
     */
    private static List<String> titles(ExpandableListView list) {
        List<String> titles = new ArrayList<>();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View row = adapter.getChildView(g, c, false, null, list);
                titles.add(((TextView) row.findViewById(R.id.todo_center_fragment_item_group_title_tv)).getText().toString());
            }
        }
        return titles;
    }

    private void awaitTitles(final ExpandableListView list, final String titles) throws Exception {
        host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The comparison is against List.toString, so the expected value is written as
                // "[a, b]".
                return titles(list).toString().equals(titles);
            }
        });
    }

    @Test
    public void secretarySeesHisLeadersItemsByModuleAndOpensOne() throws Exception {
        TodoCenterSecretaryActivity secretary = open(TodoCenterSecretaryActivity.PARAM_VALUE_TYPE_0);
        TextView title = (TextView) secretary.findViewById(R.id.header_title_view);
        assertEquals("秘书代处理", title.getText().toString());
        ExpandableListView list = list(secretary);
        awaitTitles(list, "[关于召开季度工作会议的签报, 李四的请假申请单, 赵六的出差申请单, 关于发布信息安全管理办法的通知]");

        title.performClick();
        // The popup is taken from the application shadow's latest popup window.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView modules = (ListView) popup.getContentView().findViewById(R.id.todo_center_model_pop_lv);
        int leave = -1;
        // leave holds the index of the last row showing 请假管理; it stays −1 when no row does.
        for (int i = 0; i < modules.getAdapter().getCount(); i++) {
            if (DeviceHost.texts(modules.getAdapter().getView(i, null, modules)).contains("请假管理")) {
                leave = i;
            }
        }
        modules.performItemClick(null, leave, 0);
        assertEquals("请假管理", title.getText().toString());
        awaitTitles(list, "[李四的请假申请单]");

        // Flat positions count group headers too, so the packed position of child 0 in group 0 is
        // converted before the click.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        Intent item = shadowOf(secretary).getNextStartedActivity();
        assertEquals(CommonMangoDetailActivity.class.getName(), item.getComponent().getClassName());
        CommonMangoDetailActivity detail = CommonMangoDetailActivityTest.open(host, item);
        // The detail's template data is expected to contain the seeded leave reason.
        assertTrue(CommonMangoDetailActivityTest.templateData(detail).getString("baseinfo").contains("回家探亲"));
    }

    @Test
    public void itemsAlreadyDealtWithForTheLeaderAreListedApart() throws Exception {
        // Type 1 lists items already dealt with for the leader, under its own title.
        TodoCenterSecretaryActivity done = open(TodoCenterSecretaryActivity.PARAM_VALUE_TYPE_1);
        assertEquals("代领导处理", ((TextView) done.findViewById(R.id.header_title_view)).getText().toString());
        awaitTitles(list(done), "[李四的个人签卡申请单]");
    }
}
