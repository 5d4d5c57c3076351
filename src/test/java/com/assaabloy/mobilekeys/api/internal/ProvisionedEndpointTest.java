/*
 * Runs the mobile keys endpoint against a local key provisioning server. Before each test the
 * server holds invitation ABCD-1234 with three keys, one of them expired. Each transaction reports
 * to a Result, and Result.await idles the main looper until the callback marks it done, which
 * keeps the test thread in step with work the endpoint posts. The tests cover setup, update after
 * a revoke on the server, and unregistering; a second setup while an endpoint exists; a reply that
 * cannot be read; an unknown code; and a stopped server.
 */
package com.assaabloy.mobilekeys.api.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.assaabloy.mobilekeys.api.EndpointSetupConfiguration;
import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.MobileKeysProgressCallback;
import com.assaabloy.mobilekeys.api.ProgressEvent;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selbevia.origo.CallbackAdapter;
import com.selbevia.origo.api.OrigoApplicationProperty;
import com.selbevia.origo.api.OrigoLorvoTorApiErrorCode;
import com.selbevia.origo.api.OrigoLorvoTorCallback;
import com.selbevia.origo.api.OrigoLorvoTorException;
import com.selbevia.origo.api.OrigoMobileKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.KeyProvisioningServer;

@RunWith(RobolectricTestRunner.class)
public class ProvisionedEndpointTest {
    private KeyProvisioningServer server;
    private MobileKeys endpoint;

    /** Records how the last transaction ended, as the app's OrigoLorvoTorCallback sees it. */
    static final class Result implements OrigoLorvoTorCallback, MobileKeysProgressCallback {
        boolean done;
        OrigoLorvoTorException failure;

        public void handleLorvoTorTransactionCompleted() {
            done = true;
        }

        public void handleLorvoTorTransactionFailed(OrigoLorvoTorException e) {
            done = true;
            failure = e;
        }

        /**
         * Wraps the SDK-level failure so that both failure callbacks end in the same recorded
         * field.
         */
        public void handleLorvoTorTransactionFailed(com.assaabloy.mobilekeys.api.MobileKeysException e) {
            handleLorvoTorTransactionFailed(new OrigoLorvoTorException(e));
        }

        public void handleLorvoTorTransactionProgress(ProgressEvent event) {
        }

        /**
         * Makes up to 500 rounds with a 10 ms sleep each, at least 5 s in total. Each round idles
         * the main looper so posted callbacks can run. The assertion fails if the transaction
         * never ended.
         */
        Result await() throws InterruptedException {
            for (int i = 0; i < 500 && !done; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue("transaction ended", done);
            return this;
        }
    }

    /**
     * Builds one key as the server issues it. validTo is a number here; the unreadable-reply test
     * overwrites it with a date string.
     */
    private static JsonObject key(String id, String card, long validTo) {
        JsonObject key = new JsonObject();
        key.addProperty("id", id);
        key.addProperty("cardNumber", card);
        key.addProperty("label", "Office " + id);
        key.addProperty("validTo", validTo);
        return key;
    }

    @Before
    public void setUp() throws Exception {
        server = new KeyProvisioningServer();
        JsonArray keys = new JsonArray();
        keys.add(key("K1", "1001", 0));
        keys.add(key("K2", "1002", 1000));   // validity ended long ago
        keys.add(key("K3", "1003", 0));
        server.addInvitation("ABCD-1234", keys);
        // Each test initializes the API singleton again with an endpoint bound to that test's
        // server TLS URL, then takes the endpoint back from it.
        MobileKeysApi.getInstance().initialize(
                new ProvisionedEndpoint(ApplicationProvider.getApplicationContext(), server.tlsBaseUrl()));
        endpoint = MobileKeysApi.getInstance().getLorvoTor();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Result setup(String code) throws InterruptedException {
        Result result = new Result();
        EndpointSetupConfiguration config = new EndpointSetupConfiguration.Builder()
                .setApplicationProperties(new OrigoApplicationProperty[] {
                        new OrigoApplicationProperty(OrigoApplicationProperty.Key.PUSH_ID, "push-1")})
                .build();
        // CallbackAdapter passes the endpoint's callbacks on to Result; the push id property
        // travels in the setup configuration.
        endpoint.endpointSetup(new CallbackAdapter(result), code, config);
        return result.await();
    }

    @Test
    public void invitationCodeSetsUpTheEndpointWithTheIssuedKeys() throws Exception {
        // A null failure means the setup succeeded. Two of the three keys are listed because K2
        // has expired, and K1 comes first.
        assertEquals(null, setup("ABCD-1234").failure);
        assertTrue(endpoint.isEndpointSetupComplete());
        String endpointId = endpoint.getEndpointInfo().getIdentifier();
        assertTrue(server.hasEndpoint(endpointId));
        List<MobileKey> keys = endpoint.listLorvoTor();
        assertEquals(2, keys.size());
        assertEquals("1001", new OrigoMobileKey(keys.get(0)).getCardNumber());

        // a key revoked at the server is gone after the next update
        server.revokeKey(endpointId, "K1");
        Result update = new Result();
        endpoint.endpointUpdate(update);
        assertEquals(null, update.await().failure);
        // With K1 revoked, K3 is now the first key listed.
        assertEquals("1003", endpoint.listLorvoTor().get(0).getCardNumber());

        // unregistering deletes the endpoint at the server and here
        Result unregister = new Result();
        endpoint.unregisterEndpoint(unregister);
        assertEquals(null, unregister.await().failure);
        assertFalse(server.hasEndpoint(endpointId));
        assertFalse(endpoint.isEndpointSetupComplete());
    }

    /** The setup's server call goes through the SDK's TSM client (TLS only: the stand-in's TLS port) after the
     * setup's steps; while an endpoint is set up here, the endpoint check fails the next setup before the call. */
    @Test
    public void aSetupWhileAnEndpointIsSetUpFailsAtTheEndpointCheck() throws Exception {
        assertEquals(null, setup("ABCD-1234").failure);
        // The server gives the first endpoint the id EP1.
        assertTrue(server.hasEndpoint("EP1"));

        server.addInvitation("EFGH-5678", new JsonArray());
        // The second setup fails with INTERNAL_ERROR and creates no EP2; the endpoint set up first
        // stays in place.
        assertEquals(OrigoLorvoTorApiErrorCode.INTERNAL_ERROR, setup("EFGH-5678").failure.getErrorCode());
        assertFalse(server.hasEndpoint("EP2"));
        assertEquals("EP1", endpoint.getEndpointInfo().getIdentifier());
    }

    /** A reply the endpoint cannot read fails the setup, and the endpoint takes the next transaction. */
    @Test
    public void anUnreadableReplyFailsTheSetupAndTheNextSetupRuns() throws Exception {
        // A date string in place of the numeric validTo makes the server's reply unreadable to the
        // endpoint.
        JsonObject dated = key("K9", "1009", 0);
        dated.addProperty("validTo", "2030-12-31");
        JsonArray keys = new JsonArray();
        keys.add(dated);
        server.addInvitation("EFGH-5678", keys);
        assertEquals(OrigoLorvoTorApiErrorCode.INTERNAL_ERROR, setup("EFGH-5678").failure.getErrorCode());
        // A setup with the valid code then succeeds, so the failed setup left the endpoint free
        // for the next transaction.
        assertEquals(null, setup("ABCD-1234").failure);
    }

    @Test
    public void unknownInvitationCodeFailsWithItsErrorCode() throws Exception {
        // An unknown code maps to INVALID_INVITATION_CODE and leaves no endpoint set up.
        OrigoLorvoTorException failure = setup("WRONG").failure;
        assertEquals(OrigoLorvoTorApiErrorCode.INVALID_INVITATION_CODE, failure.getErrorCode());
        assertFalse(endpoint.isEndpointSetupComplete());

        server.stop();
        // The error code is compared by its enum name; with the server stopped, the setup fails as
        // SERVER_UNREACHABLE.
        assertEquals("SERVER_UNREACHABLE", setup("ABCD-1234").failure.getErrorCode().name());
    }
}
