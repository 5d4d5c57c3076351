/*
 * Drives TsmClient's request methods against a KeyProvisioningServer started fresh for each test.
 * The tests create an endpoint from an invitation and list its keys, get an unknown invitation
 * back as a 404 ResponseStatus, and expect a ProtocolException when nothing listens.
 */
package app.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.KeyProvisioningServer;

/** The SDK's key-server client against the loopback key server; the client's own TLS-only spec is left off
 * (its last constructor argument) to reach the plain loopback server. */
@RunWith(RobolectricTestRunner.class)
public class TsmClientTest {
    private KeyProvisioningServer server;
    private TsmClient client;

    @Before
    public void start() throws Exception {
        server = new KeyProvisioningServer();
        // A null first argument and the class's own timeouts; the trailing true is the argument
        // that leaves the TLS-only spec off.
        client = new TsmClient(null, TsmClient.CONNECT_TIMEOUT_MS, TsmClient.READ_TIMEOUT_MS, TsmClient.WRITE_TIMEOUT_MS, true);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void setsUpEndpointAndReadsItsKeys() throws Exception {
        JsonObject key = new JsonObject();
        key.addProperty("id", "K1");
        JsonArray keys = new JsonArray();
        keys.add(key);
        server.addInvitation("INV-1", keys);

        // Posts the invitation code with a bearer header; the server answers 201 with the new
        // endpointId in a JSON body.
        ResponseStatus created = client.sendWithBody(server.baseUrl() + "/endpoints", "{\"invitationCode\":\"INV-1\"}",
                TsmHttpApi.Verb.POST, "Bearer t1");
        assertEquals(201, created.getCode());
        String endpointId = JsonParser.parseString(created.getMessage()).getAsJsonObject().get("endpointId").getAsString();

        ResponseStatus listed = client.executeAsync(server.baseUrl() + "/endpoints/" + endpointId + "/keys",
                TsmHttpApi.Verb.GET, "Bearer t1").invoke();
        assertTrue(listed.isSuccess());
        assertEquals("K1", JsonParser.parseString(listed.getMessage()).getAsJsonObject()
                .getAsJsonArray("keys").get(0).getAsJsonObject().get("id").getAsString());
    }

    @Test
    public void unknownInvitationIsAnsweredNotThrown() throws Exception {
        // No authorization and no extra headers. An HTTP error status comes back as a
        // ResponseStatus rather than an exception.
        ResponseStatus answer = client.sendRequest(server.baseUrl() + "/endpoints", TsmHttpApi.Verb.POST,
                "{\"invitationCode\":\"none\"}", null, Collections.emptyMap());
        assertEquals(404, answer.getCode());
    }

    @Test(expected = ProtocolException.class)
    public void unreachableServerIsAProtocolError() throws Exception {
        // The URL is built while the server runs; after stop() nothing listens there, so the send
        // fails at connection level.
        String url = server.baseUrl() + "/endpoints";
        server.stop();
        client.sendSimple(url, TsmHttpApi.Verb.GET, null);
    }
}
