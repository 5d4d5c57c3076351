/*
 * Android implementation of GattInterface built on BluetoothGatt. connect creates a gatt and
 * stores it as pending; mGattCallback moves it to the established map once connected, and closes
 * and removes it on disconnect or error. discoverServices fills devicesServiceCharacteristicTable
 * through the callback, and read and write use that table to find the service of a characteristic,
 * so calls must go connect, wait for onConnected, discoverServices, wait for onServicesDiscovered,
 * then read or write. Each listener notification runs on its own new thread.
 */
package com.telmeno.naosdk.gatt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import app.support.StringFormatter;

import com.telmeno.helpers.Log;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class GattManager extends GattInterface {

    private final static String TAG = "GattManager";

    private final Context context;
    /**
     * Receives every outcome from the callback, each on a new thread; if it throws, eight of the
     * ten notification paths below respond by calling disconnect for that device, while the
     * status-error and disconnected paths only log.
     */
    private final INAOGattListener gattListener;

    /// Established connections
    final private ConcurrentHashMap<String, BluetoothGatt> myGattConnections;

    /// Pending connections
    final private ConcurrentHashMap<String, BluetoothGatt> mPendingGattConnections;

    /// Service & Characteristic UUIDs
    final private ConcurrentHashMap<String, HashMap<UUID, UUID>> devicesServiceCharacteristicTable;

    /**
     * Filled by initBluetoothAdapter; connect uses it to ask the system which devices are
     * GATT-connected or still connecting.
     */
    public BluetoothManager bluetoothManager;

    /**
     * Used by connect to turn an address into a BluetoothDevice; it stays null when the manager or
     * adapter could not be obtained.
     */
    public BluetoothAdapter adapter;


    private final BleConnectionCompat bleConnectionCompat;

    /**
     * The maps exist before initBluetoothAdapter runs, and the constructor still completes if
     * Bluetooth is unavailable, leaving the adapter fields null.
     */
    public GattManager(Context context, INAOGattListener gattListener) {
        this.context = context;
        this.gattListener = gattListener;
        this.myGattConnections = new ConcurrentHashMap<>();
        this.mPendingGattConnections = new ConcurrentHashMap<>();
        this.devicesServiceCharacteristicTable = new ConcurrentHashMap<>();
        this.initBluetoothAdapter();
        this.bleConnectionCompat = new BleConnectionCompat(context);
    }

    /**
     * Builds a characteristic UUID to service UUID map from the services the gatt currently holds;
     * when two services share a characteristic UUID, the one iterated last wins, so read and write
     * reach only that service.
     */
    private HashMap<UUID, UUID> getCharacteristicServiceMap(BluetoothGatt gatt) {
        final HashMap<UUID, UUID> characteristicServiceMap = new HashMap<>();
        for (final BluetoothGattService service : gatt.getServices())
            for (final BluetoothGattCharacteristic characteristic : service.getCharacteristics())
                characteristicServiceMap.put(characteristic.getUuid(), service.getUuid());
        return characteristicServiceMap;
    }

    /**
     * Closes and forgets an established connection; addresses not in the map are ignored, and the
     * device's entry in the service table is kept.
     */
    public final void closeGattConnection(String deviceAddress) {
        if (this.myGattConnections.containsKey(deviceAddress)) {
            this.myGattConnections.get(deviceAddress).close();
            this.myGattConnections.remove(deviceAddress);
        }
    }

    /**
     * Removes the entry first and closes only what was removed, so calling this twice for one
     * address closes the gatt once.
     */
    public void checkPendingGattConnection(String deviceAddress) {
        final BluetoothGatt gatt = this.mPendingGattConnections.remove(deviceAddress);
        if (gatt != null) {
            gatt.close();
            Log.restricted(TAG, "Remove Device " + deviceAddress + " from pending connections!");
        }
    }

    @Override
    public void clearGatt() {
        // Each close goes through closeGattConnection, which removes entries during iteration;
        // ConcurrentHashMap iterators allow that without throwing.
        for (BluetoothGatt gatt : this.myGattConnections.values())
            this.closeGattConnection(gatt.getDevice().getAddress());
        this.myGattConnections.clear();

        for (BluetoothGatt gatt : this.mPendingGattConnections.values())
            this.checkPendingGattConnection(gatt.getDevice().getAddress());
        this.mPendingGattConnections.clear();
    }

    /**
     * Every listener call below is wrapped in a new Thread, so the Bluetooth callback returns
     * without waiting for listener code.
     */
    final private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public final void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            Log.restricted(TAG, "OnConnectionStateChange: " + gatt.getDevice().getAddress() + " newState: " + newState + " Status: " + status + ", device bond state: " + gatt.getDevice().getBondState());
            // Any non-success status counts as an error whatever newState is: the listener gets
            // onGattError with that status and the gatt is closed through whichever map holds it.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            gattListener.onGattError(gatt.getDevice().getAddress(), status);
                        }
                        catch (Exception e) {
                            Log.alwaysError(TAG, e.getMessage());
                        }
                    }
                }).start();
                // An established connection is closed through closeGattConnection; otherwise the
                // pending entry is closed and the callback's gatt is closed directly too, which
                // also covers a gatt held by neither map.
                if(myGattConnections.containsKey(gatt.getDevice().getAddress())){
                    closeGattConnection(gatt.getDevice().getAddress());
                } else {
                    checkPendingGattConnection(gatt.getDevice().getAddress());
                    Log.alwaysError(TAG, gatt.getDevice().getAddress() + " "
                            + "BluetoothGatt connection not in myGattConnections but closing gatt anyway");
                    gatt.close();
                }
            } else {
                // The gatt is moved from pending to established before the listener thread starts,
                // so a discoverServices call made from onConnected finds it.
                if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                    Log.alwaysWarn(TAG, "Device " + gatt.getDevice().getAddress() + " connected! ");
                    myGattConnections.put(gatt.getDevice().getAddress(), gatt);
                    if (mPendingGattConnections.containsKey(gatt.getDevice().getAddress())) {
                        mPendingGattConnections.remove(gatt.getDevice().getAddress());
                    }
                    // Asks for the high-priority connection interval right after the link comes
                    // up.
                    gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                    Log.restricted(TAG, "Connection size: " + myGattConnections.size());
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                gattListener.onConnected(gatt.getDevice().getAddress());
                            } catch (Exception e) {
                                Log.alwaysError(TAG, "Device: " + gatt.getDevice().getAddress() + " " +
                                        "- onConnected >> error: " + e.getMessage());
                                // A listener that throws in onConnected leads to gatt.disconnect,
                                // which comes back through this callback as STATE_DISCONNECTED.
                                disconnect(gatt.getDevice().getAddress());
                            }
                        }
                    }).start();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    Log.alwaysWarn(TAG, "Disconnected: " + gatt.getDevice().getAddress());
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                gattListener.onDisconnected(gatt.getDevice().getAddress());
                            }
                            catch (Exception e) {
                                Log.alwaysError(TAG, e.getMessage());
                            }
                        }
                    }).start();
                    // Both maps are cleared for the address and the callback's gatt is then
                    // closed, so it cannot be reused; a later connect creates a new gatt.
                    checkPendingGattConnection(gatt.getDevice().getAddress());
                    closeGattConnection(gatt.getDevice().getAddress());

                    Log.alwaysError(TAG, gatt.getDevice().getAddress() + " "
                            + "BluetoothGatt connection should be closed - closing gatt");
                    gatt.close();
                } else if (newState == BluetoothGatt.STATE_CONNECTING) {
                    // Connecting is only logged; the gatt stays in the pending map.
                    Log.restricted(TAG, "Connecting: " + gatt.getDevice().getAddress());
                } else {

                    // Any other state, such as disconnecting, reaches here with status
                    // GATT_SUCCESS, so an established connection is reported as onGattError
                    // carrying that success code, and the gatt is closed in either case.
                    if (myGattConnections.containsKey(gatt.getDevice().getAddress())) {
                        Log.alwaysError(TAG, "onGattError");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    gattListener.onGattError(gatt.getDevice().getAddress(), status);
                                }
                                catch (Exception e) {
                                    Log.alwaysError(TAG, "Device: " + gatt.getDevice().getAddress() + " " +
                                            "- onGattError >> error: " + e.getMessage());
                                    disconnect(gatt.getDevice().getAddress());
                                }
                            }
                        }).start();
                        closeGattConnection(gatt.getDevice().getAddress());
                    }
                    checkPendingGattConnection(gatt.getDevice().getAddress());
                    Log.alwaysError(TAG, gatt.getDevice().getAddress() + " "
                            + "BluetoothGatt connection should be closed - closing gatt");
                    gatt.close();

                }
            }
        }

        @Override
        public final void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            Log.restricted(TAG, "onService discovered status: " + status);

            HashSet<String> serviceUuids;

            // On success the device's characteristic map replaces any earlier one before the
            // listener is told, so read and write issued from onServicesDiscovered can resolve
            // services.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.restricted(TAG, gatt.getServices().size() + " services discovered");
                final HashMap<UUID, UUID> characteristicAndServicesMap = getCharacteristicServiceMap(gatt);
                // The set holds the map keys, which are characteristic UUIDs, with lower-case hex
                // letters turned to upper case.
                serviceUuids = new HashSet<>();
                for (Map.Entry<UUID, UUID> entry : characteristicAndServicesMap.entrySet()) {
                    serviceUuids.add(entry.getKey().toString().toUpperCase());
                }
                devicesServiceCharacteristicTable.put(gatt.getDevice().getAddress(), characteristicAndServicesMap);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            gattListener.onServicesDiscovered(gatt.getDevice().getAddress(), serviceUuids);
                        } catch (Exception e) {
                            Log.alwaysError(TAG, "Device: " + gatt.getDevice().getAddress() + " " +
                                    "- onServicesDiscovered >> error: " + e.getMessage());
                            disconnect(gatt.getDevice().getAddress());
                        }
                    }
                }).start();
            } else {
                // A failed discovery leaves any earlier table entry for the device in place and
                // reports onGattError with the status.
                Log.restricted(TAG, "onServicesDiscovered received: " + status);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            gattListener.onGattError(gatt.getDevice().getAddress(), status);
                        }
                        catch (Exception e) {
                            Log.alwaysError(TAG, "Device: " + gatt.getDevice().getAddress() + " " +
                                    "- onGattError >> error: " + e.getMessage());
                            disconnect(gatt.getDevice().getAddress());
                        }
                    }
                }).start();
            }
        }

        @Override
        public final void onCharacteristicRead(final BluetoothGatt gatt,
                                               final BluetoothGattCharacteristic characteristic,
                                               final int status) {

            Log.restricted(TAG, "onCharacteristicRead: " + status);
            // A read succeeds only with GATT_SUCCESS and a non-null value; a success status with a
            // null value is reported as onGattError carrying GATT_SUCCESS.
            if (status == BluetoothGatt.GATT_SUCCESS && characteristic.getValue() != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            gattListener.onReadAttribute(gatt.getDevice().getAddress(), characteristic.getUuid().toString().toUpperCase(), characteristic.getValue());
                        } catch (Exception e) {
                            Log.alwaysError(TAG, "Device: " + gatt.getDevice().getAddress() + " " +
                                    "- onReadAttribute >> error: " + e.getMessage());
                            disconnect(gatt.getDevice().getAddress());
                        }

                    }
                }).start();
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            gattListener.onGattError(gatt.getDevice().getAddress(), status);
                        }
                        catch (Exception e) {
                            Log.alwaysError(TAG, "Device: " + gatt.getDevice().getAddress() + " " +
                                    "- onGattError >> error: " + e.getMessage());
                            disconnect(gatt.getDevice().getAddress());
                        }
                    }
                }).start();
            }
        }

        @Override
        public final void onCharacteristicWrite(final BluetoothGatt gatt,
                                                final BluetoothGattCharacteristic characteristic,
                                                final int status) {
            Log.restricted(TAG, "on device: " + gatt.getDevice().getAddress() +
                    " onCharacteristicWrite: " + status);
            // The characteristic UUID is passed upper-cased, the same form onServicesDiscovered
            // and onReadAttribute use.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            gattListener.onWriteAttribute(gatt.getDevice().getAddress(), characteristic.getUuid().toString().toUpperCase());
                        }
                        catch (Exception e) {
                            Log.alwaysError(TAG, "Device: " + gatt.getDevice().getAddress() + " " +
                                    "- onWriteAttribute >> error: " + e.getMessage());
                            disconnect(gatt.getDevice().getAddress());
                        }
                    }
                }).start();
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            gattListener.onGattError(gatt.getDevice().getAddress(), status);
                        }
                        catch (Exception e) {
                            Log.alwaysError(TAG, "Device: " + gatt.getDevice().getAddress() + " " +
                                    "- onGattError >> error: " + e.getMessage());
                            disconnect(gatt.getDevice().getAddress());
                        }
                    }
                }).start();
            }
        }

        @Override
        public final void onCharacteristicChanged(final BluetoothGatt gatt,
                                                  final BluetoothGattCharacteristic characteristic) {
            // Notifications are only logged along with the device's current characteristic map;
            // nothing reaches the listener.
            super.onCharacteristicChanged(gatt, characteristic);
            Log.alwaysWarn(TAG, "Device: " + gatt.getDevice().getAddress() + "onCharacteristicChanged >> "
                    + getCharacteristicServiceMap(gatt));
        }

        // This and the next overrides only call the base class and add no behaviour.
        @Override
        public final void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public final void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
        }

        @Override
        public final void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
        }

        @Override
        public final void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
        }

        @Override
        public final void onServiceChanged(final BluetoothGatt gatt) {
            // A service change only logs the rebuilt map; devicesServiceCharacteristicTable keeps
            // its old entry until discoverServices succeeds again.
            super.onServiceChanged(gatt);
            Log.alwaysWarn(TAG, "Device: " + gatt.getDevice().getAddress() + "onServiceChanged >> "
                    + getCharacteristicServiceMap(gatt));
        }
    };

    @Override
    public void disconnect(final String deviceAddress) {

        Log.restricted(TAG, "call disconnect on: " + deviceAddress);
        // A pending connection is closed at once without a disconnect request; an established one
        // only gets gatt.disconnect(), and its removal and close happen later in
        // onConnectionStateChange on STATE_DISCONNECTED.
        this.checkPendingGattConnection(deviceAddress);
        final BluetoothGatt gatt = this.myGattConnections.get(deviceAddress);
        if (gatt == null) {
            Log.alwaysWarn(TAG, deviceAddress + " already disconnected !");
            return;
        }
        gatt.disconnect();

    }

    /**
     * Inner class bound to this GattManager, which is how its connect can reach mGattCallback.
     */
    public final class BleConnectionCompat {

        public final Context context;

        public BleConnectionCompat(final Context context) {
            this.context = context;
        }

        /**
         * Returns null for a null device. Chooses the connect path by API level: above O through
         * GattConnector with callbacks on the main looper, at O through connectGatt on LE, and below O through
         * connectGatt over the LE transport. The only caller passes mGattCallback, so all three
         * paths report to the same callback.
         */
        public final BluetoothGatt connect(final BluetoothDevice device, final boolean isAutoConnect, final BluetoothGattCallback bluetoothGattCallback) {
            if (device == null)
                return null;

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                return GattConnector.connect(device, context, isAutoConnect, mGattCallback, new Handler(Looper.getMainLooper()));
            } else {
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                    return device.connectGatt(context, isAutoConnect, mGattCallback, BluetoothDevice.TRANSPORT_LE);
                }
                return device.connectGatt(context, isAutoConnect, bluetoothGattCallback, BluetoothDevice.TRANSPORT_LE);
            }
        }
    }

    @Override
    public boolean connect(final String deviceAddress, final boolean isAutoConnect) {

        Log.restricted(TAG, "call connect on: " + deviceAddress + ", autoconnect: " + isAutoConnect);
        // A stored connection is kept only if the system still lists the device as GATT-connected;
        // then the check further down finds it and returns false. If not listed, it is closed and
        // a fresh connect follows.
        if (this.myGattConnections.containsKey(deviceAddress) && this.myGattConnections.get(deviceAddress) != null) {
            Log.alwaysWarn(TAG, deviceAddress + " already connected !");
            boolean isConnected = false;
            for (BluetoothDevice device : this.bluetoothManager.getConnectedDevices(BluetoothProfile.GATT)) {
                Log.restricted(TAG, "isDeviceConnected >> "
                        + device.getAddress());
                if (device.getAddress().equals(deviceAddress)) {
                    isConnected = true;
                    break;
                }
            }
            if (!isConnected) {
                closeGattConnection(deviceAddress);
            }
        } else if (this.mPendingGattConnections.containsKey(deviceAddress)) {
            if (this.mPendingGattConnections.get(deviceAddress) != null) {
                boolean isConnected = false;
                for (BluetoothDevice device : this.bluetoothManager.getDevicesMatchingConnectionStates(BluetoothProfile.GATT, new int[]{BluetoothProfile.STATE_CONNECTING})) {
                    Log.restricted(TAG, "isDeviceConnecting >> "
                            + device.getAddress());
                    if (device.getAddress().equals(deviceAddress)) {
                        isConnected = true;
                        break;
                    }
                }
                if (isConnected) {
                    Log.restricted(TAG, deviceAddress + " already pending connection!");
                    return false;
                }
            }
            Log.restricted(TAG, deviceAddress + " removing gatt from pending connections !");
            this.checkPendingGattConnection(deviceAddress);
        }

        // Refuses any address the system already reports as GATT-connected, including one
        // connected outside this manager.
        List<BluetoothDevice> connectedDevices = this.bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
        for (BluetoothDevice device : connectedDevices) {
            if (Objects.equals(device.getAddress(), deviceAddress)) {
                Log.alwaysWarn(TAG, deviceAddress + " already connected but can't be used !");
                return false;
            }
        }

        // getRemoteDevice throws IllegalArgumentException for a malformed address.
        final BluetoothDevice bluetoothDevice = this.adapter.getRemoteDevice(deviceAddress);
        final BluetoothGatt gatt = this.bleConnectionCompat.connect(bluetoothDevice, isAutoConnect, mGattCallback);
        if (gatt != null) {
            // The hidden refresh is invoked on each new gatt before it is stored as pending; a
            // failure there is only logged and does not stop the connect.
            this.refreshDeviceCache(gatt);
            this.mPendingGattConnections.put(deviceAddress, gatt);
            return true;
        }
        return false;

    }

    /**
     * Fetches the BluetoothManager only if none is set yet, but always replaces adapter; each
     * failure is logged and leaves the field null.
     */
    public void initBluetoothAdapter() {
        if (this.bluetoothManager == null) {
            this.bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (this.bluetoothManager == null) {
                Log.alwaysError(TAG, "Unable to initialize BluetoothManager.");
                return;
            }
        }
        Log.restricted(TAG, "Setting a new BluetoothAdapter.");
        this.adapter = this.bluetoothManager.getAdapter();
        if (this.adapter == null) {
            Log.alwaysError(TAG, "Unable to obtain a BluetoothAdapter.");
        }
    }

    // Calls the hidden BluetoothGatt.refresh() through reflection
    private void refreshDeviceCache(final BluetoothGatt gatt) {

        if (gatt != null) {
            Log.restricted(TAG, "Trying to refresh device cache");
            // Any reflection failure, such as a missing method or a null result being unboxed, is
            // caught and logged.
            try {
                final Method localMethod = gatt.getClass().getMethod("refresh");
                ((Boolean) localMethod.invoke(gatt)).booleanValue();
            } catch (Exception localException) {
                Log.alwaysError(TAG, "refreshDeviceCache >> " + localException.getMessage());
            }
        }
    }

    @Override
    public boolean discoverServices(String deviceAddress) {
        // Only established connections qualify, so a still-pending one returns false; true only
        // means discovery started, and the services arrive in onServicesDiscovered.
        if (this.myGattConnections.get(deviceAddress) == null) {
            Log.alwaysError(TAG, "discoverServices Gatt null for device: " + deviceAddress);
            return false;
        }

        BluetoothGatt gatt = Objects.requireNonNull(this.myGattConnections.get(deviceAddress));
        final boolean success = gatt.discoverServices();
        Log.restricted(TAG, "discover services for " + deviceAddress + ": " + success);
        return success;
    }

    @Override
    public boolean read(final String deviceAddress, String serviceUUID, String characteristicUUID) {
        // serviceUUID is not used: the service comes from the table built in onServicesDiscovered,
        // keyed by characteristic UUID, so discovery must have succeeded for this device first.
        Log.restricted(TAG, "on device: " + deviceAddress + " read on characteristic: " + characteristicUUID);
        final BluetoothGatt gatt = this.myGattConnections.get(deviceAddress);
        if (gatt == null) {
            return false;
        }
        // UUID.fromString throws IllegalArgumentException for a malformed string.
        final UUID _uuid = UUID.fromString(characteristicUUID);
        final BluetoothGattService service = gatt.getService(this.devicesServiceCharacteristicTable.get(deviceAddress).get(_uuid));
        return gatt.readCharacteristic(service.getCharacteristic(_uuid));

    }

    @Override
    public boolean write(final String deviceAddress, String serviceUUID, String characteristicUUID, byte[] value) {
        Log.restricted(TAG, "on device: " + deviceAddress + ", write on characteristic: "
                + characteristicUUID + " - value : " + StringFormatter.toHex(value));

        // As in read, serviceUUID is not used and the service is found through the discovery
        // table.
        final BluetoothGatt gatt = this.myGattConnections.get(deviceAddress);
        if (gatt == null) {
            return false;
        }
        final BluetoothGattService service = gatt.getService(this.devicesServiceCharacteristicTable.get(deviceAddress).get(UUID.fromString(characteristicUUID)));
        final BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(characteristicUUID));
        characteristic.setValue(value);
        // The write type is saved, switched to no-response only for three specific payloads
        // compared as hex text, and restored right after writeCharacteristic, so later writes keep
        // the characteristic's own type.
        final int writeType = characteristic.getWriteType();
        if (StringFormatter.toHex(value).equals("0306") || StringFormatter.toHex(value).equals("0305") || StringFormatter.toHex(value).equals("0304")) {
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            Log.restricted(TAG, "on device: " + deviceAddress + " - WRITE_TYPE_NO_RESPONSE");
        }
        final boolean written = gatt.writeCharacteristic(characteristic);
        characteristic.setWriteType(writeType);
        return written;

    }

}
