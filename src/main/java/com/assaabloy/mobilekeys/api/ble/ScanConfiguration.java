package com.assaabloy.mobilekeys.api.ble;

import com.assaabloy.mobilekeys.api.ble.util.UuidPair;

import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;

import java.util.List;
import java.util.Map;

import app.logging.BluetoothModeNotifier;
import app.logging.ScanConfig;

/**
 * How the phone looks for readers: its Bluetooth mode, the reader service UUIDs per lock service code and
 * the scan mode; no custom scan filter or settings (the scanner builds its own). Each scan is handed to the
 * opening triggers, which decide which reader is opened.
 * A mode listener can be attached (Ъ042A042AЪЪ042A042A) and detached (ЪЪЪ042AЪ042A042A).
 */
public final class ScanConfiguration implements ScanConfig {
    private final BluetoothMode bluetoothMode;
    private final Map<Integer, UuidPair> lockServiceCodeUuids;
    private final ScanMode scanMode;
    private final List<OpeningTrigger> openingTriggers;
    private final BluetoothModeNotifier modeNotifier = new BluetoothModeNotifier();

    public ScanConfiguration(BluetoothMode bluetoothMode, Map<Integer, UuidPair> lockServiceCodeUuids, ScanMode scanMode,
                             List<OpeningTrigger> openingTriggers) {
        this.bluetoothMode = bluetoothMode;
        this.lockServiceCodeUuids = lockServiceCodeUuids;
        this.scanMode = scanMode;
        this.openingTriggers = openingTriggers;
    }

    public List<OpeningTrigger> openingTriggers() {
        return openingTriggers;
    }

    public BluetoothMode bluetoothMode() {
        return bluetoothMode;
    }

    @Override
    public Map<Integer, UuidPair> lockServiceCodeUuids() {
        return lockServiceCodeUuids;
    }

    @Override
    public ScanMode scanMode() {
        return scanMode;
    }

    @Override
    public ScanFilter.Builder scanFilterBuilder() {
        return null;
    }

    @Override
    public ScanSettings scanSettings() {
        return null;
    }

    public void Ъ042A042AЪЪ042A042A(BluetoothModeNotifier.ModeListener listener) {
        modeNotifier.setListener(listener);
    }

    public void ЪЪЪ042AЪ042A042A() {
        modeNotifier.notifyReleased();
        modeNotifier.clearListener();
    }
}
