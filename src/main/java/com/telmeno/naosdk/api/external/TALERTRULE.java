package com.telmeno.naosdk.api.external;

/** Rule that fired an alert or a geofence status change. */
public enum TALERTRULE {
    ENTERGEOFENCERULE,
    EXITGEOFENCERULE
}
