/*
 * Holds a ScanConfiguration in a public, reassignable field, with two integer state constants in a
 * nested class.
 */
package app.ble;

import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;

public final class ScanConfigHolder {
    public ScanConfiguration config;
    public ScanConfigHolder(ScanConfiguration config) {
        this.config = config;
    }

    public static final class ScanState {
        public static int stateA = 0;
        public static int stateB = 1;
    }
}
