package com.assaabloy.mobilekeys.api.ble;

/**
 * Decides on each scan whether a reader is to be opened. The scanner calls the lifecycle hooks and
 * onScanReceived; the base trigger opens nothing.
 */
public abstract class OpeningTrigger {
    public enum ConnectionMode {
        BLE_ONLY,
        NETWORK_ONLY,
        BLE_AND_NETWORK
    }

    /** Asked before a network opening whether the network may be used for this reader. */
    public interface NetworkCondition {
        boolean shoudlUseNetwork(Reader reader);
    }

    public ConnectionMode connectionMode = ConnectionMode.BLE_ONLY;
    public NetworkCondition networkCondition;

    public boolean failedNetworkShouldFallbackToBle() {
        return connectionMode == ConnectionMode.BLE_AND_NETWORK;
    }

    public void onCreate() {
    }

    public void onDestroy() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onReadersInRange() {
    }

    public void onNoReadersInRange() {
    }

    public void onSessionFinished(String openingId, OpeningStatus openingStatus, OpeningType openingType) {
    }

    public OpeningTriggerAction onScanReceived(Reader reader) {
        return OpeningTriggerAction.noOpening();
    }
}
