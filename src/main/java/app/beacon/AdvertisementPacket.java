/*
 * Serializes the advertisements it holds into one binary packet. toBytes makes two passes over the
 * same Vector: the first adds up the size of every field, and the second writes the bytes. The
 * output is a 2-byte total and a 2-byte advertisement count. Each advertisement then adds an
 * 8-byte timestamp, a 1-byte entry count and tag-length-value entries, each a 1-byte tag, a 2-byte
 * big-endian length and the value. The computed size goes into the header before any entry is
 * written, and at the end the written size is compared with it, a mismatch only being logged.
 */
package app.beacon;

import app.x500.Certificate2;

import android.os.ParcelUuid;
import android.util.SparseArray;

import app.support.BleUuid;

import util.ByteSink;

import com.telmeno.helpers.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public final class AdvertisementPacket extends MathHelper {

    /**
     * Holds AdvertisementData objects; toBytes casts each element to that type.
     */
    public Vector advertisements;
    public long lastUpdate;

    public AdvertisementPacket() {
        reset();
    }

    /**
     * Replaces the Vector rather than clearing it, so a reference to the old one keeps its
     * entries.
     */
    public final void reset() {
        lastUpdate = 0;
        advertisements = new Vector();
    }

    /**
     * The size pass and the write pass must test the same conditions for each field; a field
     * handled in only one of them makes the header disagree with the body.
     */
    public final byte[] toBytes() {
        // Compute packet size
        // first field : packet length  1/2(short)
        // second field : adv count     1/2(short)
        int packetSize = 1 + 1 + 1 + 1;

        for (Iterator i = advertisements.iterator(); i.hasNext(); ) {
            AdvertisementData adv = (AdvertisementData) i.next();

            // timestamp field     8 (long)
            // entry count field   1 (byte)
            packetSize += (8 + 1) +
                    (1 + 2 + 2) // RSSI
                    ;

            if (adv.deviceName != null) {
                // String.length counts chars, which equals the bytes writeBytes emits since it
                // keeps only the low byte of each char.
                packetSize += 1 + 2 + adv.deviceName.length();
            }

            if (adv.localName != null && !adv.localName.equalsIgnoreCase("")) {
                packetSize += 1 + 2 + adv.localName.getBytes(StandardCharsets.UTF_8).length;
            }

            if (adv.serviceUuids != null) {
                for (ParcelUuid service : (ArrayList<ParcelUuid>) adv.serviceUuids) {
                    BleUuid bc = new BleUuid(service);
                    int serviceSize = bc.getByteLength();
                    if (serviceSize > 0) {
                        packetSize += 1 + 2 + serviceSize;
                    }
                }
            }

            if (adv.txPower != 0) {
                packetSize += 1 + 2 + 1;
            }

            if (adv.manufacturerData != null) {
                for (int j = 0; j < adv.manufacturerData.size(); j++) {
                    // Two more bytes for the company identifier written ahead of the value.
                    int manuDataSize = ((byte[]) adv.manufacturerData.valueAt(j)).length + 2;

                    packetSize += 1 + 2 + manuDataSize;
                }
            }

            if (adv.serviceData != null) {
                if (adv.serviceData.keySet() != null) {
                    for (ParcelUuid service : (Set<ParcelUuid>) adv.serviceData.keySet()) {
                        BleUuid bc = new BleUuid(service);
                        int serviceSize = bc.getByteLength();
                        int dataSize = ((byte[]) adv.serviceData.get(service)).length;
                        packetSize += 1 + 2 + serviceSize + dataSize;
                    }
                }
            }
        }

        // Send data
        ByteArrayOutputStream data = new ByteArrayOutputStream(packetSize);
        final DataOutputStream byteOutput = new DataOutputStream(data);
        try {

            // packet length
            byteOutput.writeShort(packetSize);
            // Advertisement count
            byteOutput.writeShort(getAdvertisementCount());

            for (Iterator i = advertisements.iterator(); i.hasNext(); ) {
                AdvertisementData adv = (AdvertisementData) i.next();

                // Send packet data
                byteOutput.writeLong(adv.timestamp);
                // Starts at 1 for the RSSI entry, which is always written.
                int entryCount = 1;
                if (adv.deviceName != null) {
                    entryCount++;
                }
                if (adv.localName != null && !adv.localName.equalsIgnoreCase("")) {
                    entryCount++;
                }
                if (adv.serviceUuids != null) {
                    entryCount += adv.serviceUuids.size(); // we send the element as there were one String
                }
                if (adv.txPower != 0) {
                    entryCount++;
                }
                HashMap serviceData = adv.serviceData;
                if (serviceData != null) {
                    entryCount += serviceData.size();
                }
                SparseArray manufacturerData = adv.manufacturerData;
                if (manufacturerData != null) {
                    entryCount += manufacturerData.size();
                }

                // writeByte keeps only the low 8 bits of the count.
                byteOutput.writeByte(entryCount);


                byteOutput.writeByte(1);
                byteOutput.writeShort(2);
                // The sign is dropped, so -70 dBm is sent as 70.
                byteOutput.writeShort(Math.abs(adv.rssi));


                if (adv.deviceName != null && !adv.deviceName.equalsIgnoreCase("")) {
                    byteOutput.writeByte(9);
                    byteOutput.writeShort(adv.deviceName.length());
                    byteOutput.writeBytes(adv.deviceName);
                }

                if (adv.localName != null && !adv.localName.equalsIgnoreCase("")) {
                    byte[] localNameBytes = adv.localName.getBytes(StandardCharsets.UTF_8);
                    byteOutput.writeByte(2);
                    byteOutput.writeShort(localNameBytes.length);
                    byteOutput.write(localNameBytes);
                }

                for (ParcelUuid service : (ArrayList<ParcelUuid>) adv.serviceUuids) {
                    BleUuid bc = new BleUuid(service);
                    int serviceSize = bc.getByteLength();

                    // Each UUID is its own entry with tag 3, its bytes coming from
                    // BleUuid.toBytes.
                    byteOutput.writeByte(3);
                    byteOutput.writeShort(serviceSize);
                    byteOutput.write(bc.toBytes());
                }

                // A TX power of 0 cannot be told apart from an absent one and is not sent.
                if (adv.txPower != 0) {
                    byteOutput.writeByte(4);
                    byteOutput.writeShort(1);
                    byteOutput.writeByte((byte) adv.txPower);
                }

                for (int j = 0; j < adv.manufacturerData.size(); j++) {
                    // The key goes back to the little-endian order it was parsed from: 76 is put
                    // big-endian as {00, 4C} and reversed to {4C, 00}.
                    short id = (short) adv.manufacturerData.keyAt(j);
                    ByteBuffer buf = ByteBuffer.allocate(2);
                    buf.putShort(id);
                    byte[] idBytes = buf.array();
                    byte[] value = (byte[]) adv.manufacturerData.valueAt(j);
                    ByteSink.reverse(idBytes);
                    byteOutput.writeByte(5);
                    byteOutput.writeShort(value.length + idBytes.length);
                    byteOutput.write(idBytes); // write the CompanyID on 2 bytes
                    byteOutput.write(value);
                }

                if (adv.serviceData != null) {
                    if (adv.serviceData.keySet() != null) {
                        for (ParcelUuid service : (Set<ParcelUuid>) adv.serviceData.keySet()) {
                            BleUuid bc = new BleUuid(service);
                            int serviceSize = bc.getByteLength();
                            int dataSize = ((byte[]) adv.serviceData.get(service)).length;

                            // The tag depends on the UUID byte length: 14 for 4 bytes, 15 for 16
                            // bytes, and 6 for any other length.
                            switch (serviceSize) {
                                case 4:
                                    byteOutput.writeByte(14);
                                    break;
                                case 16:
                                    byteOutput.writeByte(15);
                                    break;
                                default:
                                    byteOutput.writeByte(6);
                                    break;
                            }
                            byteOutput.writeShort(serviceSize + dataSize);
                            byteOutput.write(bc.toBytes());
                            byteOutput.write((byte[]) adv.serviceData.get(service));
                        }
                    }
                }
            }


            // Check if the packet len is good
            if (byteOutput.size() != packetSize) {
                Log.alwaysWarn(AdvertisementPacket.class.getName(), " We only send " + byteOutput.size() + "/" + packetSize + " bytes, something's wrong!");
            }

            byteOutput.flush();
            byteOutput.close();
        } catch (IOException e) {
            // Callers get null on an IOException.
            return null;
        }

        return data.toByteArray();
    }

    public final int getAdvertisementCount() {
        // Treats a null Vector as empty.
        return advertisements == null ? 0 : advertisements.size();
    }

    /**
     * Returns null for any certificate.
     */
    @Override // app.beacon.MathHelper
    public String describe(Certificate2 certificate) {
        return null;
    }
}
