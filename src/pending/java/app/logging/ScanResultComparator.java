/*
 * Singleton comparator that casts both arguments to ScanResult and orders them with
 * BleScanner.compareByRssi; other argument types throw ClassCastException.
 */
package app.logging;

import android.bluetooth.le.ScanResult;

import java.util.Comparator;

final class ScanResultComparator implements Comparator {
    public static final ScanResultComparator INSTANCE = new ScanResultComparator();

    public ScanResultComparator() {
    }

    @Override
    public final int compare(Object first, Object second) {
        return BleScanner.compareByRssi((ScanResult) first, (ScanResult) second);
    }
}
