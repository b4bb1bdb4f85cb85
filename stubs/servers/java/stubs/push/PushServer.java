// Stand-in for the MPC2 push server that the app's push client (com.velnevik.mpc2) talks to.
package stubs.push;

import com.velnevik.mpc2.netty.protocol.Mpc2Protocol;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the MPC2 push server that com.velnevik.mpc2 talks to: Mpc2Protocol messages over TCP
 * on 127.0.0.1. It registers devices (deviceCode -> deviceToken), answers pings (resultFlag: the
 * connection has a registered device) and delivers a notify that a command gives it to the registered
 * devices that the EMAP stand-in bound to its user code (<stub.run.dir>/emap-devices.properties,
 * userid=deviceId,...; a device code is the deviceId, or deviceId@package). Notifies carry negative sequences,
 * so they never answer a client request.
 *
 * Run: java -cp <test classpath> stubs.push.PushServer [port]   (default 5225), then type
 * "notify <appCode> <userCode> <content>" or "devices" on standard input.
 */
public class PushServer implements Closeable {
    private final ServerSocket serverSocket;
    private final Map<String, Connection> devices = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final AtomicInteger notifySequence = new AtomicInteger();

    public PushServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(this::accept, "push-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Device codes registered on a live connection. */
    public Set<String> devices() {
        return devices.keySet();
    }

    /** Sends a Notify_Indication to every registered device bound to the user; returns how many were sent. */
    public int notify(String appCode, String userCode, String content) throws IOException {
        Properties bindings = new Properties();
        File file = new File(System.getProperty("stub.run.dir", System.getProperty("java.io.tmpdir") + "/stub-run"),
                "emap-devices.properties");
        if (file.exists()) {
            try (InputStreamReader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                bindings.load(in);
            }
        }
        List<String> bound = Arrays.asList(bindings.getProperty(userCode, "").split(","));
        int sent = 0;
        for (Connection connection : devices.values()) {
            if (!bound.contains(connection.deviceCode.split("@")[0])) {
                continue;
            }
            Mpc2Protocol.Message message = Mpc2Protocol.Message.newBuilder()
                    .setType(Mpc2Protocol.MSG.Notify_Indication)
                    .setSequence(-notifySequence.incrementAndGet())
                    .setIndication(Mpc2Protocol.Indication.newBuilder().setNotifyIndication(
                            Mpc2Protocol.NotifyIndication.newBuilder().setAppCode(appCode).setUserCode(userCode)
                                    .setContent(content).setSendTime(System.currentTimeMillis())))
                    .build();
            if (connection.send(message)) {
                sent++;
            }
        }
        return sent;
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
        for (Connection connection : devices.values()) {
            connection.close();
        }
    }

    private void accept() {
        try {
            while (true) {
                Connection connection = new Connection(serverSocket.accept());
                Thread reader = new Thread(connection, "push-client");
                reader.setDaemon(true);
                reader.start();
            }
        } catch (IOException e) {
            // server socket closed
        }
    }

    private class Connection implements Runnable {
        private final Socket socket;
        private final DataOutputStream out;
        private String deviceCode;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                while (true) {
                    handle(Mpc2Protocol.Message.parseFrom(in));
                }
            } catch (IOException e) {
                close();
            }
        }

        private void handle(Mpc2Protocol.Message message) {
            if (message.getType() == Mpc2Protocol.MSG.Device_Register_Request) {
                deviceCode = message.getRequest().getDeviceRegisterRequest().getDeviceCode();
                String token = tokens.computeIfAbsent(deviceCode, code -> UUID.randomUUID().toString());
                devices.put(deviceCode, this);
                System.out.println("push: registered " + deviceCode);
                reply(message, Mpc2Protocol.MSG.Device_Register_Response, Mpc2Protocol.Response.newBuilder().setResultFlag(true)
                        .setDeviceRegisterResponse(Mpc2Protocol.DeviceRegisterResponse.newBuilder().setDeviceToken(token)));
            } else if (message.getType() == Mpc2Protocol.MSG.ping_Request) {
                reply(message, Mpc2Protocol.MSG.ping_Response,
                        Mpc2Protocol.Response.newBuilder().setResultFlag(deviceCode != null && devices.get(deviceCode) == this));
            } else if (message.getType() == Mpc2Protocol.MSG.Notify_Received) {
                System.out.println("push: " + deviceCode + " received notify " + message.getSequence());
            }
        }

        private void reply(Mpc2Protocol.Message request, Mpc2Protocol.MSG type, Mpc2Protocol.Response.Builder response) {
            send(Mpc2Protocol.Message.newBuilder().setType(type).setSequence(request.getSequence() + 1)
                    .setResponse(response).build());
        }

        synchronized boolean send(Mpc2Protocol.Message message) {
            try {
                message.writeTo(out);
                return true;
            } catch (IOException e) {
                close();
                return false;
            }
        }

        void close() {
            if (deviceCode != null) {
                devices.remove(deviceCode, this);
            }
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    public static void main(String[] args) throws IOException {
        PushServer server = new PushServer(args.length > 0 ? Integer.parseInt(args[0]) : 5225);
        System.out.println("push server on 127.0.0.1:" + server.getPort());
        BufferedReader commands = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = commands.readLine()) != null) {
            String[] words = line.trim().split(" ", 4);
            if (words[0].equals("notify") && words.length == 4) {
                System.out.println("push: notify sent to " + server.notify(words[1], words[2], words[3]) + " device(s)");
            } else if (words[0].equals("devices")) {
                System.out.println("push: devices " + server.devices());
            } else if (!words[0].isEmpty()) {
                System.out.println("push: commands are: notify <appCode> <userCode> <content> | devices");
            }
        }
        server.close();
    }
}
