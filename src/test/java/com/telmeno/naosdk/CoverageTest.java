/*
 * Exercises the SDK's beacon paths without radios. setUp binds the positioning service's binder,
 * enables the adapter, grants location and scan permissions and writes a site file listing one
 * beacon UUID under the key directory, with the logs app key set to that key. Tests start the
 * coverage service or a handle, wait until the BLE sensor runs, then feed it hand-built
 * advertising records through addMeasurement and deliverData and check the notifier or listener
 * calls that come out. Other tests cover log upload to a loopback server and starting and stopping
 * the analytics, reporting and tracking handles.
 */
package com.telmeno.naosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import app.ble2.BleSensor43;
import app.geofence.WakeUpScanManager;

import com.selbevia.origo.ip.LocationReceiver;
import com.sun.net.httpserver.HttpServer;
import com.telmeno.helpers.LocalPathHelper;
import com.telmeno.helpers.PrefHelper;
import com.telmeno.naosdk.api.ICallback;
import com.telmeno.naosdk.api.INAOServiceManager;
import com.telmeno.naosdk.api.external.NAOAnalyticsHandle;
import com.telmeno.naosdk.api.external.NAOBeaconReportingHandle;
import com.telmeno.naosdk.api.external.NAOServicesConfig;
import com.telmeno.naosdk.api.external.NAOTrackingHandle;
import com.telmeno.naosdk.api.external.NAOTrackingListener;
import com.telmeno.naosdk.api.external.NAOBeaconProximityHandle;
import com.telmeno.naosdk.api.external.NAOBeaconProximityListener;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.api.external.NAOServiceHandle;
import com.telmeno.naosdk.api.external.NAOWakeUpNotifier;
import com.telmeno.naosdk.api.external.TBEACONSTATE;
import com.telmeno.naosdk.controllers.AndroidCoverageService;
import com.telmeno.naosdk.managers.NaoServiceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Beacons seen by the BLE sensor reaching the coverage service's notifier and a beacon proximity handle. */
@RunWith(RobolectricTestRunner.class)
public class CoverageTest {
    /**
     * The site UUID as 32 hex digits; the site file lists it and beacon() packs it into the
     * record, so the sensor's batch matches the site.
     */
    static final String UUID = "B9407F30F5F8466EAFF925556B57FE6D";
    /**
     * Static because the SDK builds Notifier from its class name in preferences, leaving the test
     * no instance to hold; setUp clears it for each test.
     */
    static final List<String> calls = new ArrayList<>();

    /** Stands in for the app that enables wake-up. */
    public static class Notifier extends NAOWakeUpNotifier {
        /**
         * Each callback appends a fixed label, so the order of the labels is what the test
         * asserts.
         */
        @Override public void onEnterBeaconArea() { calls.add("enter beacon"); }
        @Override public void onExitBeaconArea() { calls.add("exit beacon"); }
        @Override public void onExitCoverage() { calls.add("exit coverage"); }
    }

    final NAOSensorsListener sensors = new NAOSensorsListener() {
        @Override public void requiresCompassCalibration() { }
        @Override public void requiresWifiOn() { }
        @Override public void requiresBLEOn() { }
        @Override public void requiresLocationOn() { }
    };
    Application app;

    @Before
    public void bindService() throws Exception {
        calls.clear();
        app = RuntimeEnvironment.getApplication();
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter.getDefaultAdapter().enable();
        LocationReceiver service = Robolectric.buildService(LocationReceiver.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationReceiver.class),
                service.onBind(new Intent(app, LocationReceiver.class)));
        // app.json under .nao/key in the external files dir lists the site UUID; key matches the
        // logs app key set just below.
        File site = new File(app.getExternalFilesDir(".nao"), "key/app.json");
        site.getParentFile().mkdirs();
        Files.write(site.toPath(), ("{\"uuids\":[\"" + UUID + "\"]}").getBytes(StandardCharsets.UTF_8));
        PrefHelper.putSecure(app, "[naosdk]logs_app_key", "key");
    }

    @After
    public void unbindService() throws Exception {
        // Waiting on an empty task gives work already queued on the handle executor its turn
        // before the engine is shut down.
        NAOServiceHandle.executor.submit(() -> { }).get();
        if (NaoServiceManager.getService() != null) NaoServiceManager.getService().getNaoContext().shutdown();
        // Clearing the singleton makes the next test's first handle or service create a fresh
        // manager.
        NaoServiceManager.instance = null;
    }

    void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 600 rounds of idle plus a 50 ms sleep, about 30 s; a failed wait shows calls.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(calls.toString(), condition.getAsBoolean());
    }

    BleSensor43 ble() {
        NaoServiceManager manager = NaoServiceManager.getService();
        // Null until the manager and its context exist, so waits can poll it before the engine has
        // started.
        return manager == null || manager.getNaoContext() == null ? null : manager.getNaoContext().getSensorsManager().bleSensor;
    }

    /** One batch of the BLE sensor: the iBeacon major 1 minor 2 of the site's UUID, or nothing. */
    void beacon(boolean seen) {
        if (seen) {
            // A 30-byte record: the fixed header bytes, then the UUID's 16 bytes parsed two hex
            // digits at a time into positions 9 to 24, then 1 in byte 26 and 2 in byte 28, which
            // the tests see as beacon 1-2.
            byte[] record = new byte[30];
            byte[] head = {2, 1, 6, 26, (byte) 0xff, 0x4c, 0, 2, 0x15};
            System.arraycopy(head, 0, record, 0, head.length);
            for (int i = 0; i < 16; i++) record[9 + i] = (byte) Integer.parseInt(UUID.substring(2 * i, 2 * i + 2), 16);
            record[26] = 1;
            record[28] = 2;
            // One measurement at RSSI -59 stamped now; deliverData hands the batch on, and with
            // seen false the batch is empty, which is how a test makes the beacon disappear.
            ble().addMeasurement("00:11:22:33:44:55", -59, record, System.currentTimeMillis());
        }
        ble().deliverData();
    }

    @Test
    public void siteBeaconEntersAndLeavesCoverage() throws Exception {
        // Preferences name the notifier class and the positioning service for the coverage service
        // to use.
        PrefHelper.put(app, "[naosdk]wake_up_notifier", Notifier.class.getName());
        PrefHelper.put(app, "[naosdk]service_name", LocationReceiver.class.getName());
        // Under Robolectric the start only queues an intent; the test takes it and builds the
        // service itself so onStartCommand runs.
        WakeUpScanManager.startAndroidCoverageService(app, 0, false);
        Intent started = shadowOf(app).getNextStartedService();
        AndroidCoverageService coverage = Robolectric.buildService(AndroidCoverageService.class, started).create().startCommand(0, 1).get();
        await(() -> coverage.coverageServiceRunning && ble() != null && ble().isRunning());

        beacon(true);
        // One batch with the beacon yields just enter beacon; an empty batch then yields exit
        // beacon followed by exit coverage.
        await(() -> calls.size() == 1);
        assertTrue(AndroidCoverageService.hasTriggeredEnterCoverage());
        beacon(false);
        await(() -> calls.size() == 3);
        assertEquals("[enter beacon, exit beacon, exit coverage]", calls.toString());
    }

    @Test
    public void proximityHandleGetsBeaconRange() throws Exception {
        List<String> ranges = new ArrayList<>();
        // Ranges and proximity states are recorded with the beacon as major-minor, errors by
        // message.
        NAOBeaconProximityHandle handle = new NAOBeaconProximityHandle(app, LocationReceiver.class, "key", new NAOBeaconProximityListener() {
            @Override public void onBeaconRange(int range, String beacon) { ranges.add(range + " " + beacon); }
            @Override public void onProximityChange(TBEACONSTATE state, String beacon) { ranges.add(state + " " + beacon); }
            @Override public void onError(NAOERRORCODE code, String message) { ranges.add(message); }
        }, sensors);
        // Idling lets the handle's bind to the positioning service complete before start.
        shadowOf(Looper.getMainLooper()).idle();
        handle.start();
        await(() -> ble() != null && ble().isRunning());
        beacon(true);
        await(() -> ranges.size() == 2);
        // One batch gives both a range callback of 100 and a NEAR proximity change for beacon 1-2.
        assertEquals("[100 1-2, NEAR 1-2]", ranges.toString());
        handle.stop();
    }

    @Test
    public void configUploadsLogDirectoryAndReadsLog() throws Exception {
        List<String> outcome = new ArrayList<>();
        ICallback callback = new ICallback() {
            @Override public void onFailure(String msg) { outcome.add("failure " + msg); }
            @Override public void onSuccess(String msg) { outcome.add("success"); }
        };
        // With no logs app key and no manager yet, the upload fails at once with the
        // uninitialized-context message.
        PrefHelper.putSecure(app, "[naosdk]logs_app_key", null);
        NAOServicesConfig.uploadNAOLogInfo(app, "pkg", null, callback);
        assertEquals("[failure NaoContext instance is not initialized]", outcome.toString());

        List<String> received = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The /logs context also matches /logs/upload by prefix, so one handler records both
        // requests in arrival order.
        server.createContext("/logs", exchange -> {
            received.add(exchange.getRequestURI().getPath());
            byte[] reply = "success".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try {
            PrefHelper.putSecure(app, "[naosdk]logs_app_key", "key");
            PrefHelper.put(app, "[naosdk]service_name", LocationReceiver.class.getName());
            NAOServicesConfig.createNaoServiceManager(app);
            await(() -> NaoServiceManager.getService() != null);
            // The root URL points the SDK's log endpoints at this server; resetting it to null in
            // finally keeps it out of later tests.
            NAOServicesConfig.setRootURL("http://127.0.0.1:" + server.getAddress().getPort());
            assertEquals("http://127.0.0.1:" + server.getAddress().getPort(), NAOServicesConfig.getRootURL());
            File logs = new File(app.getFilesDir(), "logs");
            logs.mkdirs();
            Files.write(new File(logs, "a.log").toPath(), "line".getBytes(StandardCharsets.UTF_8));
            NAOServicesConfig.uploadNAOLogInfo(app, "pkg", logs.getAbsolutePath(), callback);
            await(() -> outcome.size() == 2);
            assertEquals("success", outcome.get(1));
            // The directory upload must hit /logs/upload before /logs, and the callback's second
            // entry must be success.
            assertEquals("[/logs/upload, /logs]", received.toString());
        } finally {
            server.stop(0);
            NAOServicesConfig.setRootURL(null);
        }
        // getNAOLog returns the log file's content, which is empty before the test writes that
        // file.
        assertEquals("", NAOServicesConfig.getNAOLog(app));
        File log = new File(new LocalPathHelper(app).getNaoLogFilePath());
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), "started\n".getBytes(StandardCharsets.UTF_8));
        assertEquals("started\n", NAOServicesConfig.getNAOLog(app));
    }

    @Test
    public void otherHandlesRegisterWithEngine() throws Exception {
        // Each handle gets its own key, a, r or t, which the engine's client check then looks up.
        NAOAnalyticsHandle analytics = new NAOAnalyticsHandle(app, LocationReceiver.class, "a", (code, message) -> { }, sensors);
        NAOBeaconReportingHandle reporting = new NAOBeaconReportingHandle(app, LocationReceiver.class, "r", (code, message) -> { }, sensors);
        NAOTrackingHandle tracking = new NAOTrackingHandle(app, LocationReceiver.class, "t", new NAOTrackingListener() {
            @Override public void onDeliveryCompleted() { }
            @Override public void onError(NAOERRORCODE code, String message) { }
        }, sensors);
        shadowOf(Looper.getMainLooper()).idle();
        analytics.start();
        reporting.start();
        tracking.start();
        // All three keys must have clients after start; after the stops, the last wait ends once
        // hasServiceClients returns false.
        await(() -> engine().hasServiceClients("a") && engine().hasServiceClients("r") && engine().hasServiceClients("t"));
        analytics.stop();
        reporting.stop();
        tracking.stop();
        await(() -> !engine().hasServiceClients(""));
    }

    INAOServiceManager engine() {
        // Reaches the engine through the current context, so the manager must already exist when
        // it is called.
        return NaoServiceManager.getService().getNaoContext().serviceManager;
    }
}
