/*
 * Starts a JDK HttpServer on a free loopback port that answers 200 with an empty items list only
 * to the bearer token "good" and 401 otherwise, and records each request body. It posts through
 * OkHttpFetcher to check status, message and body handling, then checks that RequestClient rejects
 * the plain http URL.
 */
package app.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SDK's HTTP transport (OkHttpFetcher, what RequestClient posts through) against a loopback server that wants a
 * bearer token. RequestClient's own fetcher admits TLS only, so the plain loopback server is reached through the
 * fetcher's form without connection specs. */
@RunWith(RobolectricTestRunner.class)
public class OkHttpFetcherTest {
    private HttpServer server;
    private String url;
    private String receivedBody;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, read back below to build the URL.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/sync", exchange -> {
            receivedBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            boolean authorized = "Bearer good".equals(exchange.getRequestHeaders().getFirst("Authorization"));
            byte[] answer = (authorized ? "{\"items\":[]}" : "").getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer that no body follows, which is used for the empty
            // 401 answer.
            exchange.sendResponseHeaders(authorized ? 200 : 401, answer.length == 0 ? -1 : answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/sync";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void postsWithAuthAndReportsRejectedToken() {
        OkHttpFetcher fetcher = new OkHttpFetcher(true);

        ResponseStatus ok = fetcher.fetch(url, "hash1", Fetcher.HttpMethod.POST, Collections.singletonMap("Authorization", "Bearer good"));
        assertEquals(200, ok.getCode());
        assertTrue(ok.isSuccess() && ok.hasMessage());
        assertEquals("{\"items\":[]}", ok.getMessage());
        // The string given to fetch arrives as the request body unchanged.
        assertEquals("hash1", receivedBody);

        ResponseStatus rejected = fetcher.fetch(url, "hash2", Fetcher.HttpMethod.POST, Collections.singletonMap("Authorization", "Bearer old"));
        assertEquals(401, rejected.getCode());
        // A 401 comes back as a status with isSuccess false rather than as an exception.
        assertFalse(rejected.isSuccess());
    }

    /**
     * Expects ProtocolException because the URL is cleartext HTTP.
     */
    @Test(expected = ProtocolException.class)
    public void requestClientRefusesCleartext() {
        new RequestClient().execute(url, "hash1", Collections.singletonMap("Authorization", "Bearer good"));
    }
}
