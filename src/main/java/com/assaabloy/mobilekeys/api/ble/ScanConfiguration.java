package com.assaabloy.mobilekeys.api.ble;

import com.assaabloy.mobilekeys.api.ble.util.UuidPair;

import java.util.Map;

import app.logging.BluetoothModeNotifier;

/**
 * How the phone looks for readers: its Bluetooth mode and the reader service UUIDs per lock service code.
 * A mode listener can be attached (Ъ042A042AЪЪ042A042A) and detached (ЪЪЪ042AЪ042A042A).
 */
public final class ScanConfiguration {
    private final BluetoothMode bluetoothMode;
    private final Map<Integer, UuidPair> lockServiceCodeUuids;
    private final BluetoothModeNotifier modeNotifier = new BluetoothModeNotifier();

    public ScanConfiguration(BluetoothMode bluetoothMode, Map<Integer, UuidPair> lockServiceCodeUuids) {
        this.bluetoothMode = bluetoothMode;
        this.lockServiceCodeUuids = lockServiceCodeUuids;
    }

    public BluetoothMode bluetoothMode() {
        return bluetoothMode;
    }

    public Map<Integer, UuidPair> lockServiceCodeUuids() {
        return lockServiceCodeUuids;
    }

    public void Ъ042A042AЪЪ042A042A(BluetoothModeNotifier.ModeListener listener) {
        modeNotifier.setListener(listener);
    }

    public void ЪЪЪ042AЪ042A042A() {
        modeNotifier.notifyReleased();
        modeNotifier.clearListener();
    }
}
