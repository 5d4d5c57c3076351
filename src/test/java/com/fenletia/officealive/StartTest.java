/*
 * Follows a first start after a store install. The main screen sends the user to the permission
 * screen, and once that closes, the main screen finds no session and sends them to login. AppStart
 * launches the main activity and reports each started intent in turn, and the test starts each one
 * itself.
 */
package com.fenletia.officealive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.fenletia.officealive.my.MyApplication;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstRunGoesToThePermissionScreenThenWithoutSessionToLogin() throws Exception {
        assertTrue(ApplicationProvider.getApplicationContext() instanceof MyApplication);
        // Sets up the install state that makes this launch a first run, so the main screen asks
        // for permissions.
        AppStart.installAsFromStore();
        ActivityController<Activity> main = AppStart.launch();
        assertEquals(MainActivity.class, main.get().getClass());

        Intent permission = AppStart.nextStarted();
        assertEquals(PermissionActivity.class.getName(), permission.getComponent().getClassName());
        Activity permissionScreen = AppStart.start(permission).get();
        permissionScreen.findViewById(R.id.button1).performClick();
        // Advances 300 ms so the permission screen's delayed close after the click runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(permissionScreen.isFinishing());

        // Back on the main screen, which finds no session.
        main.pause().resume();
        // Pausing and resuming makes the main screen check for a session again, and with none it
        // starts login.
        assertEquals(LoginActivity.class.getName(), AppStart.nextStarted().getComponent().getClassName());
    }
}
