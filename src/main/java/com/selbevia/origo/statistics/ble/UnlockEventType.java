package com.selbevia.origo.statistics.ble;

import com.assaabloy.mobilekeys.api.ble.OpeningType;

/** How an unlock was made, as the unlock statistics events report it: the reader opening type, or NFC (no opening type). */
public enum UnlockEventType {
    PROXIMITY,
    PROXIMITY_ENHANCED,
    NFC;

    public static UnlockEventType fromOpeningType(OpeningType openingType) {
        return openingType == null ? NFC : valueOf(openingType.name());
    }
}
