package com.telmeno.naosdk.api;

/** Kind of the BLE UUIDs in a UuidMap. */
public enum TSENSORBLEUUID {
    SERVICE
}
