package com.telmeno.naosdk.api.external;

/** Asks the application to turn on what the engine needs. */
public interface NAOSensorsListener {
    void requiresCompassCalibration();

    void requiresWifiOn();

    void requiresBLEOn();

    void requiresLocationOn();
}
