/*
 * Extends the error listener with a beacon's range and its proximity state changes, each naming
 * the beacon by a string.
 */
package com.telmeno.naosdk.api.external;

/** Beacon proximity callbacks. */
public interface NAOBeaconProximityListener extends NAOErrorListener {
    void onBeaconRange(int range, String beacon);

    void onProximityChange(TBEACONSTATE state, String beacon);
}
