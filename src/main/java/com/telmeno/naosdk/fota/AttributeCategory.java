package com.telmeno.naosdk.fota;

/**
 * The group a beacon attribute belongs to.
 */
public enum AttributeCategory {
    GENERAL,
    ADVERTISING,
    SECURITY
}
