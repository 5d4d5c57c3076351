/*
 * Registers a ForegroundTracker on the Application and drives activities through Robolectric. It
 * checks that the listener hears one foreground report while screens hand over to each other. A
 * background report comes only after a pause with no resume following it. States are recorded as
 * letters and advanced by idling the main looper.
 */
package app.foreground;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ForegroundTrackerTest {
    /**
     * Records listener calls as letters: F for foreground, B for background.
     */
    private final StringBuilder states = new StringBuilder();

    @Test
    public void reportsForegroundOnceAndBackgroundOnlyWhenNoActivityResumes() {
        Application app = ApplicationProvider.getApplicationContext();
        ForegroundTracker.Listener listener = new ForegroundTracker.Listener() {
            public void onForegroundState() {
                states.append("F");
            }

            public void onBackgroundState() {
                states.append("B");
            }
        };
        // registered on the Application, as the SDK object does when it is built
        app.registerActivityLifecycleCallbacks(new ForegroundTracker(listener, app));

        // setup() takes the activity through create, start and resume, which gives the single F.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        first.pause();
        // This resume comes right after the pause, before any delayed work runs, so no B may be
        // reported.
        Robolectric.buildActivity(Activity.class).setup();   // another screen resumes at once
        // Two seconds of looper idling run any delayed background check, which must find a resumed
        // activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("F", states.toString());

        // This resume adds no second F because the app is already foreground; the pause with
        // nothing resuming after it yields B.
        Robolectric.buildActivity(Activity.class).setup().pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("FB", states.toString());
    }
}
