package com.telmeno.naosdk.api.external;

/** Power mode of a service client. */
public enum TPOWERMODE {
    HIGH,
    LOW
}
