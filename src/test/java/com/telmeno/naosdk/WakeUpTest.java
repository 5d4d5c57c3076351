/*
 * Checks that the app's NAOWakeUpNotifier subclass is called from two paths: OS geofence
 * transitions and background beacon scans. The geofence test swaps a recording GeofencingClient
 * into GeofencingManager, then builds the transition intents the OS would send from the
 * PendingIntent that was registered. Each intent is run through GeofenceTransitionReceiver and
 * then through the AndroidGeofencingService it starts. The beacon tests start a WakeUpScanManager
 * scan, feed WakeUpReceiver a scan-result intent built by hand, and drive its lost-beacon check
 * and BluetoothStateReceiver directly. Setup clears static singletons and the calls list, and
 * writes a site file and an app key to preferences.
 */
package com.telmeno.naosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import app.beacon.BeaconCheckLostScheduler;
import app.beacon.BluetoothStateReceiver;
import app.geofence.GeofencingManager;
import app.geofence.WakeUpScanManager;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.telmeno.helpers.PrefHelper;
import com.telmeno.models.BeaconCheckLostAlarmReceiver;
import com.telmeno.models.GeofenceTransitionReceiver;
import com.telmeno.models.PrefsStore;
import com.telmeno.naosdk.api.external.NAOServicesConfig;
import com.telmeno.naosdk.api.external.NAOWakeUpNotifier;
import com.telmeno.naosdk.controllers.AndroidGeofencingService;
import com.telmeno.naosdk.controllers.WakeUpReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The app's wake-up notifier reached from OS geofence transitions and from background iBeacon scans. */
@RunWith(RobolectricTestRunner.class)
public class WakeUpTest {
    /**
     * Static because the SDK is given the notifier's class or class name, never an instance, so
     * the test cannot hold the object that is called.
     */
    static final List<String> calls = new ArrayList<>();

    /** Stands in for the app that enables wake-up. */
    public static class Notifier extends NAOWakeUpNotifier {
        /**
         * Each callback records a short name in calls, in order.
         */
        @Override public void onEnterBeaconArea() { calls.add("enter beacon"); }
        @Override public void onEnterGPSArea() { calls.add("enter gps"); }
        @Override public void onExitGPSArea() { calls.add("exit gps"); }
    }

    /** The OS geofencing client: keeps what was added. */
    static class Client implements GeofencingClient {
        /**
         * Kept so the test can read the geofences added and build transition intents from the
         * PendingIntent the SDK registered.
         */
        GeofencingRequest request;
        PendingIntent transitions;
        @Override public Task<Void> addGeofences(GeofencingRequest request, PendingIntent intent) {
            this.request = request;
            this.transitions = intent;
            // Returns an already completed task with a null result.
            return Tasks.forResult(null);
        }
        /**
         * Removals do nothing and succeed.
         */
        @Override public Task<Void> removeGeofences(PendingIntent intent) { return Tasks.forResult(null); }
        @Override public Task<Void> removeGeofences(List<String> ids) { return Tasks.forResult(null); }
        @Override public com.google.android.gms.common.api.internal.ApiKey getApiKey() { return null; }
    }

    Application app;

    @Before
    public void site() throws IOException {
        // The list is static, so entries from an earlier test must go.
        calls.clear();
        // process-wide singletons, which would keep the previous test's application
        BeaconCheckLostScheduler.instance = null;
        WakeUpReceiver.beaconScheduler = null;
        WakeUpReceiver.triggerState = null;
        // The application is taken after the singletons are cleared, so nothing rebuilt in this
        // test can hold a previous application.
        app = RuntimeEnvironment.getApplication();
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        // Fine and background location plus BLUETOOTH_SCAN are granted for both the geofence path
        // and the scan path.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN);
        File site = new File(app.getExternalFilesDir(".nao"), "key/app.json");
        site.getParentFile().mkdirs();
        // One beacon UUID and one geofence named HQ with radius 150 and no id; the test later
        // expects HQ as the geofence's request id.
        Files.write(site.toPath(), ("{\"siteId\":7,\"uuids\":[\"B9407F30F5F8466EAFF925556B57FE6D\"],"
                + "\"geofences\":[{\"name\":\"HQ\",\"lat\":48.85,\"lon\":2.35,\"radius\":150}]}").getBytes(StandardCharsets.UTF_8));
        // Stores the app key "key", the folder name of the site file, as a secure preference.
        PrefHelper.putSecure(app, "[naosdk]logs_app_key", "key");
    }

    /**
     * Builds the intent the OS would deliver: the geofence is written to a parcel and marshalled
     * into a one-element byte array list, then the transition type and that list are added as
     * extras to a copy of the registered intent.
     */
    Intent transition(PendingIntent registered, int type, Geofence geofence) {
        Parcel parcel = Parcel.obtain();
        ((Parcelable) geofence).writeToParcel(parcel, 0);
        // The bytes are taken before recycle, which releases the parcel.
        ArrayList<byte[]> list = new ArrayList<>(Collections.singletonList(parcel.marshall()));
        parcel.recycle();
        // Copying the saved intent keeps extras from one delivery out of the next.
        return new Intent(shadowOf(registered).getSavedIntent())
                .putExtra("com.google.android.location.intent.extra.transition", type)
                .putExtra("com.google.android.location.intent.extra.geofence_list", list);
    }

    /**
     * Runs the receiver, then takes the service start it made and runs AndroidGeofencingService's
     * onStartCommand on it synchronously; if the receiver started no service, started is null.
     */
    void deliver(Intent transition) {
        new GeofenceTransitionReceiver().onReceive(app, transition);
        Intent started = shadowOf(app).getNextStartedService();
        AndroidGeofencingService service = Robolectric.buildService(AndroidGeofencingService.class, started).create().get();
        service.onStartCommand(started, 0, 1);
    }

    @Test
    public void osGeofenceTransitionsReachNotifier() {
        // Registers Notifier under another key; only the registration is checked here, and the
        // geofences come from "key" below.
        NAOServicesConfig.enableOnSiteWakeUp(app, "other", Notifier.class, null);
        assertTrue(NAOServicesConfig.isWakeUpNotifierRegistered(app));
        GeofencingManager manager = new GeofencingManager(app);
        Client client = new Client();
        // Replaced before getAndMonitorGeofences so the request lands in the recording client.
        manager.geofencingClient = client;
        manager.getAndMonitorGeofences("key");
        // Idling lets main-looper work from the monitoring call run before the request is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("HQ", client.request.getGeofences().get(0).getRequestId());
        // The HQ geofence name is also kept in a plain preference.
        assertEquals("HQ", PrefHelper.get(app, "geofences_provider", ""));

        Geofence hq = client.request.getGeofences().get(0);
        deliver(transition(client.transitions, Geofence.GEOFENCE_TRANSITION_ENTER, hq));
        // A second enter for the same geofence while already inside does not call the notifier
        // again: the expected list has one enter.
        deliver(transition(client.transitions, Geofence.GEOFENCE_TRANSITION_ENTER, hq));
        assertTrue(AndroidGeofencingService.isInsideOSGeofence(app));
        // The exit both notifies and clears the inside state.
        deliver(transition(client.transitions, Geofence.GEOFENCE_TRANSITION_EXIT, hq));
        assertEquals("[enter gps, exit gps]", calls.toString());
        assertFalse(AndroidGeofencingService.isInsideOSGeofence(app));
    }

    /**
     * Builds a 30-byte scan record: the 9 header bytes, then the UUID's 16 bytes at offsets 9 to
     * 24, each taken from one pair of hex digits, and 5 zero bytes at the end.
     */
    Intent scanResult(String uuid) throws Exception {
        byte[] record = new byte[30];
        byte[] head = {2, 1, 6, 26, (byte) 0xff, 0x4c, 0, 2, 0x15};
        System.arraycopy(head, 0, record, 0, head.length);
        for (int i = 0; i < 16; i++) record[9 + i] = (byte) Integer.parseInt(uuid.substring(2 * i, 2 * i + 2), 16);
        // parseFromBytes is hidden, so it is reached by reflection; it is static, hence the null
        // receiver.
        Method parse = ScanRecord.class.getDeclaredMethod("parseFromBytes", byte[].class);
        // A result from a fixed device address with RSSI -60 and timestamp 0.
        ScanResult result = new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"),
                (ScanRecord) parse.invoke(null, (Object) record), -60, 0L);
        // Shaped as a scan delivered by PendingIntent: callback type 1 (all matches) and a
        // one-element result list.
        return new Intent("event_new_scan_result").putExtra(BluetoothLeScanner.EXTRA_CALLBACK_TYPE, 1)
                .putParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT, new ArrayList<>(Collections.singletonList(result)));
    }

    @Test
    public void beaconScanEntersRegionAndLostCheckExits() throws Exception {
        // The adapter must be on for startBackgroundScan to succeed.
        BluetoothAdapter.getDefaultAdapter().enable();
        // Stores the notifier class name directly, in place of enableOnSiteWakeUp.
        PrefHelper.put(app, "[naosdk]wake_up_notifier", Notifier.class.getName());
        WakeUpScanManager scanManager = new WakeUpScanManager(app);
        assertTrue(scanManager.startBackgroundScan());
        assertTrue(scanManager.isBackgroundScanRunning());

        WakeUpReceiver receiver = new WakeUpReceiver();
        // A result carrying the site's UUID puts the device inside the beacon region and schedules
        // a lost check.
        receiver.onReceive(app, scanResult("B9407F30F5F8466EAFF925556B57FE6D"));
        assertTrue(WakeUpScanManager.isInsideBeaconRegion(app));
        AlarmManager alarms = (AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE);
        // The next alarm's PendingIntent wraps an intent with the beacon_check_lost action.
        assertEquals("beacon_check_lost", shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getAction());

        // the beacon was last seen long ago: the periodic check marks it lost and leaves the region
        new PrefsStore(app).beaconTimestamps.edit().putLong("B9407F30F5F8466EAFF925556B57FE6D", 0L).apply();
        // The alarm's action is delivered straight to the receiver instead of waiting for the
        // alarm.
        receiver.onReceive(app, new Intent("beacon_check_lost"));
        assertFalse(WakeUpScanManager.isInsideBeaconRegion(app));
    }

    @Test
    public void lostChecksWhileInsideKeepOneBluetoothStateReceiver() throws Exception {
        BluetoothAdapter.getDefaultAdapter().enable();
        PrefHelper.put(app, "[naosdk]wake_up_notifier", Notifier.class.getName());
        assertTrue(new WakeUpScanManager(app).startBackgroundScan());
        WakeUpReceiver receiver = new WakeUpReceiver();
        receiver.onReceive(app, scanResult("B9407F30F5F8466EAFF925556B57FE6D"));
        // the beacon is still seen: each periodic check schedules the next one
        for (int i = 0; i < 3; i++) {
            // Each check reschedules the next one while the beacon counts as seen.
            receiver.onReceive(app, new Intent("beacon_check_lost"));
        }
        assertTrue(WakeUpScanManager.isInsideBeaconRegion(app));
        int stateReceivers = 0;
        // Counts registered BeaconCheckLostAlarmReceiver instances whose filter takes Bluetooth
        // state changes; three checks must still leave exactly one.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() instanceof BeaconCheckLostAlarmReceiver
                    && wrapper.getIntentFilter().hasAction(BluetoothAdapter.ACTION_STATE_CHANGED)) stateReceivers++;
        }
        assertEquals(1, stateReceivers);
    }

    @Test
    public void bluetoothStateStopsAndRestartsBackgroundScan() {
        BluetoothAdapter.getDefaultAdapter().enable();
        PrefHelper.put(app, "[naosdk]wake_up_notifier", Notifier.class.getName());
        WakeUpScanManager scanManager = new WakeUpScanManager(app);
        assertTrue(scanManager.startBackgroundScan());
        BluetoothStateReceiver receiver = new BluetoothStateReceiver();
        // TURNING_OFF already stops the scan, before the adapter is fully off.
        receiver.onReceive(app, new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF));
        assertFalse(scanManager.isBackgroundScanRunning());
        // STATE_ON restarts it, and the same manager object sees that.
        receiver.onReceive(app, new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        assertTrue(scanManager.isBackgroundScanRunning());
    }
}
