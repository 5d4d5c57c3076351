/*
 * Exercises two I/O classes against servers on the loopback interface under Robolectric. The
 * file-sync test runs a JDK HttpServer that records each request as "METHOD path", then checks a
 * download followed by a form upload. A second test points a download at a port where nothing
 * listens. The MQTT test runs a hand-written single-client MQTT server on its own thread; it
 * answers the connect, subscribe and ping packets and records each publish. Server threads, broker
 * callbacks and the test thread all append to the shared events list, and await polls that list
 * while draining the main looper.
 */
package mqtt.broker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.telmeno.helpers.HttpHelper;
import com.telmeno.naosdk.api.IMqttCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The engine's I/O hosts doing their work against loopback servers. */
@RunWith(RobolectricTestRunner.class)
public class BrokersTest {
    /**
     * Server threads and callbacks write to this list while the test thread reads it, hence a
     * copy-on-write list; await also prints it when a wait fails.
     */
    final List<String> events = new CopyOnWriteArrayList<>();

    void await(BooleanSupplier condition) throws InterruptedException {
        // Gives the condition at most 100 rounds of 50 ms, about 5 seconds. Each round first runs
        // whatever is queued on Robolectric's main looper, since work posted there does not run
        // unless the looper is idled.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(events.toString(), condition.getAsBoolean());
    }

    @Test
    public void fileSyncBrokerDownloadsAndUploads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, which is read back below to build the root URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestMethod().equals("GET") ? "site".getBytes(StandardCharsets.UTF_8) : new byte[0];
            events.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            // With the JDK server, a length of -1 means no body follows, which is used for the
            // empty answer to non-GET requests; a GET gets the 4 bytes "site".
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String root = "http://127.0.0.1:" + server.getAddress().getPort();
            FileSyncBroker broker = new FileSyncBroker(new HttpHelper(app, false, 5));
            File file = new File(app.getFilesDir(), "app.json");
            // getFile returns the HTTP status, 200 here, and leaves the body in the file, which
            // the next line checks.
            assertEquals(200, broker.getFile(root + "/sites/app.json", file.getAbsolutePath()));
            assertEquals("site", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            HashMap<String, String> params = new HashMap<>();
            params.put("key", "k");
            assertTrue(broker.sendFile(file.getAbsolutePath(), root + "/upload", params));
            // Comparing the exact list also checks the order: the download comes before the
            // upload, and the upload arrives as a POST.
            assertEquals("[GET /sites/app.json, POST /upload]", events.toString());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void engineFileDownloadFromAServerThatIsDownGivesNoCode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Binding to port 0 and closing at once yields a port number with nothing listening on it;
        // getFile then answers 0 instead of an HTTP status.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        HttpHelper.HelperApi api = new HttpHelper(app, false, 5).new HelperApi();
        assertEquals(0, api.getFile("http://127.0.0.1:" + closed.getLocalPort() + "/sites/app.json", new File(app.getFilesDir(), "app.json").getAbsolutePath()));
    }

    /** An MQTT server for one client: acknowledges the connection and subscriptions, records publishes, pushes one message. */
    void serve(ServerSocket server) {
        try (Socket socket = server.accept()) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (true) {
                // MQTT fixed header: the packet type is the high nibble of the first byte (1
                // CONNECT, 3 PUBLISH, 8 SUBSCRIBE, 12 PINGREQ), and the flag nibble is dropped.
                int type = in.readUnsignedByte() >> 4;
                int length = 0;
                // Remaining length in MQTT's variable-length form: 7 bits per byte, least
                // significant group first, with the high bit set while more bytes follow. b starts
                // at 0x80 so the first byte is always read; e.g. bytes 0xC1 0x02 give 0x41 + (2 <<
                // 7) = 321.
                for (int shift = 0, b = 0x80; (b & 0x80) != 0; shift += 7) length |= ((b = in.readUnsignedByte()) & 0x7f) << shift;
                byte[] body = new byte[length];
                in.readFully(body);
                // CONNACK: type 2, remaining length 2, no session present, return code 0
                // (accepted).
                if (type == 1) out.write(new byte[] {0x20, 2, 0, 0});
                if (type == 3) {
                    // Reads the 2-byte big-endian topic length and takes everything after the
                    // topic as the payload. That is the layout of a QoS 0 publish, which has no
                    // packet identifier, so a packet identifier would show up at the front of the
                    // recorded payload.
                    int topic = ((body[0] & 0xff) << 8) | (body[1] & 0xff);
                    events.add(new String(body, 2, topic, StandardCharsets.UTF_8) + " " + new String(body, 2 + topic, length - 2 - topic, StandardCharsets.UTF_8));
                }
                if (type == 8) {
                    // SUBACK that echoes the SUBSCRIBE's packet identifier from the first two body
                    // bytes, with one granted QoS of 0. It is followed by a QoS 0 PUBLISH of
                    // "hello" on "t/in", whose remaining length of 11 is 2 length bytes + 4 topic
                    // bytes + 5 payload bytes.
                    out.write(new byte[] {(byte) 0x90, 3, body[0], body[1], 0});
                    out.write(new byte[] {0x30, 11, 0, 4, 't', '/', 'i', 'n', 'h', 'e', 'l', 'l', 'o'});
                }
                // PINGRESP, so the client's keep-alive pings get an answer.
                if (type == 12) out.write(new byte[] {(byte) 0xd0, 0});
                out.flush();
            }
        } catch (Exception closed) {
            // Reached when the client closes the socket and the next read hits end of stream, or
            // on any other I/O error. A DISCONNECT packet gets no answer and simply leads here.
            events.add("closed");
        }
    }

    @Test
    public void mqttBrokerConnectsPublishesAndReceives() throws Exception {
        // Backlog 1 on loopback; serve accepts exactly one client.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> serve(server)).start();
        MqttBroker broker = new MqttBroker();
        broker.context = RuntimeEnvironment.getApplication();
        // The handler is a static field, so this assignment replaces it for every MqttBroker
        // instance, not only this one.
        MqttBroker.handler = new MqttBroker.MessageHandler(broker);
        broker.setCallback(new IMqttCallback() {
            @Override public void onMessageArrived(String msg) { events.add("arrived " + msg); }
            @Override public void onConnectionChanged(String status) { events.add(status); }
        });
        broker.connect("tcp://127.0.0.1:" + server.getLocalPort(), "", "");
        await(() -> events.contains(MqttBroker.MQTT_CONNECTION_CHANGED_EVENT));
        assertTrue(broker.isConnected(""));
        // Publishes "fix" on "t/out"; the server records it as "t/out fix", which is checked after
        // the subscribed message has arrived.
        broker.send("", "t/out", "fix".getBytes(StandardCharsets.UTF_8));
        await(() -> events.contains(MqttBroker.MQTT_DELIVERY_COMPLETE_CHANGED_EVENT));
        broker.subsrcibe("", "t/in");
        // Arrives through the PUBLISH that the server pushes straight after its SUBACK.
        await(() -> events.contains("arrived hello"));
        assertTrue(events.contains("t/out fix"));
        broker.disconnect("");
        // Waits for the state to drop instead of asserting at once, since the connection may still
        // be up when disconnect returns.
        await(() -> !broker.isConnected(""));
        server.close();
    }
}
