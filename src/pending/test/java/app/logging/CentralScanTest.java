package app.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.assaabloy.mobilekeys.api.ble.BluetoothMode;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.ble.ScanMode;
import com.assaabloy.mobilekeys.api.ble.util.UuidPair;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import app.ble.SeamlessTrigger;
import doorreader.DoorReader;

@RunWith(RobolectricTestRunner.class)
public class CentralScanTest {
    private static final UUID SERVICE = UUID.fromString("00009800-0000-1000-8000-00177a000001");
    private final List<String> events = new ArrayList<>();
    private Context context;
    private BluetoothAdapter adapter;
    private CentralControllerView controller;

    @Before
    public void setUp() {
        context = ApplicationProvider.getApplicationContext();
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        adapter.enable();
        ReaderSession session = new ReaderSession() {
            public void onCentralConnected() { events.add("connected"); }
            public void onCentralIdle() { events.add("idle"); }
            public void onCentralBusy() { events.add("busy"); }
            public void onCentralDisconnected() { events.add("disconnected"); }
        };
        controller = new CentralControllerView(new LooperThread("central"), session, new ScanCache());
    }

    private void startScan() {
        ScanConfiguration configuration = new ScanConfiguration(BluetoothMode.CENTRAL,
                Collections.singletonMap(1, new UuidPair(SERVICE, SERVICE)), ScanMode.OPTIMIZE_PERFORMANCE,
                Collections.singletonList(new SeamlessTrigger().getOpeningTrigger()));
        controller.start(context, configuration);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowBluetoothLeScanner scanner() {
        return shadowOf(adapter.getBluetoothLeScanner());
    }

    /** The platform scanner hands a scan the advertisements around when it starts. */
    private void advertise(DoorReader reader, int rssi) {
        scanner().addScanResult(reader.advertisement(rssi));
    }

    /** Two readers of the lock service and another device advertise: the two are seen, the seamless rules pick the near one and it is connected. */
    @Test
    public void scanPicksTheNearReaderAndConnectsIt() {
        DoorReader far = new DoorReader("00:11:22:33:44:01", "far door", SERVICE);
        DoorReader near = new DoorReader("00:11:22:33:44:02", "near door", SERVICE);
        advertise(far, -80);
        advertise(near, -50);
        advertise(new DoorReader("00:11:22:33:44:03", "other lock", UUID.randomUUID()), -40);
        startScan();

        List<String> names = new ArrayList<>();
        for (com.assaabloy.mobilekeys.api.ble.Reader reader : controller.readers()) names.add(reader.getName());
        Collections.sort(names);
        assertEquals(java.util.Arrays.asList("far door", "near door"), names);
        assertTrue(shadowOf(adapter.getRemoteDevice("00:11:22:33:44:01")).getBluetoothGatts().isEmpty());
        List<BluetoothGatt> gatts = shadowOf(adapter.getRemoteDevice("00:11:22:33:44:02")).getBluetoothGatts();
        assertEquals(1, gatts.size());
        assertEquals("busy", events.get(events.size() - 1));

        // the reader drops the connection: the controller is idle again
        shadowOf(adapter.getRemoteDevice("00:11:22:33:44:02")).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("idle", events.get(events.size() - 1));
    }

    /** Bluetooth turned off stops the scan; turned on starts it again. */
    @Test
    public void bluetoothOffStopsTheScanAndOnRestartsIt() {
        startScan();
        assertEquals(1, scanner().getScanCallbacks().size());
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scanner().getScanCallbacks().isEmpty());
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(scanner().getScanCallbacks().isEmpty());
    }
}
