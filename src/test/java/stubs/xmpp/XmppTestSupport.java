package stubs.xmpp;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Starts the stand-in XMPP server (stubs/xmpp/start.sh: Debian's prosody with the modules of stubs/xmpp) on
 * 127.0.0.1:{@link #PORT} for domain {@link #DOMAIN}, unless one already answers there. Its logins check the tokens
 * the EMAP stand-in writes under the same stub.run.dir.
 */
public class XmppTestSupport {

    public static final String DOMAIN = "localhost";
    public static final String HOST = "127.0.0.1";
    public static final int PORT = 5222;

    public static synchronized void start() throws IOException, InterruptedException {
        if (answers()) {
            return;
        }
        ProcessBuilder pb = new ProcessBuilder("bash", "stubs/xmpp/start.sh", "start").inheritIO();
        pb.environment().put("STUB_RUN_DIR", System.getProperty("stub.run.dir",
                new File(System.getProperty("java.io.tmpdir"), "stub-run").getPath()));
        pb.environment().put("XMPP_PORT", String.valueOf(PORT));
        if (pb.start().waitFor() != 0 || !answers()) {
            throw new IOException("the XMPP stand-in did not start (is prosody installed?)");
        }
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
