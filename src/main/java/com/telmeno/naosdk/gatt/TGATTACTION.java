package com.telmeno.naosdk.gatt;

/**
 * Kind of a GattAction.
 */
public enum TGATTACTION {
    READ,
    WRITE
}
