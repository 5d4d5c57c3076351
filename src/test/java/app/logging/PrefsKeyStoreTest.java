package app.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import androidx.test.core.app.ApplicationProvider;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SDK's preferences-backed counter store: put, read back, delete; one session id per store. */
@RunWith(RobolectricTestRunner.class)
public class PrefsKeyStoreTest {

    @Test
    public void countersRoundTripAndSessionIdIsKept() {
        Context context = ApplicationProvider.getApplicationContext();
        PrefsKeyStore store = new PrefsKeyStore(context, "reader-1");
        store.putCounter("opened", 3L);
        store.putCounter("failed", 1L);
        assertEquals(Long.valueOf(3L), store.getCounters().get("opened"));
        assertEquals(2, store.getCounters().size());

        store.removeCounter("failed");
        assertEquals(Collections.singletonMap("opened", 3L), store.getCounters());

        String session = store.getSessionId();
        // another store object on the same id reads the same file
        PrefsKeyStore again = new PrefsKeyStore(context, "reader-1");
        assertEquals(session, again.getSessionId());
        assertEquals(Long.valueOf(3L), again.getCounters().get("opened"));
        // a store of another id keeps its own counters
        assertTrue(new PrefsKeyStore(context, "reader-2").getCounters().isEmpty());
    }
}
