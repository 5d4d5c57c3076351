/*
 * Decodes one raw BLE scan record into its AD structures and copies the known ones into public
 * fields. The constructor first walks the bytes as length-type-data records into an
 * AdvertisementList. It then looks those records up by AD type through AdParser to fill the local
 * name, TX power, manufacturer data, service UUIDs and service data. Any exception is caught and
 * logged, so a malformed record leaves the fields filled only as far as parsing got.
 */
package app.beacon;

import android.os.ParcelUuid;
import android.util.SparseArray;

import app.support.BleUuid;

import util.AdParser;
import util.AdStructure;
import util.AdvertisementList;
import util.ByteSink;

import com.telmeno.helpers.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public final class AdvertisementData {

    public byte[] scanRecord;
    public SparseArray manufacturerData;
    public HashMap serviceData;
    public String localName;
    public ArrayList serviceUuids;

    /**
     * Holds the device address given to the constructor, not an advertised name.
     */
    public String deviceName;
    public long timestamp;
    public int rssi;
    public int txPower;

    public AdvertisementData(String deviceAddress, int rssi, byte[] scanRecord, long timestamp) {
        this.timestamp = timestamp;
        this.deviceName = deviceAddress;
        this.scanRecord = scanRecord;
        this.rssi = rssi;
        // The collections are created before parsing so they are non-null even when parsing fails.
        this.manufacturerData = new SparseArray();
        this.serviceData = new HashMap();
        this.serviceUuids = new ArrayList();

        byte[] data = this.scanRecord;

        try {
            // Parse the data field.
            AdvertisementList advertisement = new AdvertisementList();
            int currentPos = 0;
            // Each structure is one length byte, one type byte and length-1 data bytes, since the
            // length counts the type byte. For example 02 01 06 gives length 2, type 0x01 and data
            // {0x06}, and the next structure starts three bytes later.
            while (currentPos < data.length) {
                // Length byte of the structure (includes the AD type byte).
                byte length = data[currentPos];
                if (length == 0)
                    break;    // no more structure
                // AD type is unsigned int.
                int adType = data[currentPos + 1] & 0xFF;
                if (adType == 0)
                    break;    // no more structure
                currentPos += 2;

                try {
                    // Copy the remaining data from this structure into an array.
                    if (currentPos + length - 1 > data.length)
                        throw new ArrayIndexOutOfBoundsException(currentPos + length - 1);
                    byte[] array = Arrays.copyOfRange(data, currentPos, currentPos + length - 1);

                    // Build AD Structure
                    advertisement.add(new AdStructure(array, length, adType));

                    // Move the data pointer to the next AD Structure.
                    currentPos += length - 1;
                } catch (ArrayIndexOutOfBoundsException e) {
                    throw new UnsupportedOperationException("Advertisement does not respect AD type format, thus cannot be correctly parsed");
                }
            }

            // Extract data from the list until there is no more data to extract
            AdStructure adStructure;

            // Build Localname
            adStructure = AdParser.findFirst(advertisement, 0x09);
            // The complete name (0x09) is preferred, and the shortened name (0x08) is used only
            // when it is absent; both are decoded with the platform default charset.
            if (adStructure != null) {
                this.localName = new String(adStructure.data);
            } else {
                adStructure = AdParser.findFirst(advertisement, 0x08);
                if (adStructure != null) {
                    this.localName = new String(adStructure.data);
                }
            }

            // Build txPower
            adStructure = AdParser.findFirst(advertisement, 0x0A);
            if (adStructure != null) {
                // Read as a signed byte, so 0xF4 becomes -12; the field stays 0 when no such
                // structure exists.
                this.txPower = adStructure.data[0];
            }

            // Build manufacturerData
            AdvertisementList mDataAdList = new AdvertisementList();
            mDataAdList.addAll(AdParser.findAll(advertisement, 0xFF));
            for (AdStructure ad : mDataAdList) {
                byte[] rawData = ad.data.clone();
                if (rawData.length > 1) {
                    // The company identifier is little-endian: data bytes 4C 00 give 0x004C = 76,
                    // and the bytes after it become the value.
                    int manId = (rawData[0] & 0xFF) + ((rawData[1] & 0xFF) << 8); // calculate manufacture id bytes from long to int.
                    this.manufacturerData.append(manId, Arrays.copyOfRange(rawData, 2, rawData.length));
                }
            }

            // Build UUID List
            AdvertisementList uuidAdList = new AdvertisementList();
            uuidAdList.addAll(AdParser.findAll(advertisement, 0x03));
            uuidAdList.addAll(AdParser.findAll(advertisement, 0x02));
            uuidAdList.addAll(AdParser.findAll(advertisement, 0x05));
            uuidAdList.addAll(AdParser.findAll(advertisement, 0x04));
            uuidAdList.addAll(AdParser.findAll(advertisement, 0x07));
            uuidAdList.addAll(AdParser.findAll(advertisement, 0x06));

            // Only the first UUID of each list structure is read, its size taken from
            // getUuidLength for the type. The bytes are reversed from little-endian air order
            // before building the ParcelUuid. The order of the addAll calls fixes the order of
            // serviceUuids.
            for (AdStructure ad : uuidAdList) {
                byte[] tempArray = Arrays.copyOfRange(ad.data, 0, AdStructure.getUuidLength(ad.type));
                ByteSink.reverse(tempArray);
                final ParcelUuid uuid = BleUuid.fromBytes(tempArray);
                this.serviceUuids.add(uuid);
            }

            // Service Data
            AdvertisementList serviceDataAdList = new AdvertisementList();
            serviceDataAdList.addAll(AdParser.findAll(advertisement, 0x16));
            serviceDataAdList.addAll(AdParser.findAll(advertisement, 0x20));
            serviceDataAdList.addAll(AdParser.findAll(advertisement, 0x21));

            for (AdStructure ad : serviceDataAdList) {
                // Because length counts the type byte, this holds once the data has at least the
                // UUID bytes, so the stored value can be empty. A repeated UUID replaces the
                // earlier value.
                if (ad.length > AdStructure.getUuidLength(ad.type)) {
                    byte[] tempArray = Arrays.copyOfRange(ad.data, 0, AdStructure.getUuidLength(ad.type));
                    ByteSink.reverse(tempArray);
                    ParcelUuid uuid = BleUuid.fromBytes(tempArray);
                    serviceData.put(uuid, Arrays.copyOfRange(ad.data, AdStructure.getUuidLength(ad.type), ad.data.length));
                }
            }
        } catch (Exception e) {
            // Catches every exception, including the one raised for bad lengths, so construction
            // itself does not fail on bad input.
            Log.alwaysWarn("parseBleDataFromArray:", e.toString());
        }
    }
}
