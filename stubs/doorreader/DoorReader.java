package doorreader;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import app.logging.ApduSession2;

import com.assaabloy.mobilekeys.api.ble.OpeningStatus;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for a door reader (a BLE device, not rebuilt here): it advertises the reader service UUID of
 * its lock service code and its name, at an address and a signal strength the test sets. The test hands
 * its advertisement to the platform's BLE scanner and its GATT service to the platform's GATT client.
 * Connected, it plays the reader's part of an opening: it selects an applet on the phone and ends the
 * transmission with what the answer says.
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

    /**
     * The reader's side of the connection the phone made: the platform's callbacks pass through it to the
     * phone's {@code phone}. Once the phone subscribes, the reader notifies a SELECT of {@code aid}
     * (ISO/IEC 7816-4, one frame of the session: header 00, the command). The phone's answer comes in the
     * frames it writes (header 01 while more follow, 00 for the last); with status word 9000 the reader ends
     * the transmission as a success, else as rejected (an end frame, header 02: the status, then the answer's
     * status word as its code), and drops the link.
     */
    public BluetoothGattCallback connection(final BluetoothGattCallback phone, final byte[] aid) {
        return new BluetoothGattCallback() {
            private final ByteArrayOutputStream answer = new ByteArrayOutputStream();

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                phone.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                phone.onMtuChanged(gatt, mtu, status);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                phone.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                phone.onDescriptorWrite(gatt, descriptor, status);
                ByteArrayOutputStream select = new ByteArrayOutputStream();
                select.write(new byte[]{ApduSession2.LAST, 0x00, (byte) 0xA4, 0x04, 0x00, (byte) aid.length}, 0, 6);
                select.write(aid, 0, aid.length);
                select.write(0x00);
                notifyPhone(gatt, descriptor.getCharacteristic(), select.toByteArray());
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                byte[] frame = characteristic.getValue();
                phone.onCharacteristicWrite(gatt, characteristic, status);
                answer.write(frame, 1, frame.length - 1);
                if (frame[0] != ApduSession2.LAST) return;
                byte[] apdu = answer.toByteArray();
                byte sw1 = apdu[apdu.length - 2];
                byte sw2 = apdu[apdu.length - 1];
                OpeningStatus outcome = sw1 == (byte) 0x90 && sw2 == 0x00 ? OpeningStatus.SUCCESS : OpeningStatus.REJECTED;
                notifyPhone(gatt, characteristic, new byte[]{ApduSession2.EOT, (byte) outcome.ordinal(), sw1, sw2});
                phone.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
            }

            /** A notification, as the platform hands it to the phone. */
            @SuppressWarnings("deprecation")
            private void notifyPhone(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
                characteristic.setValue(value);
                phone.onCharacteristicChanged(gatt, characteristic, value);
            }
        };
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
