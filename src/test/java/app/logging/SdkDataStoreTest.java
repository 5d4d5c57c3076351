package app.logging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import androidx.test.core.app.ApplicationProvider;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SDK's data store of devices without a platform key store, as its migration step makes it: data in, data
 * out, key dropped; and the migration check, which keeps that store while the current one fails. */
@RunWith(RobolectricTestRunner.class)
public class SdkDataStoreTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    private final PreferencesKeyStore migration = new PreferencesKeyStore(context);
    private final byte[][] chunks = {{1, 2, 3}, {4}};

    @Test
    public void dataComesBackUntilTheKeyIsDropped() {
        AbstractKeyStore store = migration.createDefaultStore();
        CipherKeys sealed = store.encryptChunks(chunks, null);
        assertArrayEquals(chunks, store.decryptChunks(sealed));

        store.reset();
        try {
            assertFalse(Arrays.deepEquals(chunks, store.decryptChunks(sealed)));
        } catch (ApiException e) {
            assertEquals(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e.getErrorCode());
        }
    }

    @Test
    public void migrationDropsTheOlderKeyOnlyWhenTheCurrentStoreWorks() {
        SharedPreferences preferences = context.getSharedPreferences("sdk", 0);
        AbstractKeyStore older = migration.createDefaultStore();
        CipherKeys sealed = older.encrypt(new byte[]{9, 8}, null);

        // the platform key store is not there: the check fails and the older store still reads its data
        assertFalse(KeyStoreChecker.checkStores(older, migration.createStore(preferences), preferences));
        assertArrayEquals(new byte[]{9, 8}, older.decrypt(sealed));

        assertTrue(KeyStoreChecker.checkStores(older, migration.createDefaultStore(), preferences));
        assertFalse(older.isInitialized());
    }
}
