package stubs.emap;

import static org.junit.Assert.fail;

import android.content.Context;

import cn.com.britevel.emap.sdk.ldapidentify.CRLDAPIdentify;
import cn.com.britevel.emap.sdk.sslsocketpost.callback.StringCallBack;
import cn.com.britevel.emap.sdk.utils.CRAPIAgent;
import cn.com.britevel.oa.http.bean.EMAPParamsU;
import cn.com.britevel.oa.utils.U;

import com.squareup.okhttp.Request;

import java.io.File;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowLooper;

/** Starts the EMAP stand-in on the port of assets/crc_emap_sdk.properties and waits for async replies. */
public class EmapTestSupport {

    private static EmapServer last;

    /** Stops the one a previous test left running (its tearDown failed before stop), then waits while another run holds the port. */
    public static EmapServer start() throws Exception {
        if (last != null) {
            last.stop();
        }
        for (int i = 0; ; i++) {
            try {
                return last = EmapServer.start(EmapServer.DEFAULT_PORT, new File("stubs/servers/emap-seed.json"));
            } catch (java.net.BindException e) {
                if (i == 300) throw e;
                Thread.sleep(200);
            }
        }
    }

    /** Runs the main looper until done holds (replies of the SDK arrive on the main thread). */
    public static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) fail("no reply from the EMAP stand-in");
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** Signs user in through the SDK, which keeps the issued user token. */
    public static void signIn(Context context, String user) throws Exception {
        CRLDAPIdentify.CRLDAPIdentifyParam param = new CRLDAPIdentify.CRLDAPIdentifyParam();
        EMAPParamsU ldap = U.getEMAPEncryptionLDAPParams3();
        param.setTarget(ldap.getTarget());
        param.setApicode(ldap.getApiCode());
        param.setAppcode(ldap.getAppCode());
        param.setApiversion(ldap.getApiVersion());
        param.setToken(ldap.getToken());
        param.setUserName(user);
        param.setUserPass("secret");
        final String[] body = new String[1];
        CRAPIAgent.getInstance(context).checkLDAP(param, new StringCallBack() {
            @Override
            public void onResponse(Request request, String response) {
                body[0] = response;
            }

            @Override
            public void onFailure(Request request, Exception e) {
                body[0] = e.toString();
            }
        });
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return body[0] != null;
            }
        });
    }

    /** The state (todo, goutong, unread, done, readed) the server holds for user on the document (unid or title), or "". */
    public static String todoState(EmapServer server, String document, String user) {
        for (com.google.gson.JsonElement d : server.state.getAsJsonArray("documents")) {
            if (EmapServer.s(d.getAsJsonObject(), "unid").equals(document) || EmapServer.s(d.getAsJsonObject(), "title").equals(document)) {
                return EmapServer.s(EmapServer.o(d.getAsJsonObject(), "todo"), user);
            }
        }
        return "";
    }

    /** The page at url, as the browser the app hands it to loads it (the host's WebView loads none). */
    public static String page(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(EmapServer.readAll(in), "UTF-8");
        }
    }

    /** What the server holds now (seed plus the changes the app made). */
    public static com.google.gson.JsonObject state(EmapServer server) {
        return server.state;
    }
}
