/*
 * Holds the access points of one Wi-Fi scan in a TreeSet ordered by BSSID. It moves them two ways:
 * toBytes packs a compact big-endian record, while writeToParcel and CREATOR carry the list across
 * Android Parcels. AccessPoint turns a ScanResult into a channel number, a 12-character BSSID, the
 * signal level and a security flag. Because ordering and equality both rest on the BSSID, adding
 * an access point whose BSSID is already present leaves the set unchanged.
 */
package app.beacon;

import android.net.wifi.ScanResult;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.TreeSet;

import app.x500.Certificate2;

public final class WifiScanList extends MathHelper implements Parcelable {
    public static final int classHash = WifiScanList.class.hashCode();
    public static final Parcelable.Creator<WifiScanList> CREATOR = new Parcelable.Creator<WifiScanList>() {
        @Override
        public WifiScanList createFromParcel(Parcel parcel) {
            WifiScanList scanList = new WifiScanList();
            // Fields are read in exactly the order writeToParcel wrote them; lastUpdate is not in
            // the parcel, so here it stays 0.
            scanList.entries.clear();
            scanList.timestamp = parcel.readLong();
            int count = parcel.readInt();
            for (int i = 0; i < count; i++) {
                // AccessPoint is an inner class, so each one is created through the list that will
                // hold it.
                AccessPoint accessPoint = scanList.new AccessPoint();
                accessPoint.ssid = parcel.readString();
                accessPoint.bssid = parcel.readString();
                accessPoint.rssi = parcel.readInt();
                accessPoint.channel = parcel.readInt();
                accessPoint.security = parcel.readInt();
                scanList.entries.add(accessPoint);
            }
            return scanList;
        }

        @Override
        public WifiScanList[] newArray(int size) {
            return new WifiScanList[size];
        }
    };
    public TreeSet entries;
    public long timestamp;
    public long lastUpdate;

    public WifiScanList() {
        this.entries = new TreeSet();
        this.timestamp = 0;
        this.lastUpdate = 0;

        entries.clear();
    }

    public final byte[] toBytes() {
        int i;
        if (this.entries != null) {
            // The capacity is a starting estimate of 51 bytes per entry plus 12; the stream grows
            // if more is needed.
            i = this.entries.size() * (3 + 32 + 12 + 4);
        } else {
            i = 0;
        }
        i += 12;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(i);
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            // The record starts with lastUpdate, whereas the parcel carries timestamp.
            dataOutputStream.writeLong(this.lastUpdate);
            if (this.entries != null) {
                dataOutputStream.writeInt(this.entries.size());
                for (Object next : this.entries) {
                    if (next instanceof AccessPoint) {
                        AccessPoint accessPoint = (AccessPoint) next;
                        // The BSSID has no length prefix, so its 12 characters, as built from a
                        // ScanResult, are what fix the layout; each entry takes 18 bytes plus the
                        // SSID length.
                        dataOutputStream.writeBytes(accessPoint.bssid);
                        String str = accessPoint.ssid;
                        if (str.length() > 32) {
                            str = str.substring(0, 32);
                            accessPoint.ssid = str;
                        }
                        dataOutputStream.writeShort(str.length());
                        dataOutputStream.writeBytes(accessPoint.ssid);
                        // writeByte keeps the low 8 bits, which hold every channel the frequency
                        // mapping yields, the highest being 161.
                        dataOutputStream.writeByte(accessPoint.channel);
                        dataOutputStream.writeShort((short) Math.abs(accessPoint.rssi));
                        dataOutputStream.writeByte(accessPoint.security);
                    }
                }
            } else {
                dataOutputStream.writeInt(0);
            }
            dataOutputStream.flush();
            dataOutputStream.close();
        } catch (IOException ex) {
            return null;
        }
        return byteArrayOutputStream.toByteArray();
    }

    public final void clear() {
        this.timestamp = 0;
        this.lastUpdate = 0;
        this.entries.clear();
    }

    @Override
    public String describe(Certificate2 certificate2) {
        return null;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(this.timestamp);
        parcel.writeInt(entries.size());
        for (Object entry : entries) {
            final AccessPoint accessPoint = (AccessPoint) entry;
            parcel.writeString(accessPoint.ssid);
            parcel.writeString(accessPoint.bssid);
            parcel.writeInt(accessPoint.rssi);
            parcel.writeInt(accessPoint.channel);
            parcel.writeInt(accessPoint.security);
        }
    }

    public static String getSecurityString(ScanResult scanResult) {
        if (scanResult.capabilities == null) return null;
        // The search runs from WPA2 down because "WPA2" also contains "WPA":
        // "[WPA2-PSK-CCMP][ESS]" gives "WPA2", and "[ESS]" gives "Open".
        String[] array = {"WEP", "WPA", "WPA2"};
        String s = "Open";
        int i = 2;
        while (true) {
            if (i < 0) {
                break;
            }
            if (scanResult.capabilities.contains(array[i])) {
                s = array[i];
                break;
            }
            i--;
        }
        return s;
    }


    public final class AccessPoint implements Comparable {
        public int channel;
        public String ssid;
        public String bssid;
        public int rssi;
        public int security;

        public AccessPoint() {
            resetFields();

        }

        public AccessPoint(final ScanResult scanResult) {
            resetFields();
            if (scanResult != null) {
                final int frequency = scanResult.frequency;
                // Examples: 2437 MHz gives round(30 * 0.2) = 6, 5200 gives 36 + 1 * 4 = 40, and
                // 5745 gives 745 / 5 = 149. 2475 to 2484 give 14, 5321 to 5500 give 100, and
                // anything above 5805 gives 0.
                if (frequency <= 2412) {
                    this.channel = 1;
                } else if (frequency <= 2474) {
                    this.channel = Math.round((frequency - 2407) * 0.2f);
                } else if (frequency <= 2484) {
                    this.channel = 14;
                } else if (frequency <= 5180) {
                    this.channel = 36;
                } else if (frequency <= 5320) {
                    this.channel = 36 + (frequency - 5180) / 20 * 4;
                } else if (frequency <= 5500) {
                    this.channel = 100;
                } else if (frequency <= 5805) {
                    this.channel = (frequency - 5000) / 5;
                } else {
                    this.channel = 0;
                }
                this.ssid = scanResult.SSID;
                // Colons are removed before 12 characters are taken, so "aa:bb:cc:dd:ee:ff"
                // becomes "aabbccddeeff"; at least 12 characters must remain.
                this.bssid = scanResult.BSSID.replaceAll(":", "").substring(0, 12);
                this.rssi = scanResult.level;
                // 0 = open, 1 = secured, 2 = undetermined
                if (WifiScanList.getSecurityString(scanResult) != null) {
                    this.security = WifiScanList.getSecurityString(scanResult).contains("Open") ? 0 : 1;
                } else {
                    this.security = 2;
                }
            }
        }

        public final void resetFields() {
            this.channel = 0;
            this.ssid = "";
            this.bssid = "";
            this.rssi = 0;
            this.security = 2;
        }

        @Override
        public final int compareTo(Object o) {
            return this.bssid.compareTo(((AccessPoint) o).bssid);
        }

        @Override
        public final boolean equals(Object o) {
            if (o instanceof AccessPoint) {
                return this.bssid.equals(((AccessPoint) o).bssid);
            }
            // Against a non-AccessPoint the BSSID string is compared directly, so an access point
            // equals the String holding its BSSID.
            return this.bssid.equals(o);
        }

        @Override
        public final int hashCode() {
            return this.bssid.hashCode();
        }
    }
}
