/*
 * Declares the radio operations an implementation must supply: switching and querying Bluetooth LE
 * and Wi-Fi, plus an online check, with each switch reporting a boolean outcome.
 */
package com.telmeno.naosdk.api;

/**
 * Radio state and switches the engine uses.
 */
public abstract class IConnectivityHelper {
    public abstract boolean turnBleON();

    public abstract boolean turnBleOff();

    public abstract boolean turnWiFiON();

    public abstract boolean turnWifiOFF();

    public abstract boolean isBleON();

    public abstract boolean isWifiON();

    public abstract boolean isOnline();
}
