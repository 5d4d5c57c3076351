/*
 * Packs a timestamp and an Android Location into a big-endian record through DataOutputStream,
 * storing coordinates as scaled integers. When location is null, zero fields of the same widths
 * keep the layout identical.
 */
package app.beacon;

import android.location.Location;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import app.x500.Certificate2;

public final class LocationPacket extends MathHelper {
    public long timestamp;
    public Location location = new Location("network");

    public final byte[] toBytes() {
        // The capacity is only a starting size and the stream grows as needed; with provider
        // "network" the record is 8 + 2 + 7 + 12 + 8 = 37 bytes.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(12 + 12);
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            dataOutputStream.writeLong(timestamp);
            if (this.location != null) {
                if (this.location.getProvider() == null) {
                    return null;
                }
                dataOutputStream.writeShort((short) this.location.getProvider().length());
                dataOutputStream.writeBytes(this.location.getProvider());
                // Degrees become micro-degrees, so a latitude of 48.8583701 is written as
                // round(48858370.1) = 48858370.
                dataOutputStream.writeInt((int) Math.round(this.location.getLatitude() * 1000000.0D));
                dataOutputStream.writeInt((int) Math.round(this.location.getLongitude() * 1000000.0D));
                // Altitude in metres becomes millimetres, and accuracy is stored in quarter units,
                // so 2.5 becomes 10; writeShort keeps only the low 16 bits.
                dataOutputStream.writeInt((int) Math.round(this.location.getAltitude() * 1000.0D));
                dataOutputStream.writeShort((int) (this.location.getAccuracy() * 4.0));
                dataOutputStream.writeShort((int) (0.0F * 4.0));
                // 65535 marks a missing speed or bearing; present values are in hundredths, so 1.5
                // becomes 150.
                dataOutputStream.writeShort((int) (this.location.hasSpeed() ? this.location.getSpeed() * 100.0F : 65535.0F));
                dataOutputStream.writeShort((int) (this.location.hasBearing() ? this.location.getBearing() * 100.0F : 65535.0F));
            } else {
                dataOutputStream.writeShort(0);
                dataOutputStream.writeInt(0);
                dataOutputStream.writeInt(0);
                dataOutputStream.writeInt(0);
                dataOutputStream.writeShort(0);
                dataOutputStream.writeShort(0);
                dataOutputStream.writeShort(0);
                dataOutputStream.writeShort(0);
            }
            dataOutputStream.flush();
            dataOutputStream.close();
        } catch (IOException localIOException) {
            return null;
        }
        return byteArrayOutputStream.toByteArray();
    }

    @Override // app.beacon.MathHelper
    public String describe(Certificate2 certificate) {
        return null;
    }
}
