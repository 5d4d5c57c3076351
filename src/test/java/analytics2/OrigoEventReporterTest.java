/*
 * Checks that tracker setup with bad credentials throws MelEventTrackException carrying the
 * message of the check that failed. The first test goes through the reporter's constructor. The
 * second builds a TrackerConfig directly with a recording error callback. It shows that only the
 * first failing check reaches the callback before the throw.
 */
package analytics2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import analytics.tracking.TrackerConfig;
import android.content.Context;
import androidx.test.core.app.ApplicationProvider;
import com.selbevia.origo.analytics.error.MelErrorCode;
import com.selbevia.origo.analytics.error.MelEventTrackException;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import status.ErrorStatus;

/** MEL error logging: the reporter's tracker setup reports its first failing check to the error callback, then throws. */
@RunWith(RobolectricTestRunner.class)
public class OrigoEventReporterTest {

    @Test
    public void reporterSetupStopsOnItsHiddenApiKeyThroughTheErrorLogger() {
        Context context = ApplicationProvider.getApplicationContext();
        try {
            // The constructor builds the tracker itself, so the failure surfaces here, before any
            // event is sent.
            new OrigoEventReporter(context, "app-1", "key-1", "token-1");
            fail("the reporter's API key is a hidden string: its tracker setup must fail");
        } catch (MelEventTrackException e) {
            // the ErrorLogger logged the code and message and the setup's exception came through it
            assertEquals(MelErrorCode.MEL_INVALID_API_KEY.getMessage(), e.getCauseMessage());
        }
    }

    @Test
    public void onlyTheFirstFailingCheckReachesTheCallbackBeforeTheThrow() {
        // The app id is a single space and the key and token are empty: more than one check could
        // fail here, which is what makes the single report meaningful.
        TrackerConfig config = new TrackerConfig(ApplicationProvider.getApplicationContext(), " ", "", "");
        List<ErrorStatus> reported = new ArrayList<>();
        // The callback is a Kotlin function type, so the Java lambda has to return Unit.INSTANCE.
        config.setErrorCallback(status -> { reported.add(status); return kotlin.Unit.INSTANCE; });
        try {
            // Reading the tracker runs the checks; it throws instead of returning a tracker.
            config.getTracker();
            fail();
        } catch (MelEventTrackException e) {
            assertEquals(MelErrorCode.MEL_INVALID_APP_ID.getMessage(), e.getCauseMessage());
        }
        // Exactly one status, and it names the app-id check, so the empty key was never reported:
        // checking stops at the first failure.
        assertEquals(1, reported.size());
        assertEquals(MelErrorCode.MEL_INVALID_APP_ID.name(), reported.get(0).code);
    }
}
