/*
 * Talks to the SDK service over HTTP GET and keeps the login state. connect logs in and stores the
 * session and the buttons from the reply. startLiveTask then calls the live action every minute on
 * a daemon timer, and afterDisconnect stops that timer and clears the connected flag. actionURL
 * builds URLs from the stored session, so it carries a session only after a successful connect.
 * isConnected is volatile because the timer thread clears it while other threads read it.
 */
package com.lannonix.unicorn.xmpp.protocol.rtp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Client of the rtp SDK service, an HTTP endpoint whose address the server gives in the rtp config
 * (key "sdk"). Every call is a GET of {@code <sdk>?action=<action>&...} answering JSON:
 * <ul>
 * <li>login: {@code user}, {@code passport} → {@code {"session": "...", "buttons": [{"id", "hint", "url",
 * "image", "download", "package"}]}}</li>
 * <li>live: {@code session}, every minute while connected → HTTP 200, else the session is lost</li>
 * <li>getres ({@link #SACT_GETRES}): {@code session} plus the caller's parameters; its URL is handed
 * out as a resource address</li>
 * </ul>
 */
public class RtpSdk {
    public static final String SACT_GETRES = "getres";
    /**
     * Both the delay before the first live call and the interval between calls, in milliseconds:
     * one minute.
     */
    private static final long LIVE_PERIOD = 60 * 1000L;

    private final String url;
    /**
     * Set by connect and read by actionURL. While it is null, buildURL leaves the session
     * parameter out. A later failed connect keeps the previous value, because the exception comes
     * before the assignment.
     */
    private String session;
    private volatile boolean isConnected;
    /**
     * Filled in place on each login, and getButtons returns this same list, so callers see later
     * logins' buttons. If one entry fails to parse, the list keeps only the entries added before
     * it.
     */
    private final List<SdkButton> buttons = new ArrayList<SdkButton>();
    /**
     * Non-null only while a live timer exists. It is created and cancelled only inside the
     * synchronized methods.
     */
    private Timer liveTimer;

    public RtpSdk(String url) {
        this.url = url;
    }

    public boolean getIsConnected() {
        return isConnected;
    }

    public List<SdkButton> getButtons() {
        return buttons;
    }

    /** Logs in; afterwards {@link #getIsConnected()} tells whether it worked. */
    public void connect(String user, String passport) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("user", user);
        params.put("passport", passport);
        try {
            // getString throws when the reply has no session, so such a reply counts as a failed
            // login. buttons is optional, and each missing button field becomes an empty string
            // through optString.
            JSONObject reply = new JSONObject(get(buildURL("login", params)));
            session = reply.getString("session");
            buttons.clear();
            JSONArray array = reply.optJSONArray("buttons");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject button = array.getJSONObject(i);
                buttons.add(new SdkButton(button.optString("id"), button.optString("hint"), button.optString("url"),
                        button.optString("image"), button.optString("download"), button.optString("package")));
            }
            // Set only after the session and buttons are stored, so a true flag means both come
            // from this login.
            isConnected = true;
        } catch (Exception e) {
            // Any failure, whether HTTP status, network or JSON, is swallowed here and reported
            // only through the flag.
            isConnected = false;
        }
    }

    /** Keeps the session alive once a minute until {@link #afterDisconnect()}. */
    public synchronized void startLiveTask() {
        // Returns at once when a timer already exists or the login failed, so repeated calls never
        // start a second timer.
        if (liveTimer != null || !isConnected) {
            return;
        }
        // A daemon thread, so a pending timer does not keep the JVM running.
        liveTimer = new Timer("rtp sdk live", true);
        liveTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    get(actionURL("live", null));
                } catch (Exception e) {
                    // Only a failure touches the flag here; a successful call leaves it as it is.
                    // The timer keeps its schedule either way.
                    isConnected = false;
                }
            }
        }, LIVE_PERIOD, LIVE_PERIOD);
    }

    /**
     * Cancels and forgets the timer so that a later startLiveTask can create a new one, then marks
     * the SDK disconnected. It also works when no timer exists.
     */
    public synchronized void afterDisconnect() {
        if (liveTimer != null) {
            liveTimer.cancel();
            liveTimer = null;
        }
        isConnected = false;
    }

    /** The URL of an action of the current session. */
    public String actionURL(String action, Map<String, String> params) {
        Map<String, String> all = new LinkedHashMap<String, String>();
        all.put("session", session);
        if (params != null) {
            all.putAll(params);
        }
        return buildURL(action, all);
    }

    private String buildURL(String action, Map<String, String> params) {
        // Joins with & when the configured address already holds a query, else with ?. For
        // example, base "sdk" with action live and session "a b" gives
        // sdk?action=live&session=a+b, while base "sdk?x=1" gives sdk?x=1&action=live&session=a+b.
        StringBuilder buf = new StringBuilder(url).append(url.contains("?") ? '&' : '?').append("action=").append(action);
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Null values are dropped entirely. Only values are URL-encoded; keys and the
                // action are appended as given.
                if (param.getValue() != null) {
                    buf.append('&').append(param.getKey()).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
            }
        } catch (java.io.UnsupportedEncodingException e) {
            // The Java platform is required to support UTF-8, so this branch is not expected to
            // run.
            throw new IllegalStateException(e);
        }
        return buf.toString();
    }

    /**
     * Returns the body as UTF-8 text. Any status other than 200, such as 204, becomes an
     * IOException.
     */
    private static String get(String address) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(address).openConnection();
        // The connect wait and the read wait are each capped at 15 seconds.
        http.setConnectTimeout(15000);
        http.setReadTimeout(15000);
        try {
            if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + http.getResponseCode());
            }
            InputStream in = http.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // Disconnect runs on every path, including the status exception.
            http.disconnect();
        }
    }

    /**
     * One entry of the login reply's buttons array. Its fields are fixed at construction, and the
     * constructor is package-private, so only code in this package creates them.
     */
    public static class SdkButton {
        private final String id;
        private final String hint;
        private final String url;
        private final String image;
        private final String downloadUrl;
        private final String packageName;

        SdkButton(String id, String hint, String url, String image, String downloadUrl, String packageName) {
            this.id = id;
            this.hint = hint;
            this.url = url;
            this.image = image;
            this.downloadUrl = downloadUrl;
            this.packageName = packageName;
        }

        public String getId() {
            return id;
        }

        public String getHint() {
            return hint;
        }

        public String getUrl() {
            return url;
        }

        public String getImage() {
            return image;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getPackageName() {
            return packageName;
        }
    }
}
