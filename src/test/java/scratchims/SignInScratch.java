package scratchims;

import android.content.Context;
import cn.com.britevel.emap.sdk.ldapidentify.CRLDAPIdentify;
import cn.com.britevel.emap.sdk.sslsocketpost.callback.StringCallBack;
import cn.com.britevel.emap.sdk.utils.CRAPIAgent;
import cn.com.britevel.oa.base.TestBaseApplication;
import cn.com.britevel.oa.utils.MangoU;
import com.squareup.okhttp.Request;
import java.util.concurrent.Callable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import stubs.emap.EmapServer;
import stubs.emap.EmapTestSupport;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestBaseApplication.class)
public class SignInScratch {
    @Test
    public void t() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        EmapServer s = EmapTestSupport.start();
        CRLDAPIdentify.CRLDAPIdentifyParam param = new CRLDAPIdentify.CRLDAPIdentifyParam();
        param.setUserName("zhangsan");
        param.setUserPass("secret");
        final String[] body = new String[1];
        CRAPIAgent.getInstance(c).checkLDAP(param, new StringCallBack() {
            public void onResponse(Request request, String response) { body[0] = "OK " + response; }
            public void onFailure(Request request, Exception e) { body[0] = "FAIL " + e; }
        });
        EmapTestSupport.await(new Callable<Boolean>() { public Boolean call() { return body[0] != null; } });
        System.out.println("BODY " + body[0]);
        System.out.println("TOKEN " + MangoU.getUserTokenString(c));
        s.stop();
    }
}
