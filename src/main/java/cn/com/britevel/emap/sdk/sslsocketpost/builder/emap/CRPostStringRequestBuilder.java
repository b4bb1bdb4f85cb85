/*
 * Collects the system values and a business body for one EMAP post, turns them into a URL-encoded
 * form and sends it through the shared OkHttp client. The setters return the builder so calls can
 * chain. execute and executeSync both go through request(), which calls setUpEMAPParam. That
 * method reads the kept user token from SharedPreferences at send time, so a sign-in reply stored
 * by keepUserToken reaches every later post. execute delivers results on the main thread;
 * executeSync returns the raw Response on the caller's thread. Each send rebuilds the form from
 * the current fields.
 */
package cn.com.britevel.emap.sdk.sslsocketpost.builder.emap;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import cn.com.britevel.emap.sdk.sslsocketpost.callback.StringCallBack;
import cn.com.britevel.emap.sdk.utils.CRAPIAgent;
import cn.com.britevel.emap.sdk.utils.CROkHttpClientManager;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One EMAP post. On the wire it is a form (application/x-www-form-urlencoded) sent to the "url" of
 * crc_emap_sdk.properties, with the fields apicode, appcode, apiversion, token (the system values),
 * usertoken and userid (as kept from the last sign-in), isencrypt and base64 ("Y"/"N") and reqdata:
 * the business body (JSON text, or key=value text), Base64 (NO_WRAP, UTF-8) when base64 is "Y".
 * isencrypt travels as a flag only. A reply carrying the headers usertoken and userid replaces the
 * kept ones (SharedPreferences CR_EMAP_CONFIG, Base64 keys and values).
 */
public class CRPostStringRequestBuilder {

    /**
     * Content type of every body built by request().
     */
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    private final Context context;
    /**
     * These start empty rather than null, so an unset system value is sent as an empty field. A
     * setter given null is also sent empty, through str().
     */
    private String apicode = "";
    private String appcode = "";
    private String apiversion = "";
    private String token = "";
    private boolean isencrypt;
    /**
     * On by default, so reqdata is Base64 text unless setSysBase64Encode(false) is called.
     */
    private boolean base64Encode = true;
    /**
     * Accumulates the entries from addBizParam and addBizReqJSONData. A later put of the same key
     * overwrites the earlier one.
     */
    private JSONObject bizJson = new JSONObject();
    /**
     * When non-null, this replaces bizJson entirely as reqdata, so JSON fields added alongside it
     * are not sent.
     */
    private String bizStr;
    private String tag;
    /**
     * Zero or negative means the shared client's own timeout is kept (see client()).
     */
    private long connTimeOut;
    private long writeTimeOut;
    private long readTimeOut;

    public CRPostStringRequestBuilder(Context context) {
        this.context = context;
    }

    public CRPostStringRequestBuilder setSysApicode(String apicode) {
        this.apicode = apicode;
        return this;
    }

    public CRPostStringRequestBuilder setSysAppcode(String appcode) {
        this.appcode = appcode;
        return this;
    }

    public CRPostStringRequestBuilder setSysApiversion(String apiversion) {
        this.apiversion = apiversion;
        return this;
    }

    public CRPostStringRequestBuilder setSysToken(String token) {
        this.token = token;
        return this;
    }

    public CRPostStringRequestBuilder setSysIsencrypt(boolean isencrypt) {
        this.isencrypt = isencrypt;
        return this;
    }

    public CRPostStringRequestBuilder setSysBase64Encode(boolean base64Encode) {
        this.base64Encode = base64Encode;
        return this;
    }

    /**
     * Copies entries one by one into bizJson rather than keeping data, so existing keys survive
     * unless data has the same key. A failing put stops the copy but leaves the keys copied so
     * far.
     */
    public CRPostStringRequestBuilder addBizReqJSONData(JSONObject data) {
        try {
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                bizJson.put(key, data.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public CRPostStringRequestBuilder addBizStrReqData(String data) {
        this.bizStr = data;
        return this;
    }

    public CRPostStringRequestBuilder addBizParam(String key, String value) {
        try {
            bizJson.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public CRPostStringRequestBuilder tag(String tag) {
        this.tag = tag;
        return this;
    }

    /**
     * Returns the builder unchanged. Nothing is validated or frozen, so calling or skipping it
     * makes no difference.
     */
    public CRPostStringRequestBuilder build() {
        return this;
    }

    public CRPostStringRequestBuilder connTimeOut(long ms) {
        this.connTimeOut = ms;
        return this;
    }

    public CRPostStringRequestBuilder writeTimeOut(long ms) {
        this.writeTimeOut = ms;
        return this;
    }

    public CRPostStringRequestBuilder readTimeOut(long ms) {
        this.readTimeOut = ms;
        return this;
    }

    /**
     * The form body of this post, as sent by execute (also used as the body of file downloads).
     */
    public String setUpEMAPParam() {
        // The kept user token and id are stored with Base64 keys and values, so they are looked up
        // under encode(key) and then decoded. A missing or undecodable value gives an empty field.
        SharedPreferences sp = context.getSharedPreferences("CR_EMAP_CONFIG", Context.MODE_PRIVATE);
        String reqdata = bizStr != null ? bizStr : bizJson.toString();
        // The log shows reqdata before Base64, that is, the plain business text.
        if (CRAPIAgent.getInstance(context).isLog()) {
            Log.d("CRAPIAgent", apicode + " " + reqdata);
        }
        // Example: bizJson {"a":"b"} becomes reqdata eyJhIjoiYiJ9. Any +, / or = in the Base64
        // text is later escaped by URLEncoder, e.g. = becomes %3D.
        if (base64Encode) {
            reqdata = encode(reqdata);
        }
        // Name and value pairs in wire order. The loop below relies on the array having an even
        // length.
        String[] fields = {"apicode", str(apicode), "appcode", str(appcode), "apiversion", str(apiversion),
                "token", str(token), "usertoken", decode(sp.getString(encode("usertoken"), "")),
                "userid", decode(sp.getString(encode("userid"), "")), "isencrypt", isencrypt ? "Y" : "N",
                "base64", base64Encode ? "Y" : "N", "reqdata", reqdata};
        StringBuilder form = new StringBuilder();
        try {
            // Steps two at a time: fields[i] is a name and fields[i+1] its value. Only values are
            // URL-encoded, because the names are fixed ASCII. Example: apicode "a b" gives
            // "apicode=a+b", and an empty appcode gives "&appcode=".
            for (int i = 0; i < fields.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return form.toString();
    }

    public void execute(final StringCallBack callBack) {
        // The request, including the current user token, is built before onBefore is posted, so
        // onBefore sees exactly the request that is sent.
        final Request request = request();
        final Handler main = new Handler(Looper.getMainLooper());
        // Every callback method is posted to the same main-looper Handler. Its queue runs in
        // order, so onBefore, queued before enqueue, always runs before the result.
        if (callBack != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onBefore(request);
                }
            });
        }
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request req, final IOException e) {
                deliver(null, e);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // The token is stored before the status is checked, so a usertoken header on
                    // an error reply is kept too.
                    keepUserToken(response);
                    // The body is read on OkHttp's worker thread, not the main thread. string()
                    // reads it fully, and the body is not used after this.
                    String body = response.body().string();
                    // A non-2xx status becomes onFailure with an IOException naming the code, e.g.
                    // "HTTP 500". The body text is dropped.
                    if (response.isSuccessful()) {
                        deliver(body, null);
                    } else {
                        deliver(null, new IOException("HTTP " + response.code()));
                    }
                } catch (IOException e) {
                    deliver(null, e);
                }
            }

            // Both outcomes go through one main-thread post, so onAfter follows exactly one of
            // onResponse or onFailure. With no callback, the result is discarded.
            private void deliver(final String body, final Exception e) {
                if (callBack == null) {
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (e == null) {
                            callBack.onResponse(request, body);
                        } else {
                            callBack.onFailure(request, e);
                        }
                        callBack.onAfter();
                    }
                });
            }
        });
    }

    /**
     * Sends on the calling thread; callBack, if given, hears only onBefore and onAfter.
     */
    public Response executeSync(StringCallBack callBack) throws IOException {
        // Unlike execute, any callback runs on the calling thread. The caller receives the
        // Response and must close its body.
        Request request = request();
        if (callBack != null) {
            callBack.onBefore(request);
        }
        try {
            Response response = client().newCall(request).execute();
            keepUserToken(response);
            return response;
        } finally {
            // onAfter runs in finally, so it is heard even when the call throws. The exception
            // then propagates to the caller.
            if (callBack != null) {
                callBack.onAfter();
            }
        }
    }

    /**
     * A new Request is built for each send. The tag is what cancelEMAPPost in CRAPIAgent matches.
     */
    private Request request() {
        return new Request.Builder()
                .url(CRAPIAgent.getInstance(context).getUrl())
                .tag(tag)
                .post(RequestBody.create(FORM, setUpEMAPParam()))
                .build();
    }

    /**
     * Returns the shared client when no timeout was set. Otherwise it returns a clone carrying
     * only the positive timeouts, so one post's timeouts never alter the shared client. Example:
     * connTimeOut 5000 with the others 0 gives a clone with a 5 s connect timeout and the shared
     * read and write timeouts.
     */
    private OkHttpClient client() {
        OkHttpClient client = CROkHttpClientManager.getInstance().getOkHttpClient();
        if (connTimeOut <= 0 && writeTimeOut <= 0 && readTimeOut <= 0) {
            return client;
        }
        client = client.clone();
        if (connTimeOut > 0) client.setConnectTimeout(connTimeOut, TimeUnit.MILLISECONDS);
        if (writeTimeOut > 0) client.setWriteTimeout(writeTimeOut, TimeUnit.MILLISECONDS);
        if (readTimeOut > 0) client.setReadTimeout(readTimeOut, TimeUnit.MILLISECONDS);
        return client;
    }

    /**
     * Acts only when the reply has a usertoken header. A missing userid header is then stored as
     * empty, replacing any older id. commit writes synchronously, so the next form built
     * afterwards reads the new values.
     */
    private void keepUserToken(Response response) {
        String usertoken = response.header("usertoken");
        if (usertoken == null) {
            return;
        }
        String userid = response.header("userid");
        context.getSharedPreferences("CR_EMAP_CONFIG", Context.MODE_PRIVATE).edit()
                .putString(encode("usertoken"), encode(usertoken))
                .putString(encode("userid"), encode(userid == null ? "" : userid))
                .commit();
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }

    /**
     * NO_WRAP keeps the output on one line, which matters because it serves both as a preferences
     * key and as form text.
     */
    private static String encode(String s) {
        try {
            return Base64.encodeToString(s.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Any failure, including text that is not Base64, gives an empty string instead of an
     * exception.
     */
    private static String decode(String s) {
        try {
            return new String(Base64.decode(s.getBytes("UTF-8"), Base64.NO_WRAP), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
