package app.logging

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context

/**
 * Lifecycle of a BLE scanner: start/stop switch scanning on and off, pause/resume follow the
 * controller. restartIfNeeded brings the platform scan in line with the wanted state: stopped when not
 * enabled, else (re)started so that the current scan mode takes effect.
 */
abstract class ScannerBase(
    protected val context: Context,
    protected val dispatcher: CallbackDispatcher2,
    protected val config: ScanConfig,
    private val eventSink: ReaderEventSink
) {
    var enabled = false
        private set

    var isActive = false
        private set

    protected val bluetoothAdapter: BluetoothAdapter
        get() = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter

    abstract fun onStart()
    abstract fun onPause()
    abstract fun onResume()
    abstract fun onStop()
    abstract fun refreshScan()
    abstract fun startScan(): Boolean
    abstract fun needsRestart(): Boolean
    abstract fun stopScan(): Boolean
    abstract fun stopScanAsync()

    fun start() {
        enabled = true
        onStart()
    }

    fun stop() {
        enabled = false
        onStop()
    }

    fun pause() {
        onPause()
    }

    fun resume() {
        onResume()
        if (needsRestart()) restartIfNeeded()
    }

    fun restartIfNeeded() {
        if (!enabled) {
            if (isActive) stopScanAsync()
            isActive = false
            return
        }
        if (isActive) {
            refreshScan()
            isActive = false
        }
        isActive = startScan()
    }

    /** Addresses a scan event to this scanner's sink. */
    fun deliverRecord(event: ScanEvent) {
        event.target = eventSink
    }
}
