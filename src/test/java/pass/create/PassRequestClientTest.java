package pass.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;

import app.network.api.ApiClient;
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
        // the SDK server setting at the stand-in (as MyApplication sets it from PROVISIONING_URL; initClient keeps it)
        ApiClient.getInstance().baseUrl = server.baseUrl() + "/";
        LorvoTorManager.getInstance().sessionToken = "SESSION-1";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Listener requestPass() throws InterruptedException {
        Listener listener = new Listener();
        new PassRequestClient(ApplicationProvider.getApplicationContext()).fetchPass(listener);
        for (int i = 0; i < 500 && !listener.done; i++) {
            Thread.sleep(10);
        }
        assertTrue("pass request answered", listener.done);
        return listener;
    }

    /** The key the client reads the sign-on token from (its decoder's token for that key). */
    private static String signOnTokenKey() {
        Object[] out = new Object[1];
        PassRequestClient.Companion.decryptTable(1530277283, (short) 55, 1967701885, -63, (byte) -10, out);
        return (String) out[0];
    }

    @Test
    public void passRequestNeedsTheSignOnTokenAndGetsTheIssuanceToken() throws Exception {
        EncryptedPrefs.remove2(signOnTokenKey());
        assertEquals(OrigoSSOErrorCode.UNAUTHORIZED, requestPass().failure.getErrorCode());

        EncryptedPrefs.putString(signOnTokenKey(), "SSO-1");
        assertEquals("PASS1", requestPass().issuanceToken);
    }
}
