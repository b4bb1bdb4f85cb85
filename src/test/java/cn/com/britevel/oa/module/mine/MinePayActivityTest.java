/*
 * Drives the pay page's script bridge with zhangsan signed in against the EMAP stub, after
 * employee info has been fetched. PageBridge calls named handlers on the page's BridgeWebView and
 * returns their replies. data unwraps the replies that carry Base64 data. The test reads the
 * initial periods, asks for the latest month's slip, and checks that a wrong SMS code is refused
 * with its message.
 */
package cn.com.britevel.oa.module.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import cn.com.britevel.oa.DeviceHost;
import cn.com.britevel.oa.R;
import cn.com.britevel.oa.jsbridgex5.BridgeWebView;
import cn.com.britevel.oa.jsbridgex5.PageBridge;
import cn.com.britevel.oa.plug.task.impl.login.QueryEmpInfoAsyn;
import cn.com.britevel.oa.utils.C;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.emap.EmapServer;
import stubs.emap.EmapTestSupport;

@RunWith(RobolectricTestRunner.class)
public class MinePayActivityTest {

    private final DeviceHost host = new DeviceHost();
    private EmapServer server;

    @After
    public void stop() throws Exception {
        server.stop();
        host.stop();
    }

    /**
     * Fails with the whole reply as the message when returnCode is not "Y". Otherwise it decodes
     * returnData from Base64 as UTF-8 text.
     */
    private static String data(String reply) throws Exception {
        JSONObject result = new JSONObject(reply);
        assertEquals(reply, "Y", result.getString("returnCode"));
        return new String(Base64.decode(result.getString("returnData"), Base64.NO_WRAP), "UTF-8");
    }

    /** The pay page opens the salary model, reads the user's periods and one month's slip; a wrong SMS code is refused. */
    @Test
    public void payPageReadsTheUsersSlips() throws Exception {
        server = EmapTestSupport.start();
        EmapTestSupport.signIn(RuntimeEnvironment.getApplication(), "zhangsan");
        C.USER_NAME = "zhangsan";
        // Employee info is fetched before the pay page opens.
        new QueryEmpInfoAsyn(RuntimeEnvironment.getApplication()).execute();
        MinePayActivity pay = host.open(MinePayActivity.class, null);
        PageBridge page = new PageBridge(host, (BridgeWebView) pay.findViewById(R.id.webViewPay));

        assertEquals("emolument", page.call("crh_commcon_init_go_2_model", ""));
        JSONObject init = new JSONObject(data(page.call("crh_hr_get_payslip_init", "{}")));
        JSONObject latest = init.getJSONObject("latest");
        assertEquals("E1001", latest.getString("eId"));
        // The slip is requested for the year and month named in the latest period.
        String month = data(page.call("crh_hr_get_payslip_by_cal_prd", new JSONObject().put("year", latest.getString("year"))
                .put("month", latest.getString("month")).toString()));
        // The net value is matched as it appears in the slip's JSON text, for example
        // "net":1234.5.
        assertTrue(month, month.contains("\"net\":" + latest.get("net")));

        assertEquals("Y", new JSONObject(page.call("crh_hr_get_send_sms", "{}")).getString("returnCode"));
        // The code "000000x" is expected to be refused with returnCode "N" and the message 验证码错误.
        JSONObject wrong = new JSONObject(page.call("crh_hr_validate_sms_code", "{\"code\":\"000000x\"}"));
        assertEquals("N", wrong.getString("returnCode"));
        assertEquals("验证码错误", wrong.getString("returnDesc"));
    }
}
