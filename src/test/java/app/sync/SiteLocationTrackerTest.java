/*
 * Boots the application under Robolectric with location permission and a bound LocationReceiver.
 * It also starts a local HTTP server for site files and a KeyProvisioningServer that answers an
 * OIP endpoint setup. setUpPositioning is the shared path: it starts the setup through the SDK,
 * pumps the main looper until the completion callback fires, and returns the resulting
 * SiteLocationTracker. tearDown clears state held in statics, namely the stored setup flag, the
 * positioning root URL and the service manager instance, so the next test starts from nothing.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.fenletia.officealive.my.MyApplication;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selbevia.origo.OrigoLorvoTorImpl;
import com.selbevia.origo.api.OrigoLorvoTor;
import com.selbevia.origo.api.OrigoLorvoTorException;
import com.selbevia.origo.api.sds.internal.EncryptedPrefs;
import com.selbevia.origo.ip.LocationReceiver;
import com.selbevia.origo.ip.OrigoLocationHandle;
import com.selbevia.origo.wallet.listener.OrigoEndPointSetupCallback;
import com.sun.net.httpserver.HttpServer;
import com.telmeno.naosdk.api.external.NAOServiceHandle;
import com.telmeno.naosdk.api.external.NAOServicesConfig;
import com.telmeno.naosdk.managers.NaoServiceManager;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import keystore.AndroidKeyStoreStandIn;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import server.KeyProvisioningServer;

/** A positioning (OIP) endpoint setup of the mobile-key SDK sets up its location handle. */
@RunWith(RobolectricTestRunner.class)
public class SiteLocationTrackerTest {
    /**
     * Collects the paths requested from the site server. It is synchronized because the server's
     * handler thread adds to it while the test thread reads it.
     */
    final List<String> fetched = Collections.synchronizedList(new ArrayList<>());
    MyApplication app;
    HttpServer server;
    KeyProvisioningServer provisioning;

    @Before
    public void setUp() throws Exception {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        AndroidKeyStoreStandIn.install();
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        // Creates the LocationReceiver service and registers its binder, so a bindService call for
        // that component connects to it under Robolectric.
        LocationReceiver service = Robolectric.buildService(LocationReceiver.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationReceiver.class),
                service.onBind(new Intent(app, LocationReceiver.class)));
        byte[] site = "{\"site\":\"HQ\"}".getBytes(StandardCharsets.UTF_8);
        // Port 0 picks a free port. Every request under /sites/ is recorded and answered with the
        // same site JSON, whatever file it names.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sites/", exchange -> {
            fetched.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(200, site.length);
            exchange.getResponseBody().write(site);
            exchange.close();
        });
        server.start();
        provisioning = new KeyProvisioningServer();
        // "type" is compared with a hidden string; its decoder yields this token, so the answer names it
        provisioning.addPositioning("ABCD-1234", JsonParser.parseString("{\"organization\":{\"id\":\"org-1\",\"name\":\"Org\"},"
                + "\"provisioningData\":{\"positioning\":{\"apiKey\":\"nao-key\",\"type\":\"k15.0.1289\",\"deviceTrackingId\":\"dev-1\","
                + "\"provisioningId\":\"p-1\",\"synchronization\":{\"type\":\"PERIODIC\",\"readInterval\":60000,\"frequency\":3600000,"
                + "\"retryAttempt\":3,\"retryInterval\":1000,\"deviceTimeDelta\":0},\"siteIds\":[\"HQ\"]}}}").getAsJsonObject());
        // the app started with its provisioning server setting at the stand-in
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .putString("com.selbevia.origo.PROVISIONING_URL", provisioning.baseUrl());
        // onCreate runs only after the metadata is set, so the app starts with the provisioning
        // URL already in place.
        app.onCreate();
    }

    @After
    public void tearDown() throws Exception {
        // EncryptedPrefs keeps its store across tests: drop the OIP setup flag (its hidden key's token)
        EncryptedPrefs.remove("k16.24938.132");
        // Checked for null because setUp can fail before these are assigned.
        if (server != null) server.stop(0);
        if (provisioning != null) provisioning.stop();
        NAOServicesConfig.setRootURL(null);
        // Blocks until an empty task submitted to that executor has run, before the service
        // context is shut down.
        NAOServiceHandle.executor.submit(() -> { }).get();
        if (NaoServiceManager.instance != null) NaoServiceManager.getService().getNaoContext().shutdown();
        NaoServiceManager.instance = null;
    }

    /**
     * Runs up to 600 rounds of idling the main looper and sleeping 50 ms, about 30 s in all. It
     * then fails with the fetched paths as the message if condition still does not hold.
     */
    void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(fetched.toString(), condition.getAsBoolean());
    }

    SiteLocationTracker setUpPositioning() throws Exception {
        OrigoLorvoTorImpl sdk = (OrigoLorvoTorImpl) app.lorvoTor;
        AtomicBoolean completed = new AtomicBoolean();
        OrigoEndPointSetupCallback callback = new OrigoEndPointSetupCallback() {
            public void onEndPointSetupSuccess() { }
            public void onEndPointSetupFailure() { }
            public void handleLorvoTorTransactionCompleted() { completed.set(true); }
            public void handleLorvoTorTransactionFailed(OrigoLorvoTorException e) { }
        };
        // Setup runs asynchronously. Only the completed callback is recorded, so a failure shows
        // up as an await timeout.
        sdk.endpointSetup(callback, "ABCD-1234", OrigoLorvoTor.Target.OIP);
        await(completed::get);

        OrigoLocationHandle handle = sdk.getOrigoLocationHandle();
        assertTrue(String.valueOf(handle), handle instanceof SiteLocationTracker);
        shadowOf(Looper.getMainLooper()).idle(); // the handles have bound the positioning service
        return (SiteLocationTracker) handle;
    }

    @Test
    public void aPositioningSetupBuildsTheSiteTrackerThatSyncsAndFollowsTheProvisionedSites() throws Exception {
        SiteLocationTracker tracker = setUpPositioning();
        // The root URL is pointed at the local site server before start(), so the first sync
        // fetches from it.
        NAOServicesConfig.setRootURL("http://127.0.0.1:" + server.getAddress().getPort());
        tracker.start();
        // the API key is read under another hidden key than initOIPFlow stores it under: the neutral ""
        await(() -> !fetched.isEmpty());
        // Exactly one request was made, and its path has an empty segment between the two slashes.
        assertEquals("[/sites//app.json]", fetched.toString());
        assertTrue(tracker.isActive());

        // only a provisioned site is recorded as the site entered; its setting's hidden key is the
        // token of the decoder's arguments ("49": Robolectric's AndroidCharacter.getMirror answers 0)
        tracker.onEnterSite("Elsewhere");
        // "Elsewhere" is not in the provisioned siteIds, so entering it leaves the setting unset.
        assertNull(EncryptedPrefs.getString("49", null));
        tracker.onEnterSite("HQ");
        assertEquals("HQ", EncryptedPrefs.getString("49", null));

        tracker.stop();
        // After stop() the tracker reports itself inactive.
        assertFalse(tracker.isActive());
    }

    /** Site reports go up to the positioning server for the endpoint; one it accepted is not sent again. */
    @Test
    public void siteReportsAreUploadedAndAnAcceptedOneIsNotSentAgain() throws Exception {
        SiteLocationTracker tracker = setUpPositioning();
        tracker.onEnterSite("HQ");
        // Entering HQ sends one report; the wait ends when the server has taken it.
        await(() -> provisioning.takenReports().size() == 1);
        tracker.onExitSite("HQ");
        await(() -> provisioning.takenReports().size() == 2);
        List<String> reports = provisioning.takenReports();
        assertTrue(reports.get(0), reports.get(0).contains("\"siteId\":\"HQ\",\"triggerType\":2"));
        // The second report carries the exit's triggerType 3 and no triggerType 2, so the enter
        // report the server accepted was not sent again.
        assertTrue(reports.get(1), reports.get(1).contains("\"triggerType\":3") && !reports.get(1).contains("\"triggerType\":2"));
    }
}
