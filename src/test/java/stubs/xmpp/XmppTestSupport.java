package stubs.xmpp;

import android.app.Application;

import cn.com.britevel.oa.utils.MangoU;

import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.service.RooyeeXMPPService_;
import com.lannonix.unicorn.tools.XMPPUtils;
import com.lannonix.unicorn.xmpp.interfaces.RyConnection;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import stubs.emap.EmapTestSupport;

/**
 * Starts the stand-in XMPP server (stubs/xmpp/start.sh: Debian's prosody with the modules of stubs/xmpp) on
 * 127.0.0.1:{@link #PORT} for domain {@link #DOMAIN}, unless one already answers there. Its logins check the tokens
 * the EMAP stand-in writes under the same stub.run.dir. {@link #stop()} ends only an instance that start() began.
 * An instance that start() began is begun again with no data for each test (each test runs in an application of its
 * own), so no test meets the rosters, rooms and messages another one left.
 */
public class XmppTestSupport {

    public static final String DOMAIN = "localhost";
    public static final String HOST = "127.0.0.1";
    public static final int PORT = 5222;

    private static boolean started;
    private static Application testApp;

    public static synchronized void start() throws IOException, InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        if (started && app != testApp) {
            stop();
        }
        testApp = app;
        if (answers()) {
            return;
        }
        File data = new File(runDir(), "xmpp/data");
        if (data.exists()) {
            try (Stream<Path> files = Files.walk(data.toPath())) {
                for (Path file : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator) {
                    Files.delete(file);
                }
            }
        }
        if (run("start") != 0 || !answers()) {
            throw new IOException("the XMPP stand-in did not start (is prosody installed?)");
        }
        started = true;
    }

    public static synchronized void stop() throws IOException, InterruptedException {
        if (started) {
            run("stop");
            started = false;
        }
    }

    private static int run(String command) throws IOException, InterruptedException {
        ProcessBuilder pb = new ProcessBuilder("bash", "stubs/xmpp/start.sh", command).inheritIO();
        pb.environment().put("STUB_RUN_DIR", runDir());
        pb.environment().put("XMPP_PORT", String.valueOf(PORT));
        return pb.start().waitFor();
    }

    private static String runDir() {
        return System.getProperty("stub.run.dir", new File(System.getProperty("java.io.tmpdir"), "stub-run").getPath());
    }

    private static boolean answers() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(HOST, PORT), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Signs user in at the EMAP stand-in (which must run) and starts the app's XMPP service with the issued token, as
     * the host's login screens do; returns once the app is online (its first presence sent, so messages reach it) and
     * the service has taken the login as the device's user.
     */
    public static RyConnection login(Application app, final String user) throws Exception {
        start();
        EmapTestSupport.signIn(app, user);
        Robolectric.buildService(RooyeeXMPPService_.class, RooyeeXMPPService_.login(app, user,
                MangoU.getUserTokenString(app), DOMAIN)).create().startCommand(0, 1);
        final RyConnection connection = RooyeeUI.getInstance().getConnection();
        EmapTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return connection.isConnected()
                        && RooyeeUI.getInstance().getPresenceManager().getPresence(connection.getFullJid()) != null
                        && user.equals(XMPPUtils.parseName(RooyeeUI.getInstance().getConfiguration().getString("sys_last_login_jid")));
            }
        });
        return connection;
    }

    /**
     * Another person's device: a plain Smack client logged in as user, whose roster agrees to friend requests. Call it
     * before {@link #login}, since its EMAP sign-in replaces the token the app keeps.
     */
    public static XMPPConnection peer(Application app, String user) throws Exception {
        start();
        EmapTestSupport.signIn(app, user);
        ConnectionConfiguration config = new ConnectionConfiguration(HOST, PORT, DOMAIN);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPConnection connection = new XMPPConnection(config);
        connection.connect();
        connection.login(user, MangoU.getUserTokenString(app), "peer");
        return connection;
    }
}
