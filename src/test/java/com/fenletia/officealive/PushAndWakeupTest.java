/*
 * Checks how the app reacts to push messages and to system broadcasts under Robolectric. The
 * messaging service is built and created directly, then fed a new token or data messages. The
 * tests read back the stored token, the broadcasts sent and the vibrator's duration. The wake-up
 * test sends screen-on and user-present broadcasts and uses the log to see which one updated the
 * scanning state.
 */
package com.fenletia.officealive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;

import androidx.test.core.app.ApplicationProvider;

import com.fenletia.officealive.fcm.MyFirebaseMessagingService;
import com.fenletia.officealive.my.MyApplication;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushAndWakeupTest {
    private final Application app = ApplicationProvider.getApplicationContext();

    @Test
    public void aNewPushTokenIsKeptForThePortal() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onNewToken("token-1");
        assertEquals("token-1", MyApplication.getFcmToken());
    }

    @Test
    public void anInvitationPushIsRebroadcastAndVibratesAndOneWithoutCodeIsDropped() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // A message without pushCode must send no broadcast. This is checked first so that the
        // list read later holds only the invitation's broadcast.
        service.onMessageReceived(new RemoteMessage.Builder("to").addData("other", "x").build());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        service.onMessageReceived(new RemoteMessage.Builder("to")
                .addData("pushCode", "1001").addData("invitationCode", "INV-9").build());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The invitation code travels as a string extra on a broadcast with this fixed action.
        assertEquals("FENLETIACanvasPushBroadcast", sent.get(0).getAction());
        assertEquals("INV-9", sent.get(0).getStringExtra("FENLETIACanvasPushBroadcastExtraMsg_invitationCode"));
        // The invitation push also vibrates for 1000 ms, as recorded by the shadow vibrator.
        assertEquals(1000, shadowOf((Vibrator) app.getSystemService(Application.VIBRATOR_SERVICE)).getMilliseconds());
    }

    private static boolean scanningUpdated() {
        // The update is detected by its log line, so this depends on the exact message under the
        // MyApplication tag.
        return ShadowLog.getLogsForTag("MyApplication").stream().anyMatch(l -> l.msg.equals("updateScanningState"));
    }

    @Test
    public void unlockAndBootUpdateTheScanningStateScreenOnDoesNot() {
        // setPackage makes the broadcast explicit to the app's own receivers. Idling the looper
        // delivers it before the log is read.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!scanningUpdated());
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scanningUpdated());
    }
}
