/*
 * Wraps a Bluetooth UUID and detects those built on the Bluetooth base UUID, keeping their leading
 * 32-bit value in shortUuid, where -1 marks a full UUID. toBytes, getByteLength and toString use
 * shortUuid to pick the 2-, 4- or 16-byte form. fromBytes goes the other way, building a
 * ParcelUuid from a 2-, 4- or 16-byte value.
 */
package app.support;

import android.os.ParcelUuid;

import util.ByteSink;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.UUID;

public final class BleUuid {

    public ParcelUuid uuid;
    public Long shortUuid;

    public BleUuid (ParcelUuid uuid) {
        this.uuid = uuid;

        // Example: "0000180d-0000-1000-8000-00805f9b34fb" gives 0x180D = 6157. A UUID that is not
        // built on the base suffix gives -1.
        Long possibleShort = uuid.toString().substring(8).equalsIgnoreCase("-0000-1000-8000-00805f9b34fb")
                ? Long.parseLong(uuid.toString().substring(0,8),16) : -1L;
        shortUuid = possibleShort;
    }

    public static ParcelUuid fromBytes(byte[] bytes){

        String uuid;
        String buuid;

        // Two- and four-byte input is read big-endian as the leading part of a base UUID. Any
        // other length is read as a 16-byte UUID, and input under 8 bytes makes getLong throw
        // BufferUnderflowException.
        switch (bytes.length) {

            default:
                long m1 = ByteBuffer.wrap(bytes).getLong();
                long m2 = ByteBuffer.wrap(Arrays.copyOfRange(bytes, 8, 16)).getLong();
                UUID u = new UUID(m1,m2);
                return new ParcelUuid(u);

            case 2:
                buuid = String.format("0000%04X",ByteBuffer.wrap(bytes).getShort());
                break;

            case 4:
                buuid = String.format("%04x",ByteBuffer.wrap(bytes).getInt());
                break;

        }

        uuid = buuid+"-0000-1000-8000-00805f9b34fb";
        return ParcelUuid.fromString(uuid);
    }

    public boolean isShort(){

        // Short means a 16-bit value, 0 to 65535. Larger base values take the 4-byte form.
        return shortUuid != -1
                && shortUuid < Math.pow(2, 16);
    }

    public byte[] toBytes(){

        byte[] bytes;

        if (this.isShort()) {
            // Example: 0x180D is written as 0x18, 0x0D, and that array is then passed to
            // ByteSink.reverse before it is returned.
            short s = this.shortUuid.shortValue();
            ByteBuffer buffer = ByteBuffer.allocate(2);
            buffer.putShort(s);
            bytes = buffer.array();

        } else if (this.shortUuid != -1 && !this.isShort()) {

            int i = this.shortUuid.intValue();
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.putInt(i);
            bytes = buffer.array();

        } else {

            ParcelUuid p = this.uuid;
            ByteBuffer buffer = ByteBuffer.wrap(new byte[16]);
            buffer.putLong(p.getUuid().getMostSignificantBits());
            buffer.putLong(p.getUuid().getLeastSignificantBits());
            bytes = buffer.array();
        }

        ByteSink.reverse(bytes);
        return bytes;
    }

    public int getByteLength(){

        if (this.isShort()) return 2;

        if ((this.shortUuid != -1 && !this.isShort())) return 4;

        return 16;

    }

    public String toString(){

        if (shortUuid == -1){
            return this.uuid.toString();

        } else if (this.isShort()) {
            return String.format("%04x", this.shortUuid);

        } else {
            return String.format("%08x", this.shortUuid);

        }


    }

}
