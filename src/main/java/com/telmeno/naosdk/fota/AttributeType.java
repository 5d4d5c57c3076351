package com.telmeno.naosdk.fota;

/**
 * How a beacon attribute's value is encoded.
 */
public enum AttributeType {
    UINT8,
    INT8,
    UINT16,
    INT16,
    UINT32,
    STRING,
    BYTES
}
