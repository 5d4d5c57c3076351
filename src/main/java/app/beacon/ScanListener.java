package app.beacon;

/**
 * Receives the scan results of the Wi-Fi and BLE sensors (MeasurementSink.dispatchSensorData).
 */
public interface ScanListener {
    void dispatchSensorData(MathHelper measure);
}
