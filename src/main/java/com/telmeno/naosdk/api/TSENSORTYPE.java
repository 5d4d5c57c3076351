package com.telmeno.naosdk.api;

/** Sensor kinds the engine asks the sensor factory for. */
public enum TSENSORTYPE {
    WIFI,
    BLE,
    MEMS,
    MEMS_MAGNETO,
    LOCOS,
    CELLID,
    CELLINFO
}
