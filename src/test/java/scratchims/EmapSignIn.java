package scratchims;

import android.content.Context;
import cn.com.britevel.emap.sdk.ldapidentify.CRLDAPIdentify;
import cn.com.britevel.emap.sdk.sslsocketpost.callback.StringCallBack;
import cn.com.britevel.emap.sdk.utils.CRAPIAgent;
import cn.com.britevel.oa.http.bean.EMAPParamsU;
import cn.com.britevel.oa.utils.U;
import com.squareup.okhttp.Request;
import java.util.concurrent.Callable;
import stubs.emap.EmapTestSupport;

public class EmapSignIn {
    public static void signIn(Context context, String user) throws Exception {
        EMAPParamsU req = U.getEMAPEncryptionLDAPParams3();
        CRLDAPIdentify.CRLDAPIdentifyParam param = new CRLDAPIdentify.CRLDAPIdentifyParam();
        param.setUserName(user);
        param.setUserPass("secret");
        param.setAppcode(req.getAppCode());
        param.setApicode(req.getApiCode());
        param.setApiversion(req.getApiVersion());
        param.setToken(req.getToken());
        final String[] body = new String[1];
        CRAPIAgent.getInstance(context).checkLDAP(param, new StringCallBack() {
            public void onResponse(Request request, String response) { body[0] = response; }
            public void onFailure(Request request, Exception e) { body[0] = e.toString(); }
        });
        EmapTestSupport.await(new Callable<Boolean>() { public Boolean call() { return body[0] != null; } });
        System.out.println("SIGNIN " + body[0]);
    }
}
