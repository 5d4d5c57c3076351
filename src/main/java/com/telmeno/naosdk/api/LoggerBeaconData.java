/*
 * Immutable record of one beacon observation for the logger: the constructor stores the six values
 * as given, the getters return them, and toString prints every field in declaration order.
 */
package com.telmeno.naosdk.api;

/**
 * beacon data for the logger
 */
@SuppressWarnings("unused")
public final class LoggerBeaconData {
    /**
     * UTC time in milliseconds
     */
    public final long timestamp;
    /**
     * bssid (unique identifier) of the beacon
     */
    public final long bssid;
    public final int rssi;
    /**
     * telemetry of the beacon
     */
    public final String telemetry;
    /**
     * mac of this beacon
     */
    public final String mac;
    /**
     * ibeacon data of this beacon
     */
    public final String ibeacon;

    /**
     * No argument is checked, so null strings and any numeric values are stored unchanged.
     */
    public LoggerBeaconData(
            long timestamp,
            long bssid,
            int rssi,
            String telemetry,
            String mac,
            String ibeacon) {
        this.timestamp = timestamp;
        // bssid is kept as a long, so toString prints it as a plain decimal number.
        this.bssid = bssid;
        this.rssi = rssi;
        this.telemetry = telemetry;
        this.mac = mac;
        this.ibeacon = ibeacon;
    }

    public long getBssid() {
        return bssid;
    }

    public String getIbeacon() {
        return ibeacon;
    }

    public String getMac() {
        return mac;
    }

    public int getRssi() {
        return rssi;
    }

    public String getTelemetry() {
        return telemetry;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        // String concatenation turns a null telemetry, mac or ibeacon into the word null rather
        // than throwing.
        return "LoggerBeaconData{" +
                "timestamp=" + timestamp +
                ",bssid=" + bssid +
                ",rssi=" + rssi +
                ",telemetry=" + telemetry +
                ",mac=" + mac +
                ",ibeacon=" + ibeacon +
                "}";
    }
}
