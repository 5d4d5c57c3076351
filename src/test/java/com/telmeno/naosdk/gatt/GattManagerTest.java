/*
 * Exercises GattManager's connect, service discovery, read, write and disconnect, and its
 * connection-failure path, against Robolectric's shadows of the remote device and its
 * BluetoothGatt. Each listener callback is turned into a line of text on a blocking queue, and
 * next() takes them in order. The tests fetch the BluetoothGatt that connect opened through the
 * device shadow, and they drive the connection and discovery results through that shadow.
 * Afterwards they check that the gatt was closed and that GattManager refuses further operations
 * for that address.
 */
package com.telmeno.naosdk.gatt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** GattManager against Robolectric's GATT shadows standing for the beacon. */
@RunWith(RobolectricTestRunner.class)
public class GattManagerTest {
    static final String MAC = "00:11:22:33:44:55";
    static final UUID SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    static final UUID FIRMWARE = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    static final UUID TX_POWER = UUID.fromString("0000aa01-0000-1000-8000-00805f9b34fb");

    /**
     * A blocking queue lets next() wait for callbacks that may come from another thread.
     */
    final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
    final INAOGattListener listener = new INAOGattListener() {
        @Override public void onConnected(String mac) { events.add("connected " + mac); }
        @Override public void onDisconnected(String mac) { events.add("disconnected " + mac); }
        // A TreeSet sorts the UUIDs so the text is stable; they arrive upper-case, as the
        // assertion shows.
        @Override public void onServicesDiscovered(String mac, HashSet<String> uuids) { events.add("services " + new TreeSet<>(uuids)); }
        @Override public void onReadAttribute(String mac, String uuid, byte[] data) { events.add("read " + uuid + " " + new String(data, StandardCharsets.UTF_8)); }
        @Override public void onWriteAttribute(String mac, String uuid) { events.add("write " + uuid); }
        @Override public void onGattError(String mac, int code) { events.add("error " + mac + " " + code); }
    };
    Application app;
    BluetoothDevice device;
    GattManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // Taken from the same adapter the manager uses, so the device shadow lists the gatt that
        // connect opens.
        device = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getRemoteDevice(MAC);
        manager = new GattManager(app, listener);
    }

    String next() throws InterruptedException {
        // Waits up to 5 s and returns null on timeout, so a missing callback fails the next
        // assertEquals.
        return events.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void connectDiscoverReadWriteDisconnect() throws Exception {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic firmware = new BluetoothGattCharacteristic(FIRMWARE,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        firmware.setValue("1.4");
        BluetoothGattCharacteristic txPower = new BluetoothGattCharacteristic(TX_POWER,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(firmware);
        service.addCharacteristic(txPower);

        assertTrue(manager.connect(MAC, false));
        // The first gatt opened for this device is the one connect created.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        // The service has to be added before discovery; notifyConnection then produces the
        // connected callback.
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).notifyConnection(MAC);
        assertEquals("connected " + MAC, next());

        assertTrue(manager.discoverServices(MAC));
        assertEquals("services [00002A26-0000-1000-8000-00805F9B34FB, 0000AA01-0000-1000-8000-00805F9B34FB]", next());
        // The service UUID is passed as an empty string and the characteristic is still found,
        // yielding its "1.4" value.
        assertTrue(manager.read(MAC, "", FIRMWARE.toString()));
        assertEquals("read 00002A26-0000-1000-8000-00805F9B34FB 1.4", next());
        assertTrue(manager.write(MAC, "", TX_POWER.toString(), new byte[]{4}));
        assertEquals("write 0000AA01-0000-1000-8000-00805F9B34FB", next());
        // The shadow keeps the bytes of the last write, here the single byte 4.
        assertArrayEquals(new byte[]{4}, shadowOf(gatt).getLatestWrittenBytes());

        manager.disconnect(MAC);
        assertEquals("disconnected " + MAC, next());
        // Disconnecting both reports and closes the gatt, and the address is no longer accepted
        // for discovery.
        assertTrue(shadowOf(gatt).isClosed());
        assertFalse(manager.discoverServices(MAC));
    }

    @Test
    public void failedConnectionReportsErrorAndClosesGatt() throws Exception {
        assertTrue(manager.connect(MAC, false));
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        // A connection change with status 133 and state disconnected is reported as an error
        // carrying that status; the gatt is closed and later discovery and reads return false.
        shadowOf(device).simulateGattConnectionChange(133, BluetoothGatt.STATE_DISCONNECTED);
        assertEquals("error " + MAC + " 133", next());
        assertTrue(shadowOf(gatt).isClosed());
        assertFalse(manager.discoverServices(MAC));
        assertFalse(manager.read(MAC, "", FIRMWARE.toString()));
    }
}
