package com.telmeno.naosdk.api;

/**
 * Told how many Wi-Fi access points and BLE beacons each scan saw.
 */
public interface LoggerNaoLocationListener {
    void NotifyWifiAPsNumberUpdate(int apNumber);

    void NotifyBleBeaconsNumberUpdate(int beaconNumber);
}
