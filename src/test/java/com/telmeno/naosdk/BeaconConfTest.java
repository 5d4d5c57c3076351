/*
 * Drives the beacon-configuration service end to end against fakes. setUp binds the positioning
 * service's binder to the SDK's service connection and starts a loopback HTTP server that answers
 * mission downloads, firmware archives and reports. It also registers an observer that turns each
 * listener callback into a short string in events. Each test registers a client with the server
 * URL, downloads missions and starts a configuration sync against a shadowed beacon whose GATT
 * connection it accepts or drops, then checks the event strings, recorded requests and the
 * service's states. tearDown stops the server and shuts the engine down for the next test.
 */
package com.telmeno.naosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.selbevia.origo.ip.LocationReceiver;
import com.sun.net.httpserver.HttpServer;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.fota.BLESettings;
import com.telmeno.naosdk.fota.Beacon;
import com.telmeno.naosdk.fota.BeaconConfMission;
import com.telmeno.naosdk.fota.BeaconState;
import com.telmeno.naosdk.fota.BluespotVersion;
import com.telmeno.naosdk.fota.MissionState;
import com.telmeno.naosdk.fota.service.NAOBeaconConfService;
import com.telmeno.naosdk.managers.NaoServiceManager;

import app.geofence.DfuServiceController2;

import com.telmeno.naosdk.gatt.DfuService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The beacon-configuration service with its client, the engine stand-in, a loopback cloud and a shadowed beacon. */
@RunWith(RobolectricTestRunner.class)
public class BeaconConfTest {
    /**
     * The mission JSON and the shadowed device use the same address, so the service can match the
     * downloaded beacon to the device it connects to.
     */
    static final String MAC = "00:11:22:33:44:55";
    /**
     * The fake beacon serves its version string from FIRMWARE; TX_POWER is the writable
     * characteristic whose UUID the mission's txPower attribute also names.
     */
    static final UUID FIRMWARE = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    static final UUID TX_POWER = UUID.fromString("0000aa01-0000-1000-8000-00805f9b34fb");

    /**
     * events gets one string per listener callback in call order, so whole sequences can be
     * compared; requests gets one line per HTTP request as method, URI and decoded body.
     */
    final List<String> events = new ArrayList<>();
    final List<String> requests = new ArrayList<>();
    /**
     * Each callback becomes a string such as state 0 CONFIGURED, with the beacon position or
     * mission id first; onBeaconVersion keeps only the firmware version.
     */
    final NAOBeaconConfService.BeaconConfServiceListener observer = new NAOBeaconConfService.BeaconConfServiceListener() {
        @Override public void onBeaconDfuProgress(int progress, int index) { events.add("dfu " + index + " " + progress); }
        @Override public void onBeaconFlashLost(int position) { events.add("flash lost " + position); }
        @Override public void onBeaconVersion(int beaconID, BluespotVersion version) { events.add("version " + beaconID + " " + version.firmwareVersion); }
        @Override public void onBeaconRssiChanged(int position, int rssi) { events.add("rssi " + position); }
        @Override public void onBeaconStateChanged(int position, BeaconState state) { events.add("state " + position + " " + state); }
        @Override public void onBeaconsSeen(int count) { events.add("seen " + count); }
        @Override public void onMissionsFound(List<BeaconConfMission> missions) { events.add("missions " + missions); }
        @Override public void onMissionChanges(int missionID, HashMap<String, String> changes) { events.add("changes " + missionID + " " + changes); }
        @Override public void onMissionStateChanged(int missionID, MissionState state) { events.add("mission " + missionID + " " + state); }
    };
    /**
     * No-op sensor listener that client registration takes; no test checks sensor prompts.
     */
    final NAOSensorsListener sensors = new NAOSensorsListener() {
        @Override public void requiresCompassCalibration() { }
        @Override public void requiresWifiOn() { }
        @Override public void requiresBLEOn() { }
        @Override public void requiresLocationOn() { }
    };
    Application app;
    HttpServer cloud;
    /**
     * Read at request time, so a test may edit it before downloadMissions and the server answers
     * with the edited text.
     */
    String missions;
    byte[] firmwareZip;
    NAOBeaconConfService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        LocationReceiver positioning = Robolectric.buildService(LocationReceiver.class).create().get();
        // Registering the binder lets bindService connect through the shadow; idling the main
        // looper then delivers onServiceConnected to NaoServiceManager before the beacon service
        // is built.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationReceiver.class),
                positioning.onBind(new Intent(app, LocationReceiver.class)));
        app.bindService(new Intent(app, LocationReceiver.class), NaoServiceManager.serviceConnection, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();

        // Port 0 lets the system pick a free port; cloudUrl reads the chosen one back.
        cloud = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cloud.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The body is read fully before answering; an empty body, as for the GET, leaves a
            // trailing space, e.g. GET /sites/7/missions?token=token followed by a space.
            for (int b; (b = in.read()) >= 0; ) body.write(b);
            // The handler runs on the server's thread while the test thread reads the list, hence
            // the lock around the add.
            synchronized (requests) {
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                        + URLDecoder.decode(body.toString("UTF-8"), "UTF-8"));
            }
            String path = exchange.getRequestURI().getPath();
            // Paths ending in .zip get firmwareZip, paths ending in /missions get the missions
            // JSON, anything else such as reports gets ok, all with status 200.
            byte[] answer = path.endsWith(".zip") ? firmwareZip : (path.endsWith("/missions") ? missions : "ok").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        cloud.start();
        // One mission, id 1, holding beacon 10 at MAC, and a configuration whose single UINT8
        // txPower attribute sets the value 04 at TX_POWER.
        missions = "{\"missions\":[{\"id\":1,\"name\":\"Hall\",\"beacons\":[{\"id\":10,\"mac\":\"" + MAC + "\",\"babid\":7,"
                + "\"label\":\"B1\",\"number\":1}],\"configuration\":{\"id\":5,\"name\":\"Default\",\"firmwareId\":2,\"attributes\":"
                + "[{\"name\":\"txPower\",\"uuid\":\"" + TX_POWER + "\",\"type\":\"UINT8\",\"category\":\"ADVERTISING\",\"value\":\"04\"}]}}]}";

        // The observer is added through the service's binder, the same path a bound app would
        // take.
        service = Robolectric.buildService(NAOBeaconConfService.class).create().get();
        ((NAOBeaconConfService.BeaconConfigBinder) service.onBind(new Intent(app, NAOBeaconConfService.class))).addObserver(observer);
    }

    @After
    public void tearDown() {
        cloud.stop(0);
        // Shutting the context down and clearing the singleton makes the next test's bind create a
        // new manager instead of reusing this test's state.
        NaoServiceManager.getService().getNaoContext().shutdown();
        NaoServiceManager.instance = null;
    }

    String cloudUrl() {
        return "http://127.0.0.1:" + cloud.getAddress().getPort();
    }

    void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of a main-looper idle and a 50 ms sleep, about 10 s; a failed wait
        // prints the events seen so far.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(events.toString(), condition.getAsBoolean());
    }

    /** The beacon: a GATT server with its firmware revision and a writable tx power. */
    BluetoothDevice beacon(String firmwareVersion) {
        BluetoothDevice device = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getRemoteDevice(MAC);
        // The interceptor runs on each connectGatt, so every connection the service opens
        // discovers the same services.
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            BluetoothGattService info = new BluetoothGattService(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic firmware = new BluetoothGattCharacteristic(FIRMWARE,
                    BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
            firmware.setValue(firmwareVersion);
            info.addCharacteristic(firmware);
            // The tx power characteristic starts empty; the test later reads back what the service
            // wrote into it.
            info.addCharacteristic(new BluetoothGattCharacteristic(TX_POWER,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            shadowOf(gatt).addDiscoverableService(info);
        });
        return device;
    }

    /** Waits for the n-th connection to the beacon and lets it succeed. */
    BluetoothGatt accept(BluetoothDevice device, int n) throws InterruptedException {
        // Connections count from 0: accept(device, 0) waits until one GATT exists, then reports it
        // connected so the service can go on to discovery.
        await(() -> shadowOf(device).getBluetoothGatts().size() > n);
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(n);
        shadowOf(gatt).notifyConnection(MAC);
        return gatt;
    }

    static BLESettings settings() {
        return new BLESettings(2000, 35000, 8000, 10, false, false, 4, false, 2000, 500, 50, 30000, -80);
    }

    @Test
    public void missionsConfigurationSyncAndReports() throws Exception {
        BluetoothDevice device = beacon("1.4");
        service.resgisterNativeClientWithoutDfu("key", "token", 7, cloudUrl(), sensors);
        assertTrue(service.isClientInitialized());

        service.downloadMissions();
        // Missions arrive asynchronously; the first recorded request must be their GET with the
        // token as query parameter and no body.
        await(() -> events.contains("missions [BeaconConfMission{id=1,name=Hall}]"));
        assertEquals("GET /sites/7/missions?token=token ", requests.get(0));
        Beacon beacon = service.getBeaconsFromMission(1).get(0);
        assertEquals(MAC, beacon.macAddress);
        service.startMission(1, false);
        await(() -> events.contains("mission 1 IN_PROGRESS"));
        assertEquals(MissionState.IN_PROGRESS, service.getMissionState(1));

        // Position 0 in mission 1 picks the configuration; the sync opens a GATT connection that
        // stays pending until accept.
        service.synchronizeConfiguration(beacon, service.getConfigurationFromBeacon(0, 1), settings(), false);
        BluetoothGatt gatt = accept(device, 0);
        await(() -> events.contains("state 0 CONFIGURED"));
        // The first two events are the missions list and mission 1 IN_PROGRESS, so subList(2, ...)
        // holds just the sync: connect, configure, read version 1.4, apply txPower, done.
        assertEquals("[state 0 CONNECTING, state 0 CONFIGURING, version 0 1.4, changes 1 {txPower=04}, state 0 CONFIGURED]",
                events.subList(2, events.size()).toString());
        // The hex value 04 of type UINT8 reaches the beacon as the single byte 4.
        assertEquals(4, shadowOf(gatt).getLatestWrittenBytes()[0]);
        assertEquals(BeaconState.CONFIGURED, service.getBeaconState(1, 10));

        service.sendReports();
        // 22 characters cover POST /sites/7/reports and a space; the rest is the decoded body,
        // which must carry the beacon's CONFIGURED state and the token.
        assertEquals("POST /sites/7/reports ", requests.get(1).substring(0, 22));
        assertTrue(requests.get(1), requests.get(1).contains("{\"beacon\":\"" + MAC + "\",\"state\":\"CONFIGURED\"}"));
        assertTrue(requests.get(1).contains("token"));
    }

    @Test
    public void beaconLostDuringConfigurationIsReportedAsError() throws Exception {
        BluetoothDevice device = beacon("1.4");
        service.resgisterNativeClientWithoutDfu("key", "token", 7, cloudUrl(), sensors);
        service.downloadMissions();
        // Only the missions event is awaited; no mission is started here.
        await(() -> events.size() == 1);
        Beacon beacon = service.getBeaconsFromMission(1).get(0);

        service.synchronizeConfiguration(beacon, service.getConfigurationFromBeacon(0, 1), settings(), false);
        await(() -> shadowOf(device).getBluetoothGatts().size() == 1);
        // The connection drops with a non-zero status before accept reports it connected, and the
        // service must turn that failed connect into ERROR for beacon 10.
        shadowOf(device).simulateGattConnectionChange(133, BluetoothGatt.STATE_DISCONNECTED);
        await(() -> events.contains("state 0 ERROR"));
        assertEquals(BeaconState.ERROR, service.getBeaconState(1, 10));
    }

    @Test
    public void otherFirmwareIsUpdatedThroughNordicDfuService() throws Exception {
        // A minimal update archive: a manifest naming an application bin and dat file, plus
        // zero-filled entries of 64 and 14 bytes.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("manifest.json"));
            out.write("{\"manifest\":{\"application\":{\"bin_file\":\"application.bin\",\"dat_file\":\"application.dat\"}}}"
                    .getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("application.bin"));
            out.write(new byte[64]);
            out.putNextEntry(new ZipEntry("application.dat"));
            out.write(new byte[14]);
        }
        firmwareZip = zip.toByteArray();
        // Adds a firmware block beside the configuration pointing at this server's /fw.zip; the
        // beacon reports 1.4 against the mission's 2.0 and the test expects DFU_IN_PROGRESS.
        missions = missions.replace("}}]}", "},\"firmware\":{\"version\":\"2.0\",\"zip\":\"" + cloudUrl() + "/fw.zip\"}}]}");
        BluetoothDevice device = beacon("1.4");
        ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().enable();
        service.resgisterNativeClient(Robolectric.buildActivity(Activity.class).get(), "key", "token", 7, cloudUrl(), sensors);
        service.downloadMissions();
        await(() -> events.size() == 1);
        service.synchronizeConfiguration(service.getBeaconsFromMission(1).get(0), service.getConfigurationFromBeacon(0, 1), settings(), false);
        accept(device, 0);
        await(() -> events.contains("state 0 DFU_IN_PROGRESS"));

        // the service starts the update 2 s later on the first free DFU service class
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        Intent started = shadowOf(app).getNextStartedService();
        // Other services may be started first; the loop skips them until the DfuService intent or
        // the end of the queue.
        while (started != null && !DfuService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull(started);
        // While the update is pending, the controller registry holds an entry for DfuService under
        // the beacon's MAC.
        assertNotNull(DfuServiceController2.getInstance().controllers.get(DfuService.class).get(MAC));

        // the library runs the update; on the JVM its archive check resolves entry names against the working
        // directory, so it rejects the archive and reports a file error through DfuProgressListener
        Robolectric.buildService(DfuService.class, started).create().startCommand(0, 1);
        await(() -> events.contains("state 0 ERROR"));
        assertEquals(BeaconState.ERROR, service.getBeaconState(1, 10));
        // After the failure, DfuService counts as unused again, so a later update could take it.
        assertEquals(DfuService.class, DfuServiceController2.getInstance().getUnusedServiceClass());
    }

    @Test
    public void firmwareUpdateIsNotStartedAfterServiceIsDestroyed() throws Exception {
        // The test expects no update to start, so the archive's content is never opened.
        firmwareZip = new byte[1];
        missions = missions.replace("}}]}", "},\"firmware\":{\"version\":\"2.0\",\"zip\":\"" + cloudUrl() + "/fw.zip\"}}]}");
        BluetoothDevice device = beacon("1.4");
        service.resgisterNativeClientWithoutDfu("key", "token", 7, cloudUrl(), sensors);
        service.downloadMissions();
        await(() -> events.size() == 1);
        service.synchronizeConfiguration(service.getBeaconsFromMission(1).get(0), service.getConfigurationFromBeacon(0, 1), settings(), false);
        accept(device, 0);
        await(() -> events.contains("state 0 DFU_IN_PROGRESS"));

        // Destroying the service within the 2 s delay must cancel the pending start; the loop
        // drains every started service and fails on any DfuService.
        service.onDestroy();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            assertNotEquals(DfuService.class.getName(), started.getComponent().getClassName());
        }
    }
}
