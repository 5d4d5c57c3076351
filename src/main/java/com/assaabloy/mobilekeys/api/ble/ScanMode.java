package com.assaabloy.mobilekeys.api.ble;

/** Trade-off the BLE scanner runs with. */
public enum ScanMode {
    OPTIMIZE_PERFORMANCE,
    OPTIMIZE_POWER_CONSUMPTION
}
