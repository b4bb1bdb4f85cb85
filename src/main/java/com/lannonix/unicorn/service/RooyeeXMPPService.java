/*
 * Android foreground service that runs the XMPP connection, driven by intents from the static
 * login, restart and logout helpers. onStartCommand reads the action extra. Login uses credentials
 * from the extras; restart rebuilds them from the stored last jid and encrypted password; logout
 * disconnects and stops the service. Both connect paths go through startXMPPConnection, which
 * builds a profile from configuration and connects. When the event bus reports a connected state,
 * onEvent stores the jid, encrypted password and login time, which a later restart reads back.
 */
package com.lannonix.unicorn.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.logs.RyLog;
import com.lannonix.unicorn.storage.interfaces.RyConfiguration;
import com.lannonix.unicorn.tools.AlgorithmUtils;
import com.lannonix.unicorn.tools.AndroidUtils;
import com.lannonix.unicorn.tools.AppUtils;
import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.xmpp.interfaces.RyConnection;
import com.lannonix.unicorn.xmpp.interfaces.RyFeatureManager;
import com.lannonix.unicorn.xmpp.interfaces.RyGroupChatManager;
import com.lannonix.unicorn.xmpp.interfaces.RyPresenceManager;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

import org.androidannotations.annotations.EService;
import org.jivesoftware.smack.SmackConfiguration;

@EService
public class RooyeeXMPPService extends Service {

    private static final String XMPP_SERVICE_USER = "user";
    private static final String XMPP_SERVICE_PASSWORD = "password";
    private static final String XMPP_SERVICE_DOMAIN = "domain";

    /**
     * A missing extra reads as -1, so the intent falls through to the "unknown action" branch.
     */
    private static final String XMPP_SERVICE_ACTION = "xmpp_service_action";
    private static final int XMPP_SERVICE_ACTION_LOGIN = 1;
    private static final int XMPP_SERVICE_ACTION_RESTART = 2;
    private static final int XMPP_SERVICE_ACTION_LOGOUT = 3;

    @Inject
    RyConfiguration configuration;
    @Inject
    RyConnection connection;
    @Inject
    RyPresenceManager presenceManager;
    @Inject
    RyGroupChatManager groupChatManager;
    @Inject
    RyFeatureManager featureManager;
    @Inject
    EventBus eventBus;

    /**
     * This is the profile of the latest connect attempt. onEvent reads its password and domain, so
     * startXMPPConnection must have set it first.
     */
    private RyConnection.Profile profile;

    @Override
    public void onCreate() {
        super.onCreate();

        RyLog.d("onCreate()");

        // Injection must come before eventBus.register because eventBus is itself an injected
        // field.
        RooyeeUI.getInstance().inject(this);
        eventBus.register(this);

        keepForeground();
    }

    /**
     * 以前台服务方式运行，提高服务优先级，有利于防止服务被系统回收
     */
    private void keepForeground() {
        try {
            final Notification notification = new Notification();
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notification.flags |= Notification.FLAG_NO_CLEAR;
            // Exceptions here are only printed, so onCreate still finishes even if the service
            // cannot go foreground.
            startForeground(1, notification);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        RyLog.d("onDestroy()");
        // This pairs with the register call in onCreate, so the bus stops delivering events to a
        // destroyed service.
        eventBus.unregister(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        RyLog.d("onBind()");
        // Returning null means clients cannot bind; the service is controlled only through start
        // intents.
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        RyLog.d("onUnbind()");
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        RyLog.d("onStartCommand()");

        if (intent == null) {
            RyLog.d("intent is null");
            return Service.START_REDELIVER_INTENT;
        }

        int action = intent.getIntExtra(XMPP_SERVICE_ACTION, -1);
        // 首次登录需要重设参数
        if (action == XMPP_SERVICE_ACTION_LOGIN) {
            RyLog.d("login from by ");

            String user = intent.getStringExtra(XMPP_SERVICE_USER);
            String password = intent.getStringExtra(XMPP_SERVICE_PASSWORD);
            String domain = intent.getStringExtra(XMPP_SERVICE_DOMAIN);

            if (TextUtils.isEmpty(domain)) {
                domain = configuration.getString("sys_domain");
            }

            // Dropping the current session first matters because startXMPPConnection would
            // otherwise reject the new credentials as already connected.
            if (connection.isConnected())
                connection.disconnect();

            // 启动xmpp
            startXMPPConnection(user, password, domain, false);
        } else if (action == XMPP_SERVICE_ACTION_RESTART) {
            if (connection.isConnected()) {
                RyLog.w("connection is already connected!");
                return Service.START_REDELIVER_INTENT;
            }

            if (connection.getState() == RyConnection.State.connecting
                    || connection.getState() == RyConnection.State.reconnecting) {
                RyLog.w("connection is already connecting!");
                return Service.START_REDELIVER_INTENT;
            }

            // Retrying with the same stored password after an authentication failure would fail
            // again, so the restart stops here.
            if (connection.getLastError() == RyConnection.Error.authFailed) {
                RyLog.w("auth failed or resource conflict, stop reconnect!");
                return Service.START_REDELIVER_INTENT;
            }

            // A resource conflict does not stop the restart. The flag is passed on so a different
            // resource is derived for the new session.
            boolean isResourceConflict = false;
            if (connection.getLastError() == RyConnection.Error.resourceConflict) {
                isResourceConflict = true;
            }

            // 获取帐号
            String loginJid = configuration.getString("sys_last_login_jid");
            if (TextUtils.isEmpty(loginJid)) {
                RyLog.d("last login jid is null");
                return Service.START_REDELIVER_INTENT;
            }

            // 赋值userjid
            configuration.setUserJid(loginJid);

            // 获取密码
            String password = AlgorithmUtils.decryptString(configuration.getString("user_password"));
            String user;
            String domain;

            // 获取服务器
            if (loginJid.contains("@")) {
                domain = XMPPUtils.parseServer(loginJid);
                user = XMPPUtils.parseName(loginJid);
            } else {
                user = loginJid;
                domain = configuration.getString("sys_domain");
            }

            // 启动xmpp
            startXMPPConnection(user, password, domain, isResourceConflict);
        } else if (action == XMPP_SERVICE_ACTION_LOGOUT) {
            // This disconnects without checking the connection state, and stopSelf then ends the
            // service.
            connection.disconnect();
            stopSelf();
        } else {
            RyLog.d("unknown action");
        }

        return Service.START_REDELIVER_INTENT;
    }

    void startXMPPConnection(String user, String password, String domain, boolean isResourceConflict) {

        RyLog.d("start xmpp connection %s@%s", user, domain);

        // Any empty credential only logs a warning and returns, so nothing tells the caller the
        // attempt was skipped.
        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(password) || TextUtils.isEmpty(domain)) {
            RyLog.w("user or password or domain is null");
            return;
        }

        if (connection.getState() == RyConnection.State.connecting
                || connection.getState() == RyConnection.State.reconnecting) {
            RyLog.w("xmpp service is connecting");
            return;
        }

        if (connection.isConnected()) {
            RyLog.w("xmpp service is already login by %s!", connection.getFullJid());
            return;
        }

        // This is a static Smack setting, so it applies to every connection in the process, not
        // only this profile.
        SmackConfiguration.setKeepAliveInterval(-1);

        String resource = configuration.getString("sys_resource");
        //resourceConflict 如果已经发生了冲突
        resource = AndroidUtils.getResourceWithCRC16DeviceId(this, resource, isResourceConflict);

        profile = new RyConnection.Profile(user, password, domain, resource);
        profile.ssl = false;
        profile.ping = false;

        // The configured host applied below runs later and overrides this fixed host.
        if ("demo1.chat-demo.example".equals(domain)) {
            profile.host = "203.0.113.10";
            profile.port = 7226;
        }

        String host = configuration.getString("sys_host");
        int port = configuration.getInt("sys_port");

        if (!TextUtils.isEmpty(host)) {
            profile.host = host;
            // The port is applied only when it is nonzero. If sys_host is set and sys_port is 0,
            // the earlier port stays: 7226 for the fixed domain, otherwise the profile default.
            if (port != 0)
                profile.port = port;
        }

        profile.srv = configuration.getBoolean("sys_srv_enable");
        profile.httpDomain = configuration.getString("sys_http_domain");
        profile.isCouldUserHttpConnection = configuration.getBoolean("sys_support_http_connection");

        connection.setDebuggerEnabled(false);
        connection.connect(profile);
    }

    /**
     * Only the connected state is handled. Storing connection.getJid() here makes it the
     * sys_last_login_jid that restart reads back. The password is taken from the profile and
     * stored encrypted under user_password.
     */
    public void onEvent(RyConnection.RyEventConnectionState event) {
        if (event.getState() == RyConnection.State.connected) {

            RyConfiguration.Editor editor = this.configuration.edit();
            editor.putString("sys_last_login_jid", connection.getJid());
            configuration.setUserJid(connection.getJid());
            editor.putString("user_password", AlgorithmUtils.encryptString(profile.password));
            editor.putLong("user_last_login", System.currentTimeMillis());
            editor.apply();

            RyLog.d(String.format("connect to %s success!", profile.domain));
        }
    }


    /**
     * 登陆
     *
     * @param context  上下文
     * @param user     要登录的用户
     * @param password 要登录的密码
     * @param domain   要登录的域
     * @return intent
     */
    public static Intent login(Context context, String user, String password, String domain) {
        // Empty arguments are left out of the extras, so the service reads null. A missing domain
        // then falls back to sys_domain, while a missing user or password makes
        // startXMPPConnection return without connecting.
        Intent actionIntent = new Intent(context, RooyeeXMPPService_.class);
        actionIntent.putExtra(RooyeeXMPPService.XMPP_SERVICE_ACTION, RooyeeXMPPService.XMPP_SERVICE_ACTION_LOGIN);

        if (!TextUtils.isEmpty(user)) {
            actionIntent.putExtra(RooyeeXMPPService.XMPP_SERVICE_USER, user);
        }

        if (!TextUtils.isEmpty(password)) {
            actionIntent.putExtra(RooyeeXMPPService.XMPP_SERVICE_PASSWORD, password);
        }

        if (!TextUtils.isEmpty(domain)) {
            actionIntent.putExtra(RooyeeXMPPService.XMPP_SERVICE_DOMAIN, domain);
        }

        return AppUtils.createExplicitFromImplicitIntent(context, actionIntent);
    }

    /**
     * 服务进行登陆
     *
     * @param context 上下文
     * @return intent
     */
    public static Intent restart(Context context) {
        // The restart intent carries only the action, because the service rebuilds the credentials
        // from stored configuration.
        Intent actionIntent = new Intent(context, RooyeeXMPPService_.class);
        actionIntent.putExtra(RooyeeXMPPService.XMPP_SERVICE_ACTION, RooyeeXMPPService.XMPP_SERVICE_ACTION_RESTART);

        return AppUtils.createExplicitFromImplicitIntent(context, actionIntent);
    }

    /**
     * 注销
     *
     * @param context 上下文
     * @return intent
     */
    public static Intent logout(Context context) {
        Intent actionIntent = new Intent(context, RooyeeXMPPService_.class);
        actionIntent.putExtra(RooyeeXMPPService.XMPP_SERVICE_ACTION, RooyeeXMPPService.XMPP_SERVICE_ACTION_LOGOUT);

        return AppUtils.createExplicitFromImplicitIntent(context, actionIntent);
    }
}
