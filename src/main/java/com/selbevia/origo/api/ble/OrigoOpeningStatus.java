package com.selbevia.origo.api.ble;

import com.assaabloy.mobilekeys.api.ble.OpeningStatus;

/** The app-facing form of the SDK's opening status. */
public enum OrigoOpeningStatus {
    SUCCESS,
    BUSY,
    TIMED_OUT,
    OUT_OF_RANGE,
    REJECTED,
    MOTION_NOT_SUPPORTED;

    public static OrigoOpeningStatus openingStatus(OpeningStatus status) {
        return status == null ? null : valueOf(status.name());
    }
}
