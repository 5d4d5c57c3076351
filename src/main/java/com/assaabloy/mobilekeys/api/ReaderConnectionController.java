package com.assaabloy.mobilekeys.api;

import android.app.Notification;

import com.assaabloy.mobilekeys.api.ble.Reader;

import java.util.List;

/** Scans for door readers and opens them with the endpoint's keys (BLE, and NFC host card emulation). */
public interface ReaderConnectionController {
    void startForegroundScanning(Notification notification);

    void stopScanning();

    boolean isScanning();

    void enableHce();

    List<Reader> listReaders();
}
