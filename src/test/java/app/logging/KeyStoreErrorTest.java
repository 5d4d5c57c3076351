/*
 * Installs an endpoint with a recording SessionListener in the SDK singleton, then calls
 * EncryptedKeyStorage's encrypt and decrypt, each of which the test expects to throw. Each
 * ApiException must carry its storage error code, and the listener must get one StoreErrorEvent
 * per failure, in call order, with the matching sub-code.
 */
package app.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;
import androidx.test.core.app.ApplicationProvider;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.ProvisionedEndpoint;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The SDK's encrypted data store: its key-store and cipher names are hidden strings, so it refuses;
 * the caller gets the SDK's error code, the SDK's listener the store event with its sub-code.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyStoreErrorTest {
    /**
     * Collects each failure the listener is told of, in order; only onFailure adds to it.
     */
    private final List<FieldTypes> reported = new ArrayList<>();

    private final SessionListener listener = new SessionListener() {
        public void onConnected() { }
        public void onDeviceInfo(String a, String b, String c) { }
        public void onDisconnected() { }
        public void onFailure(FieldTypes error) { reported.add(error); }
        public void onMessage(String message) { }
        public void onResponse(String response, int status) { }
        public void onStatusError(FieldTypes error) { }
    };

    @After
    public void clearEndpoint() {
        // Clears the singleton's endpoint after the test so the one installed here and its
        // listener do not carry over into other tests.
        MobileKeysApi.getInstance().initialize(null);
    }

    @Test
    public void failuresReachTheListenerWithTheirCodes() {
        Context context = ApplicationProvider.getApplicationContext();
        // as the app joins them: the endpoint it installs, the listener registered with it
        ProvisionedEndpoint endpoint = new ProvisionedEndpoint(context, "http://127.0.0.1:9");
        endpoint.addListener(listener);
        MobileKeysApi.getInstance().initialize(endpoint);
        EncryptedKeyStorage store = new EncryptedKeyStorage(context.getSharedPreferences("store", 0));

        try {
            // Two chunks, of two bytes and one byte; the second argument is null.
            store.encryptChunks(new byte[][]{{1, 2}, {3}}, null);
            fail();
        } catch (ApiException e) {
            assertEquals(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, e.getErrorCode());
        }
        try {
            // Two 16-byte arrays under the name PRIMARY; decryption is expected to fail.
            store.decryptChunks(new CipherKeys(new byte[16], new byte[16], "PRIMARY"));
            fail();
        } catch (ApiException e) {
            assertEquals(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e.getErrorCode());
        }
        // Exactly two reports, one per failed call; setup reports nothing.
        assertEquals(2, reported.size());
        // The casts assume each report is a StoreErrorEvent; any other FieldTypes would fail here
        // with ClassCastException.
        assertEquals(StoreErrorEvent.Code.ENCRYPTION_FAILED, ((StoreErrorEvent) reported.get(0)).getCode());
        assertEquals(StoreErrorEvent.Code.DECRYPTION_FAILED, ((StoreErrorEvent) reported.get(1)).getCode());
    }
}
