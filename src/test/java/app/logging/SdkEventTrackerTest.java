package app.logging;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import androidx.test.core.app.ApplicationProvider;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SDK's event tracker as its callers get it (one per tracker id): an event is queued for upload with its
 * details and the app's name, and stays queued while there is no network. */
@RunWith(RobolectricTestRunner.class)
public class SdkEventTrackerTest {

    @Test
    public void eventIsQueuedWithItsDetails() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        DeviceIdSource source = new DeviceIdSource.Builder("tracker-2").setName("app-7.1").build();
        TrackerHolder tracker = TrackerHolder.getInstance(context, source);
        assertSame(tracker, TrackerHolder.getInstance(context, new DeviceIdSource.Builder("tracker-2").build()));

        tracker.logWarning("opened");
        tracker.sendEvent("opened", Collections.singletonMap("reader", "r-1"));

        ConfigLoader queue = new ApiClientFactory(context, source).createResponseParser();
        String batch = "";
        for (int i = 0; i < 50 && !batch.contains("opened"); i++) {
            Thread.sleep(100);
            batch = queue.buildRequest("").getName();
        }
        assertTrue(batch, batch.contains("opened") && batch.contains("r-1") && batch.contains("app-7.1"));
    }
}
