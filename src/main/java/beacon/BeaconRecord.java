package beacon;

import java.util.List;

/** A beacon as ranging reports it: its identifiers (UUID, major, minor) and signal levels. */
public final class BeaconRecord {
    public List<BeaconIdentifier> identifiers;
    public int rssi;
    /** The averaged RSSI, null until more than one reading was taken. */
    public Double avgRssi;
    /** The calibrated RSSI at one metre that the beacon advertises. */
    public int txPower;

    /** The distance in metres estimated from the (averaged) RSSI and the calibrated power. */
    public double getDistance() {
        double level = avgRssi != null ? avgRssi : rssi;
        return Math.pow(10.0, (txPower - level) / 20.0);
    }
}
