package aceserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stand-in for the analytics SDK's policy and event server, on loopback only. A request to
 * /policy is answered with the Cp-* headers of this server's own settings ({@link #settings}:
 * Cp-Allow "*" and Cp-Domain pointing at its /event path unless changed), plus Cp-Cid made from
 * the request's time and id. Every other request is an event or log upload. Each answer's body
 * is what was sent (method, path, query, headers, body) as JSON, and every request is kept in
 * {@link #requests}. Run it for the app with: java aceserver.AceServer [port] (default 8089).
 */
public final class AceServer {
    public final Map<String, String> settings = new ConcurrentHashMap<>();
    public final List<Request> requests = new ArrayList<>();
    private final ServerSocket socket;

    public AceServer(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        settings.put("Cp-Allow", "*");
        settings.put("Cp-Domain", baseUrl() + "/event");
        Thread accept = new Thread(this::serve, "ace-server");
        accept.setDaemon(true);
        accept.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    public void stop() throws IOException {
        socket.close();
    }

    /** The requests whose path starts with {@code path}, oldest first. */
    public synchronized List<Request> requestsTo(String path) {
        List<Request> found = new ArrayList<>();
        for (Request r : requests) {
            if (r.path.startsWith(path)) {
                found.add(r);
            }
        }
        return found;
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                answer(client);
            } catch (IOException e) {
                // closed, or the client went away: wait for the next one
            }
        }
    }

    private void answer(Socket client) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
        String[] line = in.readLine().split(" ");
        Request request = new Request(line[0], line[1]);
        for (String h = in.readLine(); h != null && !h.isEmpty(); h = in.readLine()) {
            int colon = h.indexOf(':');
            request.headers.put(h.substring(0, colon).trim(), h.substring(colon + 1).trim());
        }
        String length = request.headers.get("Content-Length");
        char[] body = new char[length != null ? Integer.parseInt(length) : 0];
        int read = 0;
        while (read < body.length) {
            read += in.read(body, read, body.length - read);
        }
        request.body = new String(body);
        synchronized (this) {
            requests.add(request);
        }

        Map<String, String> headers = new LinkedHashMap<>();
        if (request.path.equals("/policy")) {
            headers.putAll(settings);
            headers.put("Cp-Cid", request.headers.getOrDefault("CP-Request-Time", "") + request.headers.getOrDefault("CP-Request-Id", ""));
        }
        byte[] answer = request.toJson().toString().getBytes(StandardCharsets.UTF_8);
        StringBuilder head = new StringBuilder("HTTP/1.1 200 OK\r\n");
        for (Map.Entry<String, String> h : headers.entrySet()) {
            head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        }
        head.append("Content-Type: application/json\r\nContent-Length: ").append(answer.length).append("\r\nConnection: close\r\n\r\n");
        OutputStream out = client.getOutputStream();
        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
        out.write(answer);
        out.flush();
    }

    /** One request as received. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query = new TreeMap<>();
        public final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        public String body;

        Request(String method, String target) {
            this.method = method;
            int q = target.indexOf('?');
            this.path = q < 0 ? target : target.substring(0, q);
            if (q >= 0) {
                for (String pair : target.substring(q + 1).split("&")) {
                    int eq = pair.indexOf('=');
                    String key = eq < 0 ? pair : pair.substring(0, eq);
                    query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }

        JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("method", method).put("path", path).put("query", new JSONObject(query))
                        .put("headers", new JSONObject(headers)).put("body", body);
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
            return json;
        }
    }

    public static void main(String[] args) throws Exception {
        AceServer server = new AceServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("analytics policy/event stand-in at " + server.baseUrl());
        Thread.currentThread().join();
    }
}
