package com.selbevia.origo.api.sds.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import androidx.test.core.app.ApplicationProvider;
import java.util.Map;
import keystore.AndroidKeyStoreStandIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SDK's settings store: values kept encrypted under a keystore key, read back, removed. */
@RunWith(RobolectricTestRunner.class)
public class EncryptedPrefsTest {

    @Test
    public void valuesRoundTripEncryptedAndAreRemoved() {
        AndroidKeyStoreStandIn.install();
        EncryptedPrefs.putString("endpoint", "E-42");
        // putInt takes the value before the key, unlike the string and long setters. getInt
        // likewise takes its default first.
        EncryptedPrefs.putInt(3, "scan");
        EncryptedPrefs.putLong("interval", 60000L);
        assertEquals("E-42", EncryptedPrefs.getString("endpoint"));
        assertEquals(3, EncryptedPrefs.getInt(0, "scan"));
        assertEquals(60000L, EncryptedPrefs.getLong("interval", 0L));
        // A key that was never stored returns the given default.
        assertEquals("none", EncryptedPrefs.getString("missing", "none"));

        // the file on disk holds neither the key names nor the values in plain text
        Context context = ApplicationProvider.getApplicationContext();
        // The backing file is the preferences file named after the class. getAll returns its
        // entries exactly as stored.
        Map<String, ?> raw = context.getSharedPreferences(EncryptedPrefs.class.getName(), Context.MODE_PRIVATE).getAll();
        assertFalse(raw.containsKey("endpoint"));
        assertFalse(raw.containsValue("E-42"));

        EncryptedPrefs.remove("endpoint");
        assertNull(EncryptedPrefs.getString("endpoint"));
        // After removal, the key reads as null and contains reports it absent.
        assertFalse(EncryptedPrefs.contains("endpoint"));
    }
}
