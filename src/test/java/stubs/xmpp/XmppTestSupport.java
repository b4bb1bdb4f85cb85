package stubs.xmpp;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Starts the stand-in XMPP server (stubs/xmpp/start.sh: Debian's prosody with the modules of stubs/xmpp) on
 * 127.0.0.1:{@link #PORT} for domain {@link #DOMAIN}, unless one already answers there. Its logins check the tokens
 * the EMAP stand-in writes under the same stub.run.dir. {@link #stop()} ends only an instance that start() began.
 */
public class XmppTestSupport {

    public static final String DOMAIN = "localhost";
    public static final String HOST = "127.0.0.1";
    public static final int PORT = 5222;

    private static boolean started;

    public static synchronized void start() throws IOException, InterruptedException {
        if (answers()) {
            return;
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
        pb.environment().put("STUB_RUN_DIR", System.getProperty("stub.run.dir",
                new File(System.getProperty("java.io.tmpdir"), "stub-run").getPath()));
        pb.environment().put("XMPP_PORT", String.valueOf(PORT));
        return pb.start().waitFor();
    }

    private static boolean answers() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(HOST, PORT), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
