package com.selbevia.origo.api.ble;

import com.assaabloy.mobilekeys.api.ble.OpeningType;

/** The app-facing form of the SDK's opening type. */
public enum OrigoOpeningType {
    PROXIMITY,
    PROXIMITY_ENHANCED;

    public static OrigoOpeningType openingType(OpeningType type) {
        return type == null ? null : valueOf(type.name());
    }
}
