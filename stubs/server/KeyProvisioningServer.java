package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the key provisioning server (not reachable from here): a loopback HTTP server
 * that issues the keys configured for each invitation code (POST /endpoints), keeps the
 * endpoints it set up and their keys (GET /endpoints/{id}/keys), revokes a key on request
 * ({@link #revokeKey}) and deletes an endpoint (DELETE /endpoints/{id}); it knows the application ids it
 * was configured with (GET /{id}, the SDK's application check); it also takes the SDK's event uploads
 * (POST /events) with the event token it issued last; a positioning setup (POST /positioning) answers the
 * positioning data configured for the endpoint id it names; site report uploads (POST /reports) of such an
 * endpoint are taken (202, no body).
 */
public final class KeyProvisioningServer {
    private final HttpServer http;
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

    public KeyProvisioningServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/endpoints", this::handle);
        http.createContext("/provisioning", this::provisionWalletCard);
        http.createContext("/events", this::takeEvents);
        http.createContext("/positioning", this::providePositioning);
        http.createContext("/reports", this::takeReports);
        http.createContext("/", this::createPass);
        http.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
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

    public void stop() {
        http.stop(0);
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
        } else if (method.equals("DELETE") && path.length == 3) {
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
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
