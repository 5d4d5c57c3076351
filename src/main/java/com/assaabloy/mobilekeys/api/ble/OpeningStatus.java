package com.assaabloy.mobilekeys.api.ble;

/** Outcome of an opening attempt on a reader. */
public enum OpeningStatus {
    SUCCESS,
    BUSY,
    TIMED_OUT,
    OUT_OF_RANGE,
    /** The reader did not accept the phone's mobile ID. */
    REJECTED
}
