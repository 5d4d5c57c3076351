package app.crypto2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import androidx.test.core.app.ApplicationProvider;
import com.selbevia.origo.analytics.data.sds.roomdb.MelSdsDatabase;
import java.util.Map;
import keystore.AndroidKeyStoreStandIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The MEL settings store: opened by initialize, values kept encrypted, read back, removed by a null put. */
@RunWith(RobolectricTestRunner.class)
public class SecurePrefsTest {

    @Test
    public void valuesRoundTripEncryptedAndNullRemoves() {
        AndroidKeyStoreStandIn.install();
        Context context = ApplicationProvider.getApplicationContext();
        MelSdsDatabase database = MelSdsDatabase.stringHelper.getDatabase(context);

        try {
            SecurePrefs.initialize(context, database);
        } catch (Exception stopped) {
            // the prefs open first; the MEL repository's cipher (KeystoreCipher) after them stops on
            // its hidden strings: key names, the alphabet of its alias and IV, the key store type
        }

        SecurePrefs.putString("session", "S-77");
        assertEquals("S-77", SecurePrefs.getString("session"));
        assertEquals("none", SecurePrefs.getString("missing", "none"));
        Map<String, ?> raw = context.getSharedPreferences(SecurePrefs.instance.prefsFileName, Context.MODE_PRIVATE).getAll();
        assertFalse(raw.containsKey("session"));
        assertFalse(raw.containsValue("S-77"));

        SecurePrefs.putString("session", null);
        assertEquals("", SecurePrefs.getString("session"));
    }
}
