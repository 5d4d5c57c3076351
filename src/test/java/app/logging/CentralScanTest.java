/*
 * Drives CentralControllerView, the central-mode BLE controller, under Robolectric. Shadow scan
 * results are queued before a scan starts, the controller's looper and the main looper are
 * drained, and shadow GATT connection changes play the reader's side. A ReaderSession records each
 * state callback into events, so tests compare the exact order of connected, idle, busy and
 * disconnected. The tests cover picking the near lock reader, one retry of a failed connection
 * before an out-of-range finish, and the scan following the adapter's off and on broadcasts.
 */
package app.logging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.ble.BluetoothMode;
import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.OpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.SeamlessOpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.ble.ScanMode;
import com.assaabloy.mobilekeys.api.ble.util.UuidPair;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import app.ble.SeamlessTrigger;
import doorreader.DoorReader;

@RunWith(RobolectricTestRunner.class)
public class CentralScanTest {
    /**
     * Both readers advertise this service; the third device in scanBothReaders uses a random
     * service UUID so it does not match.
     */
    private static final UUID SERVICE = UUID.fromString("00009800-0000-1000-8000-00177a000001");
    private static final UUID CHARACTERISTIC = UUID.fromString("00009800-0000-1000-8000-00177a000002");
    /**
     * FAR and NEAR differ only in address and name, so which one is picked depends on the RSSI
     * each is advertised with.
     */
    private static final DoorReader FAR = new DoorReader("00:11:22:33:44:01", "far door", SERVICE, CHARACTERISTIC);
    private static final DoorReader NEAR = new DoorReader("00:11:22:33:44:02", "near door", SERVICE, CHARACTERISTIC);
    /**
     * Filled by the session callbacks in call order and read by the assertions as a log.
     */
    private final List<String> events = new ArrayList<>();
    private Context context;
    private BluetoothAdapter adapter;
    private CentralControllerView controller;
    private LooperThread looper;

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
        // The controller does its work on this looper thread; idle() drains its handler's looper,
        // and tearDown posts a quit to it.
        looper = (LooperThread) LooperThread.create("central");
        controller = new CentralControllerView(looper, session, new ScanCache(), new ApduSession2(),
                new SeosApduChannel(MobileKeysApi.getInstance().getLorvoTor(), ScriptableStatus.DEFAULT));
    }

    @After
    public void tearDown() {
        // Ends the controller's looper thread so the next test starts with a fresh one.
        looper.postQuit();
    }

    private void startScan(OpeningTrigger trigger) {
        // Central mode with one service and characteristic pair under key 1, performance scan
        // mode, and the given trigger as the only opening trigger.
        ScanConfiguration configuration = new ScanConfiguration(BluetoothMode.CENTRAL,
                Collections.singletonMap(1, new UuidPair(SERVICE, CHARACTERISTIC)), ScanMode.OPTIMIZE_PERFORMANCE,
                Collections.singletonList(trigger));
        controller.start(context, configuration);
        // Drains both loopers so the scan has started and the queued advertisements have reached
        // the controller before the caller asserts.
        idle();
    }

    /** The controller's looper thread and the main thread (the callback dispatcher) have done their work. */
    private void idle() {
        // Each round drains both loopers, so a chain of handoffs between the controller thread and
        // the main thread up to three deep finishes before the test goes on.
        for (int i = 0; i < 3; i++) {
            shadowOf(looper.handler.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private ShadowBluetoothLeScanner scanner() {
        return shadowOf(adapter.getBluetoothLeScanner());
    }

    /** The platform scanner hands a scan the advertisements around when it starts. */
    private void advertise(DoorReader reader, int rssi) {
        // The result is queued on the shadow scanner and handed over when a scan starts, so
        // advertise must be called before startScan.
        scanner().addScanResult(reader.advertisement(rssi));
    }

    private void scanBothReaders(OpeningTrigger trigger) {
        advertise(FAR, -80);
        advertise(NEAR, -50);
        // The strongest signal of the three but another service: it must be neither listed nor
        // connected.
        advertise(new DoorReader("00:11:22:33:44:03", "other lock", UUID.randomUUID(), CHARACTERISTIC), -40);
        startScan(trigger);
    }

    private void connection(String address, int status, int state) {
        // Reports a connection state change with the given GATT status for that device, then
        // drains the loopers so the controller's callbacks run.
        shadowOf(adapter.getRemoteDevice(address)).simulateGattConnectionChange(status, state);
        idle();
    }

    /**
     * Two readers of the lock service and another device advertise: the two are seen, the app's seamless
     * trigger picks the near one, which is connected and its characteristic subscribed to.
     */
    @Test
    public void scanPicksTheNearReaderAndSubscribesToIt() {
        scanBothReaders(new SeamlessTrigger().getOpeningTrigger());

        List<String> names = new ArrayList<>();
        // Names are sorted because the order readers() returns them in is not part of the
        // assertion.
        for (com.assaabloy.mobilekeys.api.ble.Reader reader : controller.readers()) names.add(reader.getName());
        Collections.sort(names);
        assertEquals(Arrays.asList("far door", "near door"), names);
        // No GATT was opened to the far reader; only the near one at -50 got a connection attempt.
        assertTrue(shadowOf(adapter.getRemoteDevice("00:11:22:33:44:01")).getBluetoothGatts().isEmpty());
        List<BluetoothGatt> gatts = shadowOf(adapter.getRemoteDevice("00:11:22:33:44:02")).getBluetoothGatts();
        assertEquals(1, gatts.size());
        // Gives the near reader's GATT a service to discover once it is connected.
        shadowOf(gatts.get(0)).addDiscoverableService(NEAR.gattService());
        connection("00:11:22:33:44:02", BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // The order is exact: idle, then busy, then connected, with no other callback in between.
        assertEquals(Arrays.asList("idle", "busy", "connected"), events);
        // The last bytes written on the GATT are the enable-notification value, which is the
        // subscription to the characteristic.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatts.get(0)).getLatestWrittenBytes());

        // the reader ends the connection: the controller is idle again
        connection("00:11:22:33:44:02", BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        assertEquals("idle", events.get(events.size() - 1));
    }

    /** The picked reader cannot be reached, also on the second try: its trigger hears it was out of range. */
    @Test
    public void failedConnectionEndsTheOpeningOutOfRange() {
        List<OpeningStatus> finished = new ArrayList<>();
        scanBothReaders(new SeamlessOpeningTrigger() {
            @Override
            public void onSessionFinished(String openingId, OpeningStatus status, OpeningType type) {
                finished.add(status);
            }
        });
        // A failed status with a disconnected state; on this first failure the trigger hears
        // nothing yet.
        connection("00:11:22:33:44:02", 133, BluetoothProfile.STATE_DISCONNECTED);
        assertTrue(finished.isEmpty());
        // A second GATT to the same device shows the controller retried after the first failure.
        assertEquals(2, shadowOf(adapter.getRemoteDevice("00:11:22:33:44:02")).getBluetoothGatts().size());
        connection("00:11:22:33:44:02", 133, BluetoothProfile.STATE_DISCONNECTED);
        // After the second failure the trigger gets exactly one finish, OUT_OF_RANGE, and the
        // controller goes back to idle.
        assertEquals(Collections.singletonList(OpeningStatus.OUT_OF_RANGE), finished);
        assertEquals("idle", events.get(events.size() - 1));
    }

    /** Bluetooth turned off stops the scan; turned on starts it again. */
    @Test
    public void bluetoothOffStopsTheScanAndOnRestartsIt() {
        startScan(new SeamlessTrigger().getOpeningTrigger());
        // One registered scan callback means the scan is running.
        assertEquals(1, scanner().getScanCallbacks().size());
        // Sends the adapter state broadcast, then drains the loopers so the controller's receiver
        // has run before the check.
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        idle();
        assertTrue(scanner().getScanCallbacks().isEmpty());
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idle();
        assertFalse(scanner().getScanCallbacks().isEmpty());
    }
}
