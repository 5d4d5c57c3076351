package doorreader;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for a door reader (a BLE device, not rebuilt here): it advertises the reader service UUID of
 * its lock service code and its name, at an address and a signal strength the test sets. The test hands
 * its advertisement to the platform's BLE scanner and its GATT service to the platform's GATT client.
 */
public final class DoorReader {
    private final String address;
    private final String name;
    private final UUID serviceUuid;
    private final UUID characteristicUuid;

    public DoorReader(String address, String name, UUID serviceUuid, UUID characteristicUuid) {
        this.address = address;
        this.name = name;
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
    }

    /** The reader's service: the session characteristic (written without response, notifying) and its
     * client configuration descriptor. */
    public BluetoothGattService gattService() {
        BluetoothGattService service = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(characteristicUuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        return service;
    }

    /** One advertisement as the phone receives it: flags, the 128-bit service UUID and the local name. */
    public ScanResult advertisement(int rssi) {
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        packet.write(2);
        packet.write(0x01);
        packet.write(0x06);
        ByteBuffer uuid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        uuid.putLong(serviceUuid.getLeastSignificantBits()).putLong(serviceUuid.getMostSignificantBits());
        packet.write(17);
        packet.write(0x07);
        packet.write(uuid.array(), 0, 16);
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        packet.write(nameBytes.length + 1);
        packet.write(0x09);
        packet.write(nameBytes, 0, nameBytes.length);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        return new ScanResult(device, ScanRecord.parseFromBytes(packet.toByteArray()), rssi, System.nanoTime());
    }
}
