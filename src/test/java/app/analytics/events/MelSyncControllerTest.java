package app.analytics.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import analytics.tracking.TrackerConfig;
import androidx.test.core.app.ApplicationProvider;
import app.crypto2.KeystoreCipher;
import app.crypto2.SecurePrefs;
import java.util.Arrays;
import keystore.AndroidKeyStoreStandIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * MEL event logging as far as the tree allows: a valid setup builds the tracker, whose sync controller opens the
 * MEL settings store and then the MEL database's cipher (KeystoreCipher), which stops on its hidden strings, so no
 * event is recorded or sent (the MEL table's CREATE statements are hidden strings too).
 */
@RunWith(RobolectricTestRunner.class)
public class MelSyncControllerTest {

    @Test
    public void trackerStartOpensTheMelStoresUpToTheHiddenCipher() throws Exception {
        AndroidKeyStoreStandIn.install();
        TrackerConfig config = new TrackerConfig(ApplicationProvider.getApplicationContext(), "app-1", "key-1", "code-1");
        try {
            config.getTracker();
            fail("the MEL database's cipher has hidden strings: the sync controller's start must stop there");
        } catch (Exception stopped) {
            assertTrue(Arrays.stream(stopped.getStackTrace()).anyMatch(frame ->
                    frame.getClassName().equals(KeystoreCipher.class.getName()) && frame.getMethodName().equals("<init>")));
        }
        SecurePrefs.putString("session", "S-1");
        assertEquals("S-1", SecurePrefs.getString("session"));
    }
}
