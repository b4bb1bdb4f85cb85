/*
 * Tests MsgPushTransferActivity, which turns a crhmango push link into the screen it names. The
 * first test checks that the manifest resolves the browsable link to this activity. It then checks
 * that the activity finishes after starting CommonMangoDetailActivity with the decoded node, and
 * that the detail shows the seeded document. The second test builds ERP links with erpLink and
 * checks that only a page on the stub's own host is opened with the user's token.
 */
package cn.com.britevel.oa.module.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import cn.com.britevel.oa.DeviceHost;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.CommonMangoDetailActivity;
import cn.com.britevel.oa.module.mainpage.lightapp.approve.CommonMangoDetailActivityTest;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.MangoU;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.emap.EmapServer;
import stubs.emap.EmapTestSupport;

@RunWith(RobolectricTestRunner.class)
public class MsgPushTransferActivityTest {

    private final DeviceHost host = new DeviceHost();
    private EmapServer server;

    @After
    public void stop() throws Exception {
        host.stop();
        server.stop();
    }

    @Test
    public void todoLinkOfAPushOpensTheDocument() throws Exception {
        server = EmapTestSupport.start();
        EmapTestSupport.signIn(RuntimeEnvironment.getApplication(), "zhangsan");
        C.USER_NAME = "zhangsan";
        // The same unid is used as busi_key and, with ".zhangsan" appended, as nodekey.
        String unid = "0A2BC2DC634404C4488257EB0034A634";
        // Parameters are separated by semicolons, and curnode is Base64 so its Chinese text
        // survives in the URI.
        Uri link = Uri.parse("crhmango://msgpush/crctodo?busi_key=" + unid + ";nodetype=todo;servername=oa01/crc;dbname=oa/qj.nsf;nodekey="
                + unid + ".zhangsan;curnode=" + Base64.encodeToString("部门经理审批".getBytes("UTF-8"), Base64.NO_WRAP));
        Intent view = new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(MsgPushTransferActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);

        MsgPushTransferActivity transfer = host.open(MsgPushTransferActivity.class, view);
        // The activity forwards the link and finishes straight away.
        assertTrue(transfer.isFinishing());
        Intent detail = shadowOf(transfer).getNextStartedActivity();
        assertEquals(CommonMangoDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The curnode extra is expected decoded back to plain text.
        assertEquals("部门经理审批", detail.getStringExtra("curnode"));

        CommonMangoDetailActivity page = CommonMangoDetailActivityTest.open(host, detail);
        JSONObject shown = CommonMangoDetailActivityTest.templateData(page);
        assertTrue(shown.getString("baseinfo"), shown.getString("baseinfo").contains("回家探亲"));
    }

    /** An ERP link opens its page with the user's token only when the page is on the app's own server host. */
    @Test
    public void erpLinkGetsTheTokenOnlyOnTheAppsServer() throws Exception {
        server = EmapTestSupport.start();
        EmapTestSupport.signIn(RuntimeEnvironment.getApplication(), "zhangsan");
        C.USER_NAME = "zhangsan";
        String token = MangoU.getUserTokenString(RuntimeEnvironment.getApplication());
        MsgPushTransferActivity other = host.open(MsgPushTransferActivity.class, erpLink("http://erp.example.com/merp?token=$$userToken$$"));
        // A page on another host starts no activity.
        assertNull(shadowOf(other).getNextStartedActivity());

        MsgPushTransferActivity own = host.open(MsgPushTransferActivity.class, erpLink("http://127.0.0.1:18470/emapservice/merp?token=$$userToken$$"));
        // On the stub's host, $$userToken$$ is replaced with the signed-in token.
        assertEquals("http://127.0.0.1:18470/emapservice/merp?token=" + token, shadowOf(own).getNextStartedActivity().getStringExtra("URL"));
    }

    /**
     * The page URL is Base64-encoded with NO_WRAP into serverurl, so no line break ends up inside
     * the URI.
     */
    private static Intent erpLink(String page) throws Exception {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("crhmango://msgpush/crpowermerp?serverurl="
                + Base64.encodeToString(page.getBytes("UTF-8"), Base64.NO_WRAP)));
    }
}
