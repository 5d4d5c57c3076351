package com.telmeno.naosdk.api;

/**
 * Told by the engine when a sensor it needs is off (with where the request came from) or back on.
 */
public abstract class ISensorRequestListener {
    public abstract void onLocationActivated();

    public abstract void onBleActivated();

    public abstract void onWifiActivated();

    public abstract void onCompassCalibrated();

    public abstract void onRequestedBle(String fromWhere);

    public abstract void onRequestedCompassCalibration(String fromWhere);

    public abstract void onRequestedLocation(String fromWhere);

    public abstract void onRequestedWifi(String fromWhere);
}
