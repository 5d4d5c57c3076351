package com.fenletia.officealive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import app.dialogs.OkDialog;

import com.assaabloy.mobilekeys.api.ble.BleScanService;
import com.fenletia.officealive.my.MyApplication;
import com.fenletia.officealive.openApi.OpenApi;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selbevia.origo.api.LorvoTorManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import keystore.AndroidKeyStoreStandIn;
import server.KeyProvisioningServer;

/** The portal page's mobile ID calls (the JS bridge) through the app's SDK object and the provisioning server. */
@RunWith(RobolectricTestRunner.class)
public class MobileIdTest {
    private KeyProvisioningServer server;
    private MyApplication app;
    private MainActivity main;
    private MainActivity.JsBridge bridge;

    private static JsonObject key(String id, String card) {
        JsonObject key = new JsonObject();
        key.addProperty("id", id);
        key.addProperty("cardNumber", card);
        return key;
    }

    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreStandIn.install();
        server = new KeyProvisioningServer();
        server.addApplication("officealive");
        JsonArray keys = new JsonArray();
        keys.add(key("K1", "1001"));
        JsonObject withMetadata = key("K2", "1002");
        JsonObject metadata = new JsonObject();
        metadata.addProperty("16", "0a0b");
        withMetadata.add("metadata", metadata);
        keys.add(withMetadata);
        server.addInvitation("ABCD-1234", keys);
        app = ApplicationProvider.getApplicationContext();
        app.getSharedPreferences("pref_app", Context.MODE_PRIVATE).edit()
                .putString("key_was_url", "http://127.0.0.1:9").putBoolean("key_isFirstRun", false).commit();
        OpenApi.apiToken = "kim";
        AppStart.installAsFromStore();
        start(server);
    }

    /** The app started with its provisioning server setting at this server, and its main screen. */
    private void start(KeyProvisioningServer provisioning) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .putString("com.selbevia.origo.PROVISIONING_URL", provisioning.tlsBaseUrl());
        app.onCreate();
        main = (MainActivity) AppStart.launch().get();
        bridge = (MainActivity.JsBridge) shadowOf(main.webView).getJavascriptInterface("android");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The message of the dialog the page's call ends with (the screen checks the keys every 5 s). */
    private String dialogAfter(Runnable call) throws InterruptedException {
        call.run();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof OkDialog && ShadowDialog.getLatestDialog().isShowing());
        return ((OkDialog) ShadowDialog.getLatestDialog()).message;
    }

    void issue() throws InterruptedException {
        assertEquals("모바일 사원증 발급이 성공하였습니다.", dialogAfter(() -> bridge.jsIssueMobileID("ABCD-1234")));
    }

    /** How many of the SDK's statistics events of this type were recorded. */
    static long events(String type) {
        return LorvoTorManager.getInstance().statisticsTracker.getEvents().stream().filter(e -> e.getName().equals(type)).count();
    }

    static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void anInvitationCodeIssuesTheMobileIdWithTheServersKeys() throws Exception {
        issue();
        assertTrue(server.hasEndpoint("EP1"));
        assertTrue(app.lorvoTor.isEndpointSetupComplete());
        assertEquals("T", bridge.jsGetMobileKey());
        assertEquals("1001", bridge.getMobileKeyNumber());
        assertEquals(2, events("KEY_ISSUED"));
    }

    @Test
    public void anUnknownInvitationCodeEndsInTheSdksErrorAndNoKey() throws Exception {
        assertEquals("모바일 사원증 발급이 실패하였습니다.\n\nINVALID_INVITATION_CODE", dialogAfter(() -> bridge.jsIssueMobileID("BADC-0000")));
        assertFalse(app.lorvoTor.isEndpointSetupComplete());
        assertEquals("F", bridge.jsGetMobileKey());

        // a server that does not know the application refuses it before the code is sent
        KeyProvisioningServer other = new KeyProvisioningServer();
        start(other);
        assertEquals("모바일 사원증 발급이 실패하였습니다.\n\nORIGO_INVALID_APPLICATION", dialogAfter(() -> bridge.jsIssueMobileID("ABCD-1234")));
        // so does the error page of a gateway before it (not JSON)
        other.failBehindGateway();
        start(other);
        assertEquals("모바일 사원증 발급이 실패하였습니다.\n\nORIGO_SERVER_ERROR", dialogAfter(() -> bridge.jsIssueMobileID("ABCD-1234")));
        other.stop();
    }

    @Test
    public void anUpdateBringsTheKeysTheServerHoldsNow() throws Exception {
        issue();
        assertEquals(2, app.lorvoTor.listLorvoTor().size());
        server.revokeKey("EP1", "K1");
        main.updateApi();
        idleUntil(() -> "1002".equals(bridge.getMobileKeyNumber()));
        assertEquals(1, app.mobileKeyList.size());
        assertEquals(1, events("KEY_REVOKED"));

        // the app started again finds the key (and reads its metadata)
        start(server);
        app.refreshLorvoTor();
        assertEquals("1002", app.mobileKeyInfo);
    }

    /**
     * Confirming the issued mobile ID with Bluetooth on and the scan permissions granted starts the SDK's reader
     * scan service in the foreground, and the service scans for readers; stopping the scanning stops the service
     * and switches it off, and the service ended stops the scan.
     */
    @Test
    public void theIssuedKeyStartsTheReaderScanAndStoppingEndsIt() throws Exception {
        ServiceController<BleScanService> service = startReaderScan();
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        assertFalse(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());

        app.stopBleScanning();
        assertEquals(BleScanService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, BleScanService.class)));
        service.destroy();
        idleUntil(() -> shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    /**
     * The system starts the reader scan service (again) before the scan permissions are granted: it stops
     * itself; once they are granted, the issued key's scan service scans for readers.
     */
    @Test
    public void aScanServiceStoppedForMissingPermissionsLetsTheNextOneScan() throws Exception {
        ServiceController<BleScanService> refused =
                Robolectric.buildService(BleScanService.class, new Intent(app, BleScanService.class)).create().startCommand(0, 1);
        assertTrue(shadowOf(refused.get()).isStoppedBySelf());
        refused.destroy();

        ServiceController<BleScanService> service = startReaderScan();
        app.stopBleScanning();
        service.destroy();
    }

    /**
     * With Bluetooth on and the scan permissions granted, the mobile ID issued and confirmed: the SDK's reader
     * scan service, started as the system starts it, runs in the foreground and scans for readers.
     */
    ServiceController<BleScanService> startReaderScan() throws Exception {
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        adapter.enable();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        issue();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BleScanService.class.getName(), started.getComponent().getClassName());
        ServiceController<BleScanService> service = Robolectric.buildService(BleScanService.class, started).create().startCommand(0, 1);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        idleUntil(() -> !shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        Thread.sleep(200); // the service's looper thread has done the rest of its start
        return service;
    }

    @Test
    public void deletingTheMobileIdUnregistersTheEndpoint() throws Exception {
        issue();
        bridge.jsDeleteMobileID();
        idleUntil(() -> "F".equals(bridge.jsGetMobileKey()));
        assertFalse(server.hasEndpoint("EP1"));
        assertFalse(app.lorvoTor.isEndpointSetupComplete());
    }
}
