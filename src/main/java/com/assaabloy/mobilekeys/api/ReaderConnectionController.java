package com.assaabloy.mobilekeys.api;

import android.app.Notification;

import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.hce.NfcParameters;

import java.util.List;

/** Scans for door readers and opens them with the endpoint's keys (BLE, and NFC host card emulation). */
public interface ReaderConnectionController {
    void startForegroundScanning(Notification notification);

    void stopScanning();

    boolean isScanning();

    void enableHce();

    List<Reader> listReaders();

    /** How the scan service looks for readers and which of them its opening triggers open. */
    ScanConfiguration getScanConfiguration();

    /** The settings of openings over NFC. */
    NfcParameters getNfcParameters();
}
