package cn.com.britevel.oa.http.model;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import cn.com.britevel.oa.base.TestBaseApplication;
import cn.com.britevel.oa.http.HttpState;
import cn.com.britevel.oa.http.HttpViewRequest;
import cn.com.britevel.oa.http.HttpViewRespoint;
import cn.com.britevel.oa.http.HttpViewRespointListener;
import cn.com.britevel.oa.http.bean.TodoListBean;
import cn.com.britevel.oa.http.bean.TodoNumberBean;
import cn.com.britevel.oa.utils.C;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.emap.EmapServer;
import stubs.emap.EmapTestSupport;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestBaseApplication.class)
public class TodoModelTest {

    private EmapServer server;
    private Activity activity;
    /**
     * Shared by all models made in one test; the listener adds to it and the tests take replies
     * off its front.
     */
    private final List<HttpViewRespoint> replies = new ArrayList<>();
    /**
     * Becomes true as soon as any reply is in the list. This is why each reply must be removed
     * before the next request is awaited.
     */
    private final Callable<Boolean> replied = new Callable<Boolean>() {
        @Override
        public Boolean call() {
            return !replies.isEmpty();
        }
    };

    @Before
    public void signIn() throws Exception {
        server = EmapTestSupport.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        EmapTestSupport.signIn(activity, "zhangsan");
        // Signing in is not enough on its own; C.USER_NAME is also set to the same user.
        C.USER_NAME = "zhangsan";
    }

    @After
    public void stop() {
        server.stop();
    }

    private TodoModel model() {
        return new TodoModel(activity, new HttpViewRespointListener() {
            @Override
            public void onRespointMessage(HttpViewRequest request, HttpViewRespoint respoint) {
                replies.add(respoint);
            }
        });
    }

    @Test
    public void countsAndListsTheUsersTodos() throws Exception {
        // The request code 7 is expected back as the reply's requestCode, which is how a caller
        // tells its replies apart.
        model().findTodoNumber(7);
        EmapTestSupport.await(replied);
        // Taking the reply out empties the list, so the await after the next request really waits.
        HttpViewRespoint counts = replies.remove(0);
        // If the call fails, the assertion message shows the reply's resultCode and error.
        assertEquals(counts.resultCode + " " + counts.error, HttpState.RESULT_SUCESS, counts.resultState);
        assertEquals(7, counts.requestCode);
        int todo = 0, unread = 0;
        for (Object o : (List<?>) counts.resultObject) {
            for (TodoNumberBean.NumberBean n : ((TodoNumberBean) o).data) {
                if ("todo".equals(n.nodotype)) todo += Integer.parseInt(n.num);
                else unread += Integer.parseInt(n.num);
            }
        }
        assertEquals(3, todo);
        assertEquals(1, unread);

        model().findTodoList(8, "4002", "todo", "", 1);
        EmapTestSupport.await(replied);
        List<?> list = (List<?>) replies.remove(0).resultObject;
        assertEquals(1, list.size());
        TodoListBean leave = (TodoListBean) list.get(0);
        assertEquals("李四的请假申请单", leave.title);
        assertEquals("部门经理审批", leave.curnode);
        assertEquals("0A2BC2DC634404C4488257EB0034A634", leave.maininfo.businessunid);
    }

    @Test
    public void aBadTokenIsRefused() throws Exception {
        // Clears what signIn stored under CR_EMAP_CONFIG, so the next request goes out without
        // that sign-in data.
        activity.getSharedPreferences("CR_EMAP_CONFIG", 0).edit().clear().commit();
        model().findTodoNumber(7);
        EmapTestSupport.await(replied);
        assertEquals(HttpState.RESULT_FAILE, replies.get(0).resultState);
        // ME000AM03 is the result code the stub server returns for this refusal.
        assertEquals("ME000AM03", replies.get(0).resultCode);
    }
}
