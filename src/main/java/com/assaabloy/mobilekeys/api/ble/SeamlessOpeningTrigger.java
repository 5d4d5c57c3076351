package com.assaabloy.mobilekeys.api.ble;

/**
 * Opens without a user gesture: a reader counts as in range once its RSSI reaches the seamless
 * threshold; the strongest such reader is opened.
 */
public class SeamlessOpeningTrigger extends RangeBasedOpeningTrigger {
    public static final int SEAMLESS_RSSI_THRESHOLD = -60;

    public SeamlessOpeningTrigger() {
        super(10000L, OpeningType.PROXIMITY);
    }

    @Override
    public boolean isInRange(Reader reader) {
        return reader.rssi() >= SEAMLESS_RSSI_THRESHOLD;
    }
}
