package portalserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the portal's open API (the app's own backend), on loopback only. It answers the
 * app's /openapi/*.open requests from what they carry and from its own user table: login checks
 * the id and password, userCheck knows the users registered with a Kakao id, getUserInfo and
 * cardCnt read the user, updateHidStatus records the mobile key status it is sent. The app
 * reaches it through its base URL setting (pref_app / key_was_url). Every request body is kept
 * in {@link #requests}.
 */
public final class PortalServer {
    /** A user of the portal. */
    public static final class User {
        public final String password;
        public final String name;
        public final String dept;
        public int cards;

        public User(String password, String name, String dept) {
            this.password = password;
            this.name = name;
            this.dept = dept;
        }
    }

    public final Map<String, User> users = new ConcurrentHashMap<>();
    public final Map<String, String> hidStatus = new ConcurrentHashMap<>();
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public PortalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/openapi/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(exchange.getRequestURI().getPath() + " " + body);
        JSONObject answer;
        try {
            answer = answer(exchange.getRequestURI().getPath(), body.isEmpty() ? new JSONObject() : new JSONObject(body));
        } catch (JSONException e) {
            answer = new JSONObject();
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String path, JSONObject request) throws JSONException {
        User user = users.get(request.optString("userId"));
        JSONObject answer = new JSONObject();
        switch (path) {
            case "/openapi/login.open":
                if (user == null || !user.password.equals(request.optString("password"))) {
                    return answer.put("code", "2").put("message", "아이디 또는 비밀번호가 일치하지 않습니다.");
                }
                return answer.put("code", "1").put("result", new JSONObject().put("name", user.name).put("deptNm", user.dept));
            case "/openapi/userCheck.open":
                return answer.put("code", user == null ? "0" : "1");
            case "/openapi/getUserInfo.open":
                if (user == null) return answer.put("code", "0");
                return answer.put("code", "1").put("userInfo", new JSONObject().put("name", user.name).put("deptNm", user.dept).put("photo", ""));
            case "/openapi/cardCnt.open":
                return answer.put("code", user == null ? "0" : "1").put("cardCnt", user == null ? 0 : user.cards);
            case "/openapi/updateHidStatus.open":
                hidStatus.put(request.optString("hidInvitationCode"), request.optString("hidStatus") + " " + request.optString("hidCardNumber"));
                return answer.put("code", "1");
            default:
                return answer.put("code", "0").put("message", "unknown interface " + path);
        }
    }
}
