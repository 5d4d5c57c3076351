package com.telmeno.naosdk.api.external;

/** Error codes reported to the listeners. */
public enum NAOERRORCODE {
    GENERIC_ERROR
}
