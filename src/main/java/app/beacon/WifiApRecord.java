/*
 * Holds one Wi-Fi access point reading and packs it into a big-endian byte record; resetFields
 * fills in non-null placeholder values at construction.
 */
package app.beacon;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import app.x500.Certificate2;

public final class WifiApRecord extends MathHelper {
    public long timestamp;
    public byte encryption;
    public String ssid;
    public String bssid;
    public int rssi;

    public WifiApRecord() {
        resetFields();
    }

    public final void resetFields() {
        this.timestamp = 0;
        this.encryption = 0;
        this.ssid = "UNKNOWN";
        this.bssid = "000000000000";
        this.rssi = 0;
    }

    public final byte[] toBytes() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(24 + 26 + 11);
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            dataOutputStream.writeLong(timestamp);
            dataOutputStream.writeInt((this.encryption == 0) ? 0 : 1);
            // A BSSID of any length other than 12 characters is written as the zero placeholder,
            // so this field is always exactly 12 bytes.
            dataOutputStream.writeBytes((this.bssid.length() == 12) ? this.bssid : "000000000000");
            if (this.ssid.length() > 32)
                this.ssid = this.ssid.substring(0, 32);
            dataOutputStream.writeShort(this.ssid.length());
            dataOutputStream.writeBytes(this.ssid);
            dataOutputStream.writeByte(this.encryption);
            // RSSI is written as its magnitude, so -67 becomes 67; with SSID "Home" the record is
            // 8 + 4 + 12 + 2 + 4 + 1 + 2 = 33 bytes.
            dataOutputStream.writeShort((short) Math.abs(this.rssi));
            dataOutputStream.flush();
            dataOutputStream.close();
        } catch (IOException localIOException) {
            return null;
        }
        return byteArrayOutputStream.toByteArray();
    }

    @Override
    public String describe(Certificate2 certificate2) {
        return null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{SSID : ");
        sb.append(ssid);
        sb.append(" }");
        sb.append("{BSSID : ");
        sb.append(bssid);
        sb.append(" }");
        sb.append("{RSSI : ");
        sb.append(rssi);
        sb.append(" }");
        return sb.toString();
    }
}
