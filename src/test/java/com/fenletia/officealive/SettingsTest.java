/*
 * Exercises the settings screen and the screens it leads to under Robolectric: the opening-mode
 * picker, the twist-and-go switch, the log viewer and log mailing. Each test starts
 * SettingActivity through AppStart and clicks its views. It then checks either the values stored
 * in the pref_hid_setting file or the intent that AppStart reports as started next. Saved values
 * carry over between screen instances within a test, and the restore checks rely on that.
 */
package com.fenletia.officealive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import keystore.AndroidKeyStoreStandIn;
import logging.AppLogger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Context app = ApplicationProvider.getApplicationContext();

    /** The settings screen lists the keys, which the SDK reads from its encrypted store. */
    @Before
    public void setUp() {
        AndroidKeyStoreStandIn.install();
    }

    /**
     * This is the preference file the settings screens write. Reading it directly checks what was
     * saved, not what the views show.
     */
    private SharedPreferences hid() {
        return app.getSharedPreferences("pref_hid_setting", Context.MODE_PRIVATE);
    }

    @Test
    public void theOpeningModeIsChosenOnItsScreenAndShownInTheSettings() {
        SettingActivity settings = (SettingActivity) AppStart.start(new Intent(app, SettingActivity.class)).get();
        TextView mode = settings.findViewById(R.id.tv_opening_mode);
        // With nothing saved yet, the mode shows the foreground text, which matches stored mode 0
        // at the end of this test.
        assertEquals("App is in foreground", mode.getText().toString());

        settings.findViewById(R.id.ll_allow_mobile_access_when).performClick();
        // The click only queues the picker's intent. Starting it through AppStart is what creates
        // the screen.
        Intent next = AppStart.nextStarted();
        SettingAllowMobileAccessWhenActivity when = (SettingAllowMobileAccessWhenActivity) AppStart.start(next).get();
        // Bluetooth is off: the screen asks the system to switch it on.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(when).getNextStartedActivityForResult().intent.getAction());
        // The first box is checked while the stored mode is still the default.
        assertTrue(when.firstModeCheckBox.isChecked());

        // Choosing the second box stores mode 1 and closes the picker immediately.
        when.secondModeCheckBox.performClick();
        assertEquals(1, hid().getInt("key_opening_mode", -1));
        assertTrue(when.isFinishing());
        // onResume is called by hand so the settings screen rereads the stored mode, as it would
        // when coming back from the picker.
        settings.onResume();
        assertEquals("Always", mode.getText().toString());

        // Reopening the same intent shows the saved mode as checked. Choosing the first box then
        // writes 0 back.
        when = (SettingAllowMobileAccessWhenActivity) AppStart.start(next).get();
        assertTrue(when.secondModeCheckBox.isChecked());
        when.firstModeCheckBox.performClick();
        assertEquals(0, hid().getInt("key_opening_mode", -1));
    }

    @Test
    public void theTwistAndGoSwitchIsSavedAndRestored() {
        SettingActivity settings = (SettingActivity) AppStart.start(new Intent(app, SettingActivity.class)).get();
        settings.twistAndGoSwitch.performClick();
        assertTrue(hid().getBoolean("key_twist_and_go", false));
        // A new instance reads the saved flag, so the switch comes up checked. The second click
        // stores false; the default of true makes a missing key fail the check.
        settings = (SettingActivity) AppStart.start(new Intent(app, SettingActivity.class)).get();
        assertTrue(settings.twistAndGoSwitch.isChecked());
        settings.twistAndGoSwitch.performClick();
        assertFalse(hid().getBoolean("key_twist_and_go", true));
    }

    @Test
    public void theLogButtonOpensTheLogScreenWhichListsTheAppsLogFile() {
        AppLogger.log("SettingsTest", "a line for the log screen");
        SettingActivity settings = (SettingActivity) AppStart.start(new Intent(app, SettingActivity.class)).get();
        settings.findViewById(R.id.btLog).performClick();
        // The log button first shows a dialog, and its button1 confirms and queues the log screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        Intent next = AppStart.nextStarted();
        assertEquals(LogActivity.class.getName(), next.getComponent().getClassName());

        LogActivity log = (LogActivity) AppStart.start(next).get();
        ListView list = log.findViewById(R.id.listView);
        // The first item names the log file, and its body holds the line logged above in "tag :
        // message" form.
        assertEquals("officealive_log_0.txt", log.adapter.items.get(0).message1);
        assertTrue(log.adapter.items.get(0).message2.contains("SettingsTest : a line for the log screen"));
        assertTrue(list.getCount() >= 1);
    }

    @Test
    public void sendLogMailsTheLogFile() {
        AppLogger.log("SettingsTest", "mailed");
        SettingActivity settings = (SettingActivity) AppStart.start(new Intent(app, SettingActivity.class)).get();
        settings.findViewById(R.id.btSendLog).performClick();
        // Idling lets the send work run before the chooser intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = AppStart.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The mail text carries the log's contents, so it must include the line logged before the
        // screen opened.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("SettingsTest : mailed"));
    }
}
