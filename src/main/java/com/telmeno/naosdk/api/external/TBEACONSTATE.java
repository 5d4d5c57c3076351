package com.telmeno.naosdk.api.external;

/** Proximity state of a beacon. */
public enum TBEACONSTATE {
    UNSEEN,
    NEAR,
    FAR
}
