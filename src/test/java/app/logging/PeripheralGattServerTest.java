/*
 * Runs GattServerController against Robolectric's shadow GATT server, with an owner that accepts
 * one reader address and a session that answers any write with two status bytes. A helper starts
 * the server on its own thread and confirms the added service itself. The tests then drive
 * connections, descriptor writes and characteristic writes through the shadow's callbacks. The
 * owner records state names in order, and the assertions compare that list, the bytes the session
 * got, the characteristic value and which connections were cancelled.
 */
package app.logging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;
import androidx.test.core.app.ApplicationProvider;
import com.assaabloy.mobilekeys.api.ble.SessionState;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothGattServer;

/**
 * Peripheral mode, the phone's GATT server: a reader the owner knows connects, subscribes and writes a
 * command; the session's answer goes back as the characteristic's notification. Other readers are
 * cut off. (The owner and its session stand in for BleOpeningController and its session factory.)
 */
@RunWith(RobolectricTestRunner.class)
public class PeripheralGattServerTest {
    /**
     * The only address both the owner and the session accept; any other device counts as a
     * stranger.
     */
    private static final String READER = "00:11:22:33:44:02";
    private final List<String> states = new ArrayList<>();
    private final List<byte[]> received = new ArrayList<>();

    /**
     * Holds at most one pending answer: setResponse records the incoming bytes and arms 90 00, and
     * toBytes hands that answer out once and clears it, so isReady is true only between the two
     * calls.
     */
    private final GattSession session = new GattSession() {
        private byte[] answer;
        public boolean isReady() { return answer != null; }
        public byte[] toBytes() { byte[] out = answer; answer = null; return out; }
        public void setStatus(int mtu) { }
        public void markReceived() { }
        public void setResponse(byte[] data) { received.add(data); answer = new byte[]{(byte) 0x90, 0x00}; }
        public void reset() { answer = null; }
        public boolean matches(BleDevice device) { return READER.equals(device.address()); }
    };

    /**
     * createSession returns the same session for any accepted device; disconnects are recorded as
     * "lost" followed by the state at that moment.
     */
    private final GattCallbacks owner = new GattCallbacks() {
        public boolean isReaderSupported(String address) { return READER.equals(address); }
        public GattSession createSession(BleDevice device) { return session; }
        public void onSessionStateChanged(SessionState state) { states.add(state.name()); }
        public void onDeviceDisconnected(BleDevice device, SessionState state) { states.add("lost " + state); }
        public void onServerStarted() { states.add("started"); }
        public void onServerStopped() { states.add("stopped"); }
        public void onReset() { }
    };

    /** One channel; the descriptor is the client configuration descriptor. */
    private static ReaderSettings settings() {
        // Builds ReaderSettings as a dynamic proxy: four getters return fixed values, and every
        // other method returns false, 0 or null depending on its return type.
        return (ReaderSettings) Proxy.newProxyInstance(ReaderSettings.class.getClassLoader(), new Class<?>[]{ReaderSettings.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getChannels": return Collections.singletonList(1);
                        // "service" and "session" are the inputs to the UUID derivation the test
                        // uses to find the service and the characteristic.
                        case "getUuid": return "service";
                        case "getVersion": return "session";
                        case "getDeviceName": return "00002902-0000-1000-8000-00805f9b34fb";
                        // Primitive return types cannot take null, because unboxing it would
                        // throw, so boolean and int get false and 0.
                        default: return method.getReturnType() == boolean.class ? (Object) false : method.getReturnType() == int.class ? (Object) 0 : null;
                    }
                });
    }

    private final Context context = ApplicationProvider.getApplicationContext();
    private final BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

    /** start() waits for the stack to confirm each service, as it does on the opening controller's thread. */
    private static ShadowBluetoothGattServer start(GattServerController server) throws InterruptedException {
        // connect waits for the service to be confirmed, so it runs on a separate thread while
        // this thread supplies the confirmation.
        Thread starting = new Thread(server::connect);
        starting.start();
        // Polls for up to five seconds until the server exists and has a service; the null check
        // comes first so getServices is never called on a missing server.
        long deadline = System.currentTimeMillis() + 5000;
        while ((server.getGattServer() == null || server.getGattServer().getServices().isEmpty())
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        ShadowBluetoothGattServer gatt = shadowOf(server.getGattServer());
        // Reports the first service as added with success, which lets connect finish.
        gatt.getGattServerCallback().onServiceAdded(BluetoothGatt.GATT_SUCCESS, server.getGattServer().getServices().get(0));
        // Waits up to five seconds; a connect that is still stuck does not fail here, but the
        // later assertions would.
        starting.join(5000);
        return gatt;
    }

    @Test
    public void knownReaderWritesAndGetsTheSessionsAnswerNotified() throws Exception {
        adapter.enable();
        GattServerController server = new GattServerController(CallbackDispatcher2.getInstance(context), context, owner, settings());
        ShadowBluetoothGattServer gatt = start(server);
        // The service and characteristic UUIDs are derived from the settings' strings with index
        // 1, matching the single channel.
        BluetoothGattCharacteristic characteristic = server.getGattServer().getService(AdvertisingConfig.deriveServiceUuid("service", 1))
                .getCharacteristic(AdvertisingConfig.deriveCharacteristicUuid("session", 1));

        BluetoothDevice stranger = adapter.getRemoteDevice("00:11:22:33:44:09");
        BluetoothDevice reader = adapter.getRemoteDevice(READER);
        // The stranger connects first; its address fails isReaderSupported, and the test later
        // expects its connection to be cancelled.
        gatt.notifyConnection(stranger);
        gatt.notifyConnection(reader);
        shadowOf(Looper.getMainLooper()).idle();
        // Writing the enable-notification value to the characteristic's first descriptor is the
        // subscription behind SUBSCRIBED.
        gatt.getGattServerCallback().onDescriptorWriteRequest(reader, 1, characteristic.getDescriptors().get(0), false, false, 0,
                BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // Four command bytes that the session must receive unchanged.
        byte[] select = {0x00, (byte) 0xA4, 0x04, 0x00};
        gatt.notifyOnCharacteristicWriteRequest(reader, 2, characteristic, false, false, 0, select);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(gatt.isConnectionCancelled(stranger));
        assertArrayEquals(select, received.get(0));
        // The characteristic now holds the session's answer, which went out as the notification.
        assertArrayEquals(new byte[]{(byte) 0x90, 0x00}, characteristic.getValue());
        // In order: server started, the reader connected, subscribed, the write received and the
        // answer sent; the stranger adds no state.
        assertEquals(Arrays.asList("started", "CONNECTED", "SUBSCRIBED", "RECEIVE", "TRANSMIT"), states);
    }

    /** The server stopped while the reader is connected lets the reader go; started again, it takes the reader anew. */
    @Test
    public void serverStartedAgainTakesTheReaderItHadWhenStopped() throws Exception {
        adapter.enable();
        GattServerController server = new GattServerController(CallbackDispatcher2.getInstance(context), context, owner, settings());
        BluetoothDevice reader = adapter.getRemoteDevice(READER);
        // start returns the shadow, and the reader connects to it straight away.
        start(server).notifyConnection(reader);
        shadowOf(Looper.getMainLooper()).idle();
        // Stopping with the reader connected reports it lost while CONNECTED, then DISCONNECTED
        // and stopped.
        server.stop();
        // The second start on the same controller polls for the new server's service again before
        // the reader connects anew.
        start(server).notifyConnection(reader);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("started", "CONNECTED", "lost CONNECTED", "DISCONNECTED", "stopped", "started", "CONNECTED"), states);
    }
}
