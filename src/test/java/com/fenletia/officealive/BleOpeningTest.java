package com.fenletia.officealive;

import static com.fenletia.officealive.MobileIdTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.test.core.app.ApplicationProvider;

import com.assaabloy.mobilekeys.api.ble.BleScanService;
import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.fenletia.officealive.my.MyApplication;
import com.selbevia.origo.api.LorvoTorManager;
import com.selbevia.origo.statistics.AbstractStatisticsEvent;
import com.selbevia.origo.statistics.StatisticsEvent;
import com.selbevia.origo.statistics.StatisticsTracker;

import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowToast;

import doorreader.DoorReader;

/**
 * Opening a door over BLE from the app's start: the issued key's reader scan finds two readers of the app's
 * reader service, connects the one the app's trigger picks, and the reader session runs over GATT; the
 * opening's outcome reaches the app's reader connection listener.
 */
@RunWith(RobolectricTestRunner.class)
public class BleOpeningTest {
    private final MobileIdTest mobileId = new MobileIdTest();
    private BluetoothDevice near;
    private BluetoothDevice far;
    private DoorReader nearReader;
    /** The SDK statistics of the app's first start, which registered the BLE listener that reports first. */
    private StatisticsTracker statistics;
    private ServiceController<BleScanService> scanService;

    @Before
    public void setUp() throws Exception {
        statistics = LorvoTorManager.getInstance().statisticsTracker;
        mobileId.setUp();
        Context app = ApplicationProvider.getApplicationContext();
        Bundle settings = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
        UUID service = UUID.fromString(settings.getString("com.selbevia.origo.READER_SERVICE_UUID"));
        UUID characteristic = UUID.fromString(settings.getString("com.selbevia.origo.READER_CHARACTERISTIC_UUID"));
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        nearReader = new DoorReader("00:11:22:33:44:02", "near door", service, characteristic);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new DoorReader("00:11:22:33:44:01", "far door", service, characteristic).advertisement(-80));
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(nearReader.advertisement(-50));
        near = adapter.getRemoteDevice("00:11:22:33:44:02");
        far = adapter.getRemoteDevice("00:11:22:33:44:01");
        scanService = mobileId.startReaderScan();
    }

    @After
    public void tearDown() {
        ((MyApplication) ApplicationProvider.getApplicationContext()).stopBleScanning();
        scanService.destroy();
        mobileId.tearDown();
    }

    private long events(String type) {
        return statistics.getEvents().stream().filter(e -> e.getName().equals(type)).count();
    }

    /**
     * The picked reader accepts the connection and selects aid on the phone, until the opening's outcome is
     * recorded; what the phone last wrote to the reader (hex).
     */
    private String open(String aid) throws InterruptedException {
        idleUntil(() -> !shadowOf(near).getBluetoothGatts().isEmpty());
        ShadowBluetoothGatt gatt = shadowOf(shadowOf(near).getBluetoothGatts().get(0));
        gatt.addDiscoverableService(nearReader.gattService());
        gatt.setGattCallback(nearReader.connection(gatt.getGattCallback(), HexUtils.toBytes(aid)));
        shadowOf(near).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idleUntil(() -> events("UNLOCK") + events("UNLOCK_FAILED") > 0);
        return HexUtils.toHex(gatt.getLatestWrittenBytes());
    }

    /** The stronger reader is opened: it selects the key's applet and gets its answer; the unlock is recorded. */
    @Test
    public void theScanOpensTheStrongerReaderAndTheUnlockIsRecorded() throws Exception {
        String answer = open("F05354414E44494E");

        assertTrue(shadowOf(far).getBluetoothGatts().isEmpty());
        // the last frame (00) of the answer: the selected applet's file control information, 9000
        assertEquals("006F0A8408F05354414E44494E9000", answer);
        assertEquals(1, events("UNLOCK"));
        assertEquals(0, events("UNLOCK_FAILED"));
    }

    /** A reader that selects an identifier the phone does not know gets 6A82; it rejects the mobile ID. */
    @Test
    public void anUnknownApplicationEndsTheOpeningRejected() throws Exception {
        assertEquals("006A82", open("A000000001020304"));

        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Mobile ID rejected"));
        for (StatisticsEvent event : statistics.getEvents()) {
            if (event.getName().equals("UNLOCK_FAILED")) assertEquals("REJECTED", ((AbstractStatisticsEvent) event).getEntries().get("status"));
        }
        assertEquals(0, events("UNLOCK"));
    }
}
