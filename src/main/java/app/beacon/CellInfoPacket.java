/*
 * Serializes cell measurements into a binary packet laid out like AdvertisementPacket. It holds a
 * 2-byte total size and a 2-byte sample count. Each sample then adds an 8-byte timestamp, a
 * registered flag byte, an entry count and tag-length-value entries. toBytes first adds up the
 * size and writes it in the header, then writes the entries and logs if the written size differs.
 */
package app.beacon;

import app.x500.Certificate2;

import text.MessageBuilder;

import com.telmeno.helpers.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public final class CellInfoPacket extends MathHelper {

    private static final String TAG = "CellInfoMeasurement";

    /**
     * Holds CellInfoSample objects; toBytes and toString cast each element.
     */
    public ArrayList samples;

    public CellInfoPacket() {
        samples = new ArrayList();
        samples.clear();
    }

    public final byte[] toBytes() {
        // Compute packet size
        // first field : packet length  1/2(short)
        // second field : adv count     1/2(short)
        int packetSize = 1 + 1 + 1 + 1;

        for (int i = 0; i < samples.size(); i++) {
            CellInfoSample sample = (CellInfoSample) samples.get(i);

            // timestamp field     8 (long)
            // registered          1 (byte)
            // entry count field   1 (byte)
            packetSize += (8 + 1 + 1) +
                    (1 + 2 + 2) + // RSSI
                    (1 + 2 + 4) + // CellId
                    (1 + 2 + 4) + // ScrambleCode
                    (1 + 2 + 4)   // Channel Number
                    ;

            if (sample.radioType != null && !sample.radioType.equalsIgnoreCase("")) {
                // The character count equals the bytes writeBytes emits, one per char.
                packetSize += 1 + 2 + sample.radioType.length();
            }

            if (sample.operatorName != null && !sample.operatorName.equalsIgnoreCase("")) {
                packetSize += 1 + 2 + sample.operatorName.length();
            }
        }

        // Send data
        ByteArrayOutputStream data = new ByteArrayOutputStream(packetSize);
        final DataOutputStream byteOutput = new DataOutputStream(data);
        try {
            // packet length
            byteOutput.writeShort(packetSize);

            // Advertisement count
            int nbSamples = samples == null ? 0 : samples.size();
            byteOutput.writeShort(nbSamples);

            for (int i = 0; i < samples.size(); i++) {
                CellInfoSample sample = (CellInfoSample) samples.get(i);

                // Send packet data
                byteOutput.writeLong(sample.timestamp);
                // true is sent as 1 and false as 0.
                byteOutput.writeByte(sample.registered ? 1 : 0);

                // Four entries are always written: signal strength, cell id, scrambling code and
                // channel number.
                int entryCount = 4;
                if (sample.operatorName != null && !sample.operatorName.equalsIgnoreCase("")) {
                    entryCount++;
                }
                if (sample.radioType != null && !sample.radioType.equalsIgnoreCase("")) {
                    entryCount++;
                }
                byteOutput.writeByte(entryCount);

                byteOutput.writeByte(1);
                byteOutput.writeShort(2);
                // Sent without its sign, so -95 dBm becomes 95.
                byteOutput.writeShort(Math.abs(sample.signalStrength));

                byteOutput.writeByte(3);
                byteOutput.writeShort(4);
                byteOutput.writeInt(sample.cellId);

                byteOutput.writeByte(4);
                byteOutput.writeShort(4);
                byteOutput.writeInt(sample.scramblingCode);

                byteOutput.writeByte(5);
                byteOutput.writeShort(4);
                byteOutput.writeInt(sample.channelNumber);

                // Radio type (tag 2) is written before operator name (tag 6).
                if (sample.radioType != null && !sample.radioType.equalsIgnoreCase("")) {
                    byteOutput.writeByte(2);
                    byteOutput.writeShort(sample.radioType.length());
                    byteOutput.writeBytes(sample.radioType);
                }

                if (sample.operatorName != null && !sample.operatorName.equalsIgnoreCase("")) {
                    byteOutput.writeByte(6);
                    byteOutput.writeShort(sample.operatorName.length());
                    byteOutput.writeBytes(sample.operatorName);
                }
            }


            // Check if the packet len is good
            if (byteOutput.size() != packetSize) {
                Log.alwaysWarn(TAG, " We only send " + byteOutput.size() + "/" + packetSize + " bytes, something's wrong!");
            }
        } catch (IOException e) {
            // Returns null on an IOException.
            return null;
        }

        return data.toByteArray();
    }


    @Override
    public final String toString() {
        for (Iterator i = samples.iterator(); i.hasNext(); ) {
            CellInfoSample sample = (CellInfoSample) i.next();
            final StringBuilder packetListString =
                    MessageBuilder.build("CellInfo : [").append(sample.radioType)
                            .append("] :  id:").append(sample.cellId)
                            .append(" psc:").append(sample.scramblingCode)
                            .append(" [").append(sample.signalStrength).append("dbm]")
                            .append("...Reigstred : ").append(sample.registered);
            Log.alwaysWarn(TAG, packetListString.toString());
        }
        return "";
    }

    /**
     * Returns null for any certificate.
     */
    @Override // app.beacon.MathHelper
    public String describe(Certificate2 certificate) {
        return null;
    }
}
