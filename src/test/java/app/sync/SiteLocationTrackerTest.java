package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import app.location.LocationReport;
import com.selbevia.origo.api.sds.internal.EncryptedPrefs;
import com.selbevia.origo.ip.LocationReceiver;
import com.sun.net.httpserver.HttpServer;
import com.telmeno.naosdk.api.external.NAOServiceHandle;
import com.telmeno.naosdk.api.external.NAOServicesConfig;
import com.telmeno.naosdk.managers.NaoServiceManager;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import keystore.AndroidKeyStoreStandIn;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The OIP location handle the mobile-key SDK builds (getOrigoLocationHandle): site sync and reports. */
@RunWith(RobolectricTestRunner.class)
public class SiteLocationTrackerTest {
    final List<String> fetched = Collections.synchronizedList(new ArrayList<>());
    Application app;
    HttpServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AndroidKeyStoreStandIn.install();
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationReceiver service = Robolectric.buildService(LocationReceiver.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationReceiver.class),
                service.onBind(new Intent(app, LocationReceiver.class)));
        byte[] site = "{\"site\":\"HQ\"}".getBytes(StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sites/", exchange -> {
            fetched.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(200, site.length);
            exchange.getResponseBody().write(site);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) server.stop(0);
        NAOServicesConfig.setRootURL(null);
        NAOServiceHandle.executor.submit(() -> { }).get();
        NaoServiceManager.getService().getNaoContext().shutdown();
        NaoServiceManager.instance = null;
    }

    void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(fetched.toString(), condition.getAsBoolean());
    }

    Location fix(double altitude) {
        Location location = new Location("nao");
        location.setLatitude(48.8566);
        location.setLongitude(2.3522);
        location.setAltitude(altitude);
        location.setTime(1000L);
        return location;
    }

    @Test
    public void startSyncsProvisionedSitesAndQueuesSiteReports() throws Exception {
        // the OIP setup's API key and site ids, under the settings the tracker and sync service read
        // (their names are hidden strings; the decoders yield these tokens)
        EncryptedPrefs.putString("1", "key");
        EncryptedPrefs.putStringSet("#1495", Collections.singleton("HQ"));
        OrigoSyncService sync = new OrigoSyncService(app, () -> { });
        SiteLocationTracker tracker = new SiteLocationTracker(app, sync);
        shadowOf(Looper.getMainLooper()).idle();
        NAOServicesConfig.setRootURL("http://127.0.0.1:" + server.getAddress().getPort());

        tracker.start();
        await(() -> !fetched.isEmpty() && !sync.getSyncPending());
        assertEquals("[/sites/key/app.json]", fetched.toString());
        assertTrue(tracker.isActive());

        tracker.onEnterSite("Elsewhere");
        tracker.onLocationChanged(fix(30.0));
        assertTrue(sync.takeQueued().isEmpty());

        tracker.onEnterSite("HQ");
        tracker.onLocationChanged(fix(30.0));
        tracker.onExitSite("HQ");
        tracker.onLocationChanged(fix(31.0));
        List<LocationReport> reports = sync.takeQueued();
        assertEquals(3, reports.size());
        assertEquals(2, reports.get(0).getTriggerType());
        assertEquals("HQ", reports.get(1).getSiteId());
        assertEquals(48.8566, reports.get(1).getLatitude(), 1e-9);
        assertEquals(3, reports.get(2).getTriggerType());

        tracker.stop();
        assertFalse(tracker.isActive());
    }
}
