package app.logging;

import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;

import com.assaabloy.mobilekeys.api.ble.ScanMode;
import com.assaabloy.mobilekeys.api.ble.util.UuidPair;

import java.util.Map;

/**
 * What the central-mode scanner scans for: the reader service UUIDs per lock service code and the scan
 * mode. A custom filter builder or custom settings replace the scanner's own when not null.
 */
public interface ScanConfig {
    Map<Integer, UuidPair> lockServiceCodeUuids();

    ScanMode scanMode();

    ScanFilter.Builder scanFilterBuilder();

    ScanSettings scanSettings();
}
