package app.logging;

import com.assaabloy.mobilekeys.api.ble.BluetoothMode;

/** Receives what the BLE scanner saw; the Bluetooth mode decides which permissions the scan needs. */
public interface ReaderEventSink {
    BluetoothMode bluetoothMode();

    void onScanEvent(ScanEvent event);
}
