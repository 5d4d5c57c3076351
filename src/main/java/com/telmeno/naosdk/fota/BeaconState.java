package com.telmeno.naosdk.fota;

/**
 * Where a beacon of a mission stands in its configuration (and firmware update).
 */
public enum BeaconState {
    TO_CONFIGURE,
    CONNECTING,
    CONFIGURING,
    CONFIGURED,
    DFU_IN_PROGRESS,
    DFU_DONE,
    ERROR
}
