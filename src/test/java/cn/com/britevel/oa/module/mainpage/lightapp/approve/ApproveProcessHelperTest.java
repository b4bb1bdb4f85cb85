package cn.com.britevel.oa.module.mainpage.lightapp.approve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.com.britevel.oa.base.TestBaseApplication;
import cn.com.britevel.oa.db.databases.userdata.Todo;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.bean.OnLineDetailBean2;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.bean.OnlineDataBean;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.helper.OnlineDataHelper2;
import cn.com.britevel.oa.plug.syncdata.bean.SyncDataBean2;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.JsonUtils;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import rx.functions.Action1;
import stubs.emap.EmapServer;
import stubs.emap.EmapTestSupport;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestBaseApplication.class)
public class ApproveProcessHelperTest {

    private static final String UNID = "0A2BC2DC634404C4488257EB0034A634";

    private EmapServer server;
    private Activity activity;

    @Before
    public void signIn() throws Exception {
        server = EmapTestSupport.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        EmapTestSupport.signIn(activity, "zhangsan");
        C.USER_NAME = "zhangsan";
    }

    @After
    public void stop() {
        server.stop();
    }

    private OnLineDetailBean2 document() throws Exception {
        OnlineDataBean bean = new OnlineDataBean(UNID, "oa/qj.nsf", "oa01/crc", "zhangsan");
        final String[] json = new String[1];
        OnlineDataHelper2.getInstance(activity).getData(bean, "\u5f85\u529e", "todo").subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                json[0] = s;
            }
        });
        EmapTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return json[0] != null;
            }
        });
        return JsonUtils.readValue(json[0], OnLineDetailBean2.class);
    }

    @Test
    public void approvalMovesTheDocumentToTheNextNode() throws Exception {
        OnLineDetailBean2 before = document();
        assertEquals("部门经理审批", before.data.curnode);
        // The first submit entry of the first flow rule, the route that the agreement follows.
        SyncDataBean2.PermissionEntity.FlowruleEntity.SubmitEntity agree = before.data.flowrule.get(0).submit.get(0);

        Todo todo = new Todo();
        todo.dbname = before.data.dbname;
        todo.servername = before.data.servername;
        todo.businessunid = UNID;
        todo.todounid = UNID + ".zhangsan";
        String approval = ApproveParamHelper.getApproveQuickSuggestJsonString(true, "submit", false, "同意", todo, agree, null);
        // Holds either the String reply or the Throwable. The wait therefore also ends on failure,
        // and the assertion prints the error as its message.
        final Object[] result = new Object[1];
        ApproveProcessHelper.onlineSubmit(activity, approval).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                result[0] = s;
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable t) {
                result[0] = t;
            }
        });
        EmapTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null;
            }
        });
        assertTrue(String.valueOf(result[0]), result[0] instanceof String);

        OnLineDetailBean2 after = document();
        // After the agreement, the document sits at the next node.
        assertEquals("人力资源审批", after.data.curnode);
        // The newest flow-info entry records the opinion given and the node it was given at.
        SyncDataBean2.MaininfoEntity.FlowInfoEntity last = after.data.flowinfo.get(after.data.flowinfo.size() - 1);
        assertEquals("同意", last.spyj);
        assertEquals("部门经理审批", last.nodename);
        // The next node's only handler is now the current user of the document.
        assertEquals("[wangwu]", after.data.curuser.toString());
        // Nothing remains for the signed-in user to do on the moved document.
        assertTrue(after.data.optype.isEmpty());
    }
}
