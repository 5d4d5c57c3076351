package beacon;

import java.util.Collection;

/** Receives the beacons of one ranging cycle (a collection of BeaconRecord). */
public interface ResultCallback {
    void onBeaconsRanged(Collection beacons);
}
