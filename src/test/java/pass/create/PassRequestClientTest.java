/*
 * Checks the app's pass request against a local provisioning server. Without the stored sign-on
 * token the request fails as unauthorized; with the token the server's issuance token comes back;
 * and a non-JSON gateway error page fails it as unknown. setUp installs the keystore replacement,
 * starts the server, writes its URL into the app's manifest metadata and reruns the app's
 * onCreate, then sets a session token.
 */
package pass.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.test.core.app.ApplicationProvider;

import com.fenletia.officealive.my.MyApplication;
import com.selbevia.origo.OrigoLorvoTorImpl;
import com.selbevia.origo.api.LorvoTorManager;
import com.selbevia.origo.api.internal.OrigoSSOErrorCode;
import com.selbevia.origo.api.sds.internal.EncryptedPrefs;
import com.selbevia.origo.sso.listener.CreatePassRequestListener;
import com.selbevia.origo.sso.response.CreatePassResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import keystore.AndroidKeyStoreStandIn;
import server.KeyProvisioningServer;

@RunWith(RobolectricTestRunner.class)
public class PassRequestClientTest {
    private KeyProvisioningServer server;
    private MyApplication app;

    /**
     * Records whichever callback arrives. done is volatile and written last, so once the polling
     * thread sees it true, the token or failure written before it is visible too.
     */
    static final class Listener implements CreatePassRequestListener {
        volatile boolean done;
        String issuanceToken;
        CreatePassResponse failure;

        public void onCreatePassSuccess(String issuanceToken) {
            this.issuanceToken = issuanceToken;
            done = true;
        }

        public void onCreatePassFailed(CreatePassResponse response) {
            failure = response;
            done = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreStandIn.install();
        server = new KeyProvisioningServer();
        // the app's SDK server setting at the stand-in, and the SDK object the app builds
        app = ApplicationProvider.getApplicationContext();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .putString("com.selbevia.origo.PROVISIONING_URL", server.baseUrl());
        app.onCreate();
        LorvoTorManager.getInstance().sessionToken = "SESSION-1";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Listener requestPass() throws InterruptedException {
        Listener listener = new Listener();
        ((OrigoLorvoTorImpl) app.lorvoTor).requestPass(listener);
        // Waits up to 500 × 10 ms, about 5 seconds, for either callback, which is delivered on
        // another thread.
        for (int i = 0; i < 500 && !listener.done; i++) {
            Thread.sleep(10);
        }
        assertTrue("pass request answered", listener.done);
        return listener;
    }

    /** The key the client reads the sign-on token from (its decoder's token for that key). */
    private static String signOnTokenKey() {
        // Asks the client's own decoder for the key string instead of spelling it out here, so the
        // test removes and stores the token under exactly the key the client reads; the decoder
        // leaves its result in out[0].
        Object[] out = new Object[1];
        PassRequestClient.Companion.decryptTable(1530277283, (short) 55, 1967701885, -63, (byte) -10, out);
        return (String) out[0];
    }

    @Test
    public void passRequestNeedsTheSignOnTokenAndGetsTheIssuanceToken() throws Exception {
        // With no sign-on token stored, the request fails with UNAUTHORIZED instead of returning
        // an issuance token.
        EncryptedPrefs.remove(signOnTokenKey());
        assertEquals(OrigoSSOErrorCode.UNAUTHORIZED, requestPass().failure.getErrorCode());

        // Once a sign-on token is stored, the same request succeeds and the server's issuance
        // token, PASS1, reaches the success callback.
        EncryptedPrefs.putString(signOnTokenKey(), "SSO-1");
        assertEquals("PASS1", requestPass().issuanceToken);

        // an error page of a gateway before the server (not JSON) fails the request too
        server.failBehindGateway();
        assertEquals(OrigoSSOErrorCode.UNKNOWN_ERROR, requestPass().failure.getErrorCode());
    }
}
