package cn.com.britevel.oa.module.mainpage.lightapp.todo;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.utils.C;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.emap.EmapServer;
import stubs.emap.EmapTestSupport;

@RunWith(RobolectricTestRunner.class)
public class TodoScratch {

    private EmapServer server;

    @Before
    public void signIn() throws Exception {
        server = EmapTestSupport.start();
        final String[] body = new String[1];
        cn.com.britevel.emap.sdk.ldapidentify.CRLDAPIdentify.CRLDAPIdentifyParam param = new cn.com.britevel.emap.sdk.ldapidentify.CRLDAPIdentify.CRLDAPIdentifyParam();
        param.setUserName("zhangsan"); param.setUserPass("secret"); param.setApicode("ldapIdentify");
        cn.com.britevel.emap.sdk.utils.CRAPIAgent.getInstance(RuntimeEnvironment.getApplication()).checkLDAP(param, new cn.com.britevel.emap.sdk.sslsocketpost.callback.StringCallBack() {
            public void onResponse(com.squareup.okhttp.Request request, String response) { body[0] = response; }
            public void onFailure(com.squareup.okhttp.Request request, Exception e) { body[0] = e.toString(); }
        });
        EmapTestSupport.await(new Callable<Boolean>() { public Boolean call() { return body[0] != null; } });
        System.out.println("SIGNIN " + body[0]);
        C.USER_NAME = "zhangsan";
        System.out.println("PREFS " + RuntimeEnvironment.getApplication().getSharedPreferences("CR_EMAP_CONFIG", 0).getAll());
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The titles the list shows, read from its rows. */
    private static Set<String> shownTitles(ExpandableListView list) {
        Set<String> titles = new HashSet<>();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View row = adapter.getChildView(g, c, false, null, list);
                titles.add(((TextView) row.findViewById(R.id.todo_center_fragment_item_group_title_tv)).getText().toString());
            }
        }
        return titles;
    }

    private static void awaitTitles(final ExpandableListView list, final String... titles) throws Exception {
        EmapTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                System.out.println("SHOWN " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + shownTitles(list) + " adapter=" + list.getExpandableListAdapter().getGroupCount()); return shownTitles(list).equals(new HashSet<>(Arrays.asList(titles)));
            }
        });
    }

    @Test
    public void showsTheUsersTodosAndThenHisUnreadDocuments() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TodoCenterActivity.class)
                .putExtra("param_show_title_list", true);
        TodoCenterActivity activity = Robolectric.buildActivity(TodoCenterActivity.class, intent).setup().get();
        System.out.println("PREFS2 " + RuntimeEnvironment.getApplication().getSharedPreferences("CR_EMAP_CONFIG", 0).getAll());
        ExpandableListView list = ((PullToRefreshExpandableListView) activity.findViewById(R.id.content_layout)).getRefreshableView();

        awaitTitles(list, "李四的请假申请单", "关于召开季度工作会议的签报", "赵六的出差申请单");

        activity.findViewById(R.id.todo_center_type_unread).performClick();
        awaitTitles(list, "关于发布信息安全管理办法的通知");
    }
}
