package com.assaabloy.mobilekeys.api.ble;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A door reader seen by a scan: its last RSSI, the optional scan-response data and the times it was seen. */
public class Reader extends Device {
    private final int rssi;
    private final byte[] optionalScanResponseData;
    private final boolean enhancedTapSupported;
    private final boolean networkSupported;
    private final List<Long> scanHistory = new ArrayList<>();

    public Reader(String name, String address, int rssi, byte[] optionalScanResponseData,
                  boolean enhancedTapSupported, boolean networkSupported) {
        super(name, address);
        this.rssi = rssi;
        this.optionalScanResponseData = optionalScanResponseData;
        this.enhancedTapSupported = enhancedTapSupported;
        this.networkSupported = networkSupported;
        scanHistory.add(System.currentTimeMillis());
    }

    public int rssi() {
        return rssi;
    }

    public byte[] getOptionalScanResponseData() {
        return optionalScanResponseData;
    }

    public Collection<Long> scanHistory() {
        return scanHistory;
    }

    public boolean isEnhancedTapSupported() {
        return enhancedTapSupported;
    }

    public boolean isNetworkSupported() {
        return networkSupported;
    }

    /** Whether the reader would rather be opened by an NFC tap than over BLE: none of the readers this SDK makes says so. */
    public boolean isNfcTapPreferred() {
        return false;
    }
}
