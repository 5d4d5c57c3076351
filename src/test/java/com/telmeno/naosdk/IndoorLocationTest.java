/*
 * Drives NAOLocationHandle and NAOGeofencingHandle under Robolectric against a LocationReceiver
 * instance created by hand and registered as the binder that bindService hands out, then checks
 * what reaches the listeners. Each test builds a handle, idles the main looper so the bind
 * completes, and starts it. It then polls with await until the shared context's sensors manager
 * exposes a location sensor with a batch, and only then feeds locations in. Fixes and all other
 * callbacks collect in two lists shared by the tests. Teardown drains the SDK executor, shuts the
 * context down and clears NaoServiceManager's static instance so each test binds afresh.
 */
package com.telmeno.naosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import com.selbevia.origo.ip.LocationReceiver;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOGeofenceListener;
import com.telmeno.naosdk.api.external.NAOGeofencingHandle;
import com.telmeno.naosdk.api.external.NaoAlert;
import com.telmeno.naosdk.api.external.NAOLocationHandle;
import com.telmeno.naosdk.api.external.NAOLocationListener;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.api.external.NAOServiceHandle;
import com.telmeno.naosdk.api.external.NAOServicesConfig;
import com.telmeno.naosdk.api.external.NAOSyncListener;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import com.telmeno.naosdk.api.external.TNAOFIXSTATUS;
import com.telmeno.naosdk.api.external.TPOWERMODE;
import com.telmeno.naosdk.managers.NaoServiceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The positioning service bound by a handle, and fixes reaching the handle's listener. */
@RunWith(RobolectricTestRunner.class)
public class IndoorLocationTest {
    /**
     * Only onLocationChanged appends here, so its size is the number of fixes delivered, which
     * await polls.
     */
    final List<Location> fixes = new ArrayList<>();
    /**
     * Every other location callback in arrival order: statuses and error codes as enums, site
     * entry and exit as strings; its text is await's failure message, so a timeout shows what did
     * arrive.
     */
    final List<Object> events = new ArrayList<>();
    Application app;

    final NAOLocationListener listener = new NAOLocationListener() {
        @Override public void onLocationChanged(Location location) {
            // Fails the callback unless it runs on the main looper; fixes therefore only land
            // while a test idles that looper, as await does.
            assertTrue(Looper.getMainLooper().isCurrentThread());
            fixes.add(location);
        }
        @Override public void onLocationStatusChanged(TNAOFIXSTATUS status) { events.add(status); }
        @Override public void onEnterSite(String site) { events.add("enter " + site); }
        @Override public void onExitSite(String site) { events.add("exit " + site); }
        @Override public void onError(NAOERRORCODE code, String message) { events.add(code); }
    };
    /**
     * Ignores every sensor prompt, so none of them show up in events.
     */
    final NAOSensorsListener sensors = new NAOSensorsListener() {
        @Override public void requiresCompassCalibration() { }
        @Override public void requiresWifiOn() { }
        @Override public void requiresBLEOn() { }
        @Override public void requiresLocationOn() { }
    };

    @Before
    public void bindService() {
        app = RuntimeEnvironment.getApplication();
        // Gives the device a fixed ANDROID_ID before any handle is constructed.
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // the system creates the declared service and hands its binder to whoever binds it
        LocationReceiver service = Robolectric.buildService(LocationReceiver.class).create().get();
        // From here on, a bindService call for LocationReceiver's component connects to this
        // service's binder; the connection is delivered when the main looper idles, which is why
        // each test idles right after building a handle.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationReceiver.class),
                service.onBind(new Intent(app, LocationReceiver.class)));
    }

    @After
    public void unbindService() throws Exception {
        // the SDK keeps the bound service and its executor in statics, which outlive a test
        NAOServiceHandle.executor.submit(() -> { }).get();
        // The shared context is shut down after the executor has reached the empty task, and the
        // static instance is cleared so the next test's handle does not find this test's service.
        NaoServiceManager.getService().getNaoContext().shutdown();
        NaoServiceManager.instance = null;
    }

    /**
     * Polls up to 600 times with a 50 ms sleep, about 30 s, idling the main looper each round so
     * posted callbacks run.
     */
    void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The condition is checked once more here, so a condition that turns true on the last
        // round still passes.
        assertTrue(events.toString(), condition.getAsBoolean());
    }

    @Test
    public void externalLocationBecomesFixForListener() throws Exception {
        NAOLocationHandle handle = new NAOLocationHandle(app, LocationReceiver.class, "key", listener, sensors);
        shadowOf(Looper.getMainLooper()).idle();
        // The context only exists once the idle above has delivered the service connection.
        assertNotNull(NaoServiceManager.getService().getNaoContext());
        handle.start();
        // Setting the external location is held back until the sensors manager has a location
        // sensor whose batch is set.
        await(() -> NaoServiceManager.getService().getNaoContext().getSensorsManager().locosSensor != null
                && NaoServiceManager.getService().getNaoContext().getSensorsManager().locosSensor.batch != null);

        Location gps = new Location("gps");
        gps.setLatitude(48.8566);
        gps.setLongitude(2.3522);
        gps.setAccuracy(8f);
        handle.setExternaLocation(gps);
        await(() -> !fixes.isEmpty());

        // The fix keeps the external coordinates to within 1e-6 degrees, and the first status
        // event is NAO_FIX_AVAILABLE, so no error reached the listener before it.
        assertEquals(48.8566, fixes.get(0).getLatitude(), 1e-6);
        assertEquals(2.3522, fixes.get(0).getLongitude(), 1e-6);
        assertEquals(TNAOFIXSTATUS.NAO_FIX_AVAILABLE, events.get(0));
        assertEquals(48.8566, handle.getLastKnownLocation().getLatitude(), 1e-6);
        handle.setPowerMode(TPOWERMODE.LOW);
        // The empty task is awaited before NAOServicesConfig is read, giving the power-mode change
        // time to be applied on the executor.
        NAOServiceHandle.executor.submit(() -> { }).get();
        assertEquals(TPOWERMODE.LOW, NAOServicesConfig.getPowerMode());
        // With no site data written, the versions string is the key followed by ":0".
        assertEquals("key:0", handle.getDatabaseVersions());
        handle.stop();
    }

    /**
     * Builds a gps location with the given coordinates and the same 8 m accuracy as the first
     * test.
     */
    Location at(double lat, double lon) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(8f);
        return location;
    }

    @Test
    public void fixInsideGeofenceFiresEnterAndAlert() throws Exception {
        // The site file sits under the external .nao directory in a folder named after the key,
        // and is written before any handle exists.
        File site = new File(app.getExternalFilesDir(".nao"), "key/app.json");
        site.getParentFile().mkdirs();
        // One geofence, id 3 named Lobby, of radius 30 centred on 48.8566, 2.3522, and one alert,
        // Welcome, whose only rule is an exit rule on region 3, so the alert can only follow
        // leaving Lobby.
        Files.write(site.toPath(), ("{\"site\":\"HQ\",\"siteId\":7,\"geofences\":[{\"id\":3,\"name\":\"Lobby\",\"lon\":2.3522,"
                + "\"lat\":48.8566,\"radius\":30}],\"alerts\":[{\"id\":1,\"name\":\"Welcome\",\"rules\":[{\"id\":1,"
                + "\"type\":\"EXITGEOFENCERULE\",\"regionId\":3}]}]}").getBytes(StandardCharsets.UTF_8));
        List<String> geofenceEvents = new ArrayList<>();
        NAOGeofenceListener geofences = new NAOGeofenceListener() {
            @Override public void onEnterGeofence(int id, String name) { geofenceEvents.add("enter " + id + " " + name); }
            @Override public void onExitGeofence(int id, String name) { geofenceEvents.add("exit " + id + " " + name); }
            @Override public void onFireNaoAlert(NaoAlert alert) { geofenceEvents.add("alert " + alert.getName()); }
            @Override public void onError(NAOERRORCODE code, String message) { geofenceEvents.add(message); }
        };
        // Both handles use the same key and service class, and the geofencing handle gets its own
        // listener.
        NAOLocationHandle location = new NAOLocationHandle(app, LocationReceiver.class, "key", listener, sensors);
        NAOGeofencingHandle geofencing = new NAOGeofencingHandle(app, LocationReceiver.class, "key", geofences, sensors);
        shadowOf(Looper.getMainLooper()).idle();
        location.start();
        geofencing.start();
        // both clients share the key, so wait for the geofencing start itself, not just for the key
        NAOServiceHandle.executor.submit(() -> { }).get();
        await(() -> NaoServiceManager.getService().getNaoContext().getSensorsManager().locosSensor.batch != null);

        // About 11 m north and 7 m east of the centre, some 13 m away, inside the 30 m radius: one
        // enter event.
        location.setExternaLocation(at(48.8567, 2.3523));
        await(() -> geofenceEvents.size() == 1);
        // About 380 m north and 570 m east, some 690 m away: outside, giving the exit and then the
        // alert, three events in all.
        location.setExternaLocation(at(48.8600, 2.3600));
        await(() -> geofenceEvents.size() == 3);

        assertEquals("[enter 3 Lobby, exit 3 Lobby, alert Welcome]", geofenceEvents.toString());
        // Looks the geofence up by the id given in the site file.
        assertEquals("Lobby", geofencing.getGeofenceData(3).getName());
    }

    @Test
    public void synchronizationDownloadsSiteFromRootUrl() throws Exception {
        byte[] siteJson = "{\"site\":\"HQ\"}".getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port on the loopback address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // With the root URL set to this server, a sync for key "key" requests this path.
        server.createContext("/sites/key/app.json", exchange -> {
            // The declared length equals the body, and the exchange is closed once it is written.
            exchange.sendResponseHeaders(200, siteJson.length);
            exchange.getResponseBody().write(siteJson);
            exchange.close();
        });
        server.start();
        try {
            List<String> outcome = new ArrayList<>();
            NAOLocationHandle handle = new NAOLocationHandle(app, LocationReceiver.class, "key", listener, sensors);
            shadowOf(Looper.getMainLooper()).idle();
            // Set after the handle is bound and before synchronizeData; the finally block resets
            // it to null so later tests do not point at the stopped server.
            NAOServicesConfig.setRootURL("http://127.0.0.1:" + server.getAddress().getPort());
            handle.synchronizeData(new NAOSyncListener() {
                @Override public void onSynchronizationSuccess() { outcome.add("success"); }
                @Override public void onSynchronizationFailure(NAOERRORCODE code, String message) { outcome.add(message); }
            });
            await(() -> !outcome.isEmpty());
            assertEquals("[success]", outcome.toString());
            // The downloaded body is stored byte for byte at the same path the geofence test
            // writes by hand.
            assertEquals("{\"site\":\"HQ\"}", new String(Files.readAllBytes(
                    new File(app.getExternalFilesDir(".nao"), "key/app.json").toPath()), StandardCharsets.UTF_8));
        } finally {
            server.stop(0);
            NAOServicesConfig.setRootURL(null);
        }
    }

    @Test
    public void emulatorKeyReplaysKmlFile() throws Exception {
        // The KML file lies directly in .nao, not in a key folder.
        File kml = new File(app.getExternalFilesDir(".nao"), "nao.kml");
        // KML puts longitude before latitude, so this placemark is at latitude 48.8584, longitude
        // 2.2945, altitude 33.
        Files.write(kml.toPath(), ("<kml><Document><Placemark><Point><coordinates>2.2945,48.8584,33.0</coordinates></Point>"
                + "</Placemark></Document></kml>").getBytes(StandardCharsets.UTF_8));
        // With the "emulator" key, starting the handle is enough to produce a fix; no external
        // location is fed.
        NAOLocationHandle handle = new NAOLocationHandle(app, LocationReceiver.class, "emulator", listener, sensors);
        shadowOf(Looper.getMainLooper()).idle();
        handle.start();
        await(() -> !fixes.isEmpty());
        handle.stop();

        assertEquals(48.8584, fixes.get(0).getLatitude(), 1e-6);
        assertEquals(2.2945, fixes.get(0).getLongitude(), 1e-6);
    }
}
