package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the key provisioning server (not reachable from here): a loopback HTTP server
 * that issues the keys configured for each invitation code (POST /endpoints), keeps the
 * endpoints it set up and their keys (GET /endpoints/{id}/keys), revokes a key on request
 * ({@link #revokeKey}) and deletes an endpoint (POST /endpoints/{id}/unregister); it knows the application ids it
 * was configured with (GET /{id}, the SDK's application check); it also takes the SDK's event uploads
 * (POST /events) with the event token it issued last; a positioning setup (POST /positioning) answers the
 * positioning data configured for the endpoint id it names; site report uploads (POST /reports) of such an
 * endpoint are taken (202, no body). It answers the same over TLS ({@link #tlsBaseUrl}), as the SDK's
 * key-server client speaks no other. Behind a failing gateway ({@link #failBehindGateway}) every answer is that
 * gateway's error page.
 */
public final class KeyProvisioningServer {
    private static final String PASSWORD = "stand-in";
    private final HttpServer http;
    private final HttpsServer https;
    private final Gson gson = new Gson();
    private final Set<String> applications = new HashSet<>();
    private final Map<String, JsonArray> invitations = new LinkedHashMap<>();
    private final Map<String, JsonArray> endpoints = new LinkedHashMap<>();
    private final Set<String> walletCards = new HashSet<>();
    private final AtomicInteger nextEndpoint = new AtomicInteger(1);
    private final List<String> takenEvents = new ArrayList<>();
    private final Map<String, JsonObject> positionings = new LinkedHashMap<>();
    private String eventToken;
    private final List<String> takenReports = new ArrayList<>();
    private volatile boolean behindFailingGateway;

    public KeyProvisioningServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/endpoints", this::handle);
            server.createContext("/provisioning", this::provisionWalletCard);
            server.createContext("/events", this::takeEvents);
            server.createContext("/positioning", this::providePositioning);
            server.createContext("/reports", this::takeReports);
            server.createContext("/", this::createPass);
            server.start();
        }
    }

    /**
     * The TLS identity of the stand-in: a certificate for 127.0.0.1 made once a process (by the JDK's keytool)
     * and kept in a key store file that this host's TLS clients trust, as a device trusts the real server's issuer.
     */
    private static synchronized SSLContext tls() throws IOException {
        try {
            String trusted = System.getProperty("javax.net.ssl.trustStore");
            File file = trusted != null && trusted.contains("key-server-stand-in") ? new File(trusted) : null;
            if (file == null) {
                file = File.createTempFile("key-server-stand-in", ".p12");
                file.delete();
                file.deleteOnExit();
                Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                        "-alias", "server", "-keyalg", "EC", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1",
                        "-validity", "2", "-keystore", file.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD)
                        .redirectErrorStream(true).start();
                keytool.getInputStream().readAllBytes();
                if (keytool.waitFor() != 0) throw new IOException("keytool failed");
                System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
                System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
                System.setProperty("javax.net.ssl.trustStore", file.getPath());
            }
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(file)) {
                store.load(in, PASSWORD.toCharArray());
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String tlsBaseUrl() {
        return "https://127.0.0.1:" + https.getAddress().getPort();
    }

    /** An application id the server knows (GET /{id}: 200, else 404). */
    public synchronized void addApplication(String id) {
        applications.add(id);
    }

    /** Keys (JSON objects with id, label, cardNumber, ...) that the invitation code issues. */
    public synchronized void addInvitation(String code, JsonArray keys) {
        invitations.put(code, keys);
    }

    public synchronized boolean hasEndpoint(String endpointId) {
        return endpoints.containsKey(endpointId);
    }

    public synchronized void revokeKey(String endpointId, String keyId) {
        JsonArray keys = endpoints.get(endpointId);
        for (int i = keys.size() - 1; i >= 0; i--) {
            if (keys.get(i).getAsJsonObject().get("id").getAsString().equals(keyId)) {
                keys.remove(i);
            }
        }
    }

    /** The answer (organization, provisioningData.positioning) of a positioning setup for this endpoint id. */
    public synchronized void addPositioning(String endpointId, JsonObject answer) {
        positionings.put(endpointId, answer);
    }

    /** A new bearer token for event uploads (POST /events); the ones issued before stop working. */
    public synchronized String issueEventToken() {
        return eventToken = "EV" + nextEndpoint.getAndIncrement();
    }

    /** The event batches taken, in order. */
    public synchronized List<String> takenEvents() {
        return new ArrayList<>(takenEvents);
    }

    /** The reports of each site report upload taken, in order. */
    public synchronized List<String> takenReports() {
        return new ArrayList<>(takenReports);
    }

    /** From now on a gateway before the server answers every request with its error page (502, HTML). */
    public void failBehindGateway() {
        behindFailingGateway = true;
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String method = exchange.getRequestMethod();
        if (method.equals("POST") && path.length == 2) {
            JsonObject request = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
            JsonArray keys = invitations.remove(request.get("invitationCode").getAsString());
            if (keys == null) {
                answer(exchange, 404, null);
                return;
            }
            String endpointId = "EP" + nextEndpoint.getAndIncrement();
            endpoints.put(endpointId, keys);
            answer(exchange, 201, keysAnswer(endpointId));
        } else if (path.length >= 3 && !endpoints.containsKey(path[2])) {
            answer(exchange, 404, null);
        } else if (method.equals("GET") && path.length == 4 && path[3].equals("keys")) {
            answer(exchange, 200, keysAnswer(path[2]));
        } else if (method.equals("POST") && path.length == 4 && path[3].equals("unregister")) {
            endpoints.remove(path[2]);
            answer(exchange, 204, null);
        } else {
            answer(exchange, 400, null);
        }
    }

    /** Event upload: 204 when a header carries the last issued event token as a bearer token, else 401. */
    private synchronized void takeEvents(HttpExchange exchange) throws IOException {
        String batch = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        boolean authorized = eventToken != null && exchange.getRequestHeaders().values().stream()
                .anyMatch(values -> values.contains("Bearer " + eventToken));
        if (authorized) {
            takenEvents.add(batch);
        }
        answer(exchange, authorized ? 204 : 401, null);
    }

    /** Positioning setup: 201 with the positioning data configured for the request's endpoint id, else 404. */
    private synchronized void providePositioning(HttpExchange exchange) throws IOException {
        JsonObject request = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        JsonObject answer = positionings.get(request.get("endpointId").getAsString());
        answer(exchange, answer == null ? 404 : 201, answer);
    }

    /** Site report upload: 202 without body when it names an endpoint set up for positioning, else 404. */
    private synchronized void takeReports(HttpExchange exchange) throws IOException {
        JsonObject request = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        boolean known = request.get("endpointId").isJsonPrimitive() && positionings.containsKey(request.get("endpointId").getAsString());
        if (known) {
            takenReports.add(request.get("reports").toString());
        }
        answer(exchange, known ? 202 : 404, null);
    }

    /**
     * Pass request (a POST outside /endpoints; the sign-on and session tokens come as request headers):
     * 401 when a token is missing (a header without value, or ending in "null": the sign-on token
     * after its prefix when the user has not signed on), else 201 with the issuance token of a new pass.
     */
    private synchronized void createPass(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        if (exchange.getRequestMethod().equals("GET")) {
            answer(exchange, applications.contains(exchange.getRequestURI().getPath().substring(1)) ? 200 : 404, null);
            return;
        }
        if (!exchange.getRequestMethod().equals("POST")) {
            answer(exchange, 404, null);
            return;
        }
        for (List<String> values : exchange.getRequestHeaders().values()) {
            for (String value : values) {
                if (value.isEmpty() || value.endsWith("null")) {
                    answer(exchange, 401, null);
                    return;
                }
            }
        }
        JsonObject token = new JsonObject();
        token.addProperty("token", "PASS" + nextEndpoint.getAndIncrement());
        JsonObject pass = new JsonObject();
        pass.add("issuanceToken", token);
        answer(exchange, 201, pass);
    }

    /**
     * Wallet card: POST /provisioning (the SDK's request, with the wallet's linking token) answers 201 with
     * the card provisioned for the request's invitation code; GET /provisioning/{code}/status answers
     * 204 (active) for a provisioned card, else 404.
     */
    private synchronized void provisionWalletCard(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        if (exchange.getRequestMethod().equals("GET")) {
            answer(exchange, path.length == 4 && walletCards.contains(path[2]) ? 204 : 404, null);
            return;
        }
        JsonObject request = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        walletCards.add(request.get("invitationCode").getAsString());
        JsonObject data = new JsonObject();
        data.add("googleWallet", request.get("googleWallet"));
        JsonObject card = new JsonObject();
        card.add("provisioningData", data);
        card.add("organization", new JsonObject());
        answer(exchange, 201, card);
    }

    private JsonObject keysAnswer(String endpointId) {
        JsonObject answer = new JsonObject();
        answer.addProperty("endpointId", endpointId);
        answer.add("keys", endpoints.get(endpointId));
        return answer;
    }

    private void answer(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        if (behindFailingGateway) {
            status = 502;
            bytes = "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
