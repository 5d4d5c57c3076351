package app.logging

import android.annotation.TargetApi
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.ParcelUuid

import com.assaabloy.mobilekeys.api.ble.ScanMode

import java.util.Collections
import java.util.Comparator
import java.util.TreeMap

import org.slf4j.Logger

/**
 * BLE scanner implementation using [BluetoothLeScanner].
 *
 * Starts a filtered scan targeting the configured lock service UUIDs.
 * Scan results are parsed and forwarded through the dispatcher via
 * [ScanResultCallback].
 *
 * API 21+ only.
 */
@TargetApi(21)
internal open class BleScanner(
    context: Context,
    dispatcher: CallbackDispatcher2,
    config: ScanConfig,
    eventSink: ReaderEventSink
) : ScannerBase(context, dispatcher, config, eventSink) {

    var running = false
        private set

    private var scanCallback: ScanCallback? = null

    var lastScanMode = 0
        private set

    private val leScanner: BluetoothLeScanner?
        get() = bluetoothAdapter.bluetoothLeScanner

    /* ── ScannerBase overrides ─────────────────────────────────────────────── */

    override fun onStart() {
        running = true
        restartIfNeeded()
    }

    override fun onPause() {}

    override fun onResume() {}

    override fun onStop() {
        running = false
        restartIfNeeded()
    }

    override fun refreshScan() {
        stopScan()
    }

    /* ── Core scan management ──────────────────────────────────────────────── */

    /**
     * Maps the configured [ScanMode] to a [ScanSettings] scan mode constant.
     * Power-optimized scanning uses the balanced mode while running and the
     * low-power mode otherwise.
     */
    private fun resolveScanMode(running: Boolean): Int =
        when (config.scanMode()) {
            ScanMode.OPTIMIZE_PERFORMANCE -> ScanSettings.SCAN_MODE_LOW_LATENCY
            ScanMode.OPTIMIZE_POWER_CONSUMPTION ->
                if (running) ScanSettings.SCAN_MODE_BALANCED else ScanSettings.SCAN_MODE_LOW_POWER
            else -> throw UnsupportedOperationException(
                u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                    "",
                    (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75689).toChar(),
                    (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75645).toChar(),
                    (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699735.toInt()).toChar()
                )
            )
        }

    /**
     * Starts (or restarts) the BLE scan with the current configuration.
     *
     * Resolves the [android.bluetooth.le.ScanSettings.SCAN_MODE_*] constant
     * based on [ScanConfig.scanMode] and whether the scanner is running.
     * Does nothing if a scan is already active with the same mode.
     *
     * @return `true` if a new scan was started, `false` otherwise.
     */
    override fun startScan(): Boolean {
        try {
            val preferredMode = resolveScanMode(running)
            if (isActive && preferredMode == lastScanMode) return false

            val scanner = leScanner ?: return false
            val serviceCodeUuidMap = config.lockServiceCodeUuids()
            val filterBuilder = config.scanFilterBuilder() ?: ScanFilter.Builder()
            val filters = mutableListOf<ScanFilter>()
            for (uuidPair in serviceCodeUuidMap.values) {
                filters.add(
                    filterBuilder.setServiceUuid(ParcelUuid(uuidPair.serviceUuid)).build()
                )
            }
            val scanSettings = config.scanSettings() ?: buildScanSettings(preferredMode).build()
            scanCallback = ScanResultCallback()
            scanner.startScan(filters, scanSettings, scanCallback)
            lastScanMode = preferredMode
            return true
        } catch (se: Exception) { se.message; return false }
    }

    open fun buildScanSettings(scanMode: Int): ScanSettings.Builder =
        ScanSettings.Builder().setScanMode(scanMode).setReportDelay(0)

    override fun needsRestart(): Boolean = enabled && !isActive

    /**
     * Stops the BLE scan synchronously.
     *
     * @return Always `true`.
     */
    @kotlin.jvm.Throws(SecurityException::class)
    override fun stopScan(): Boolean {
        scanCallback?.also { callback ->
            leScanner?.let { scanner ->
                scanner.stopScan(callback)
                scanCallback = null
            }
        }
        return true
    }

    /** Stops the scan and clears the callback (same as [stopScan] for BLE). */
    override fun stopScanAsync() {
        stopScan()
    }

    /* ── ScanCallback implementation ───────────────────────────────────────── */

    /**
     * Receives BLE scan results from the Android system and forwards them
     * through the SDK pipeline.
     */
    internal inner class ScanResultCallback : ScanCallback() {
        // ── ScanCallback overrides ─────────────────────────────────────────

        /** Dispatches the scan result for parsing and forwarding. */
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            dispatcher.dispatch { parseAndForwardFallback(result, this@BleScanner) }
        }

        /** Sorts results by RSSI and dispatches each to the handler. */
        override fun onBatchScanResults(results: MutableList<ScanResult>) {
            Collections.sort(results, rssiComparator)
            for (result in results) {
                dispatcher.dispatch { parseAndForward(result, this@BleScanner) }
            }
        }

        /** Schedules a scan restart. */
        override fun onScanFailed(errorCode: Int) {
            restartIfNeeded()
        }

        /**
         * Converts an Android [ScanResult] into a [ScanEvent] and sends it
         * through the event sink.
         */
        private fun parseAndForward(result: ScanResult, scanner: BleScanner) {
            try {
                val bleDevice = result.device
                val rssiLvl = rssiToLevel(result.rssi)
                val address = bleDevice.address
                val record = result.scanRecord!!
                val scanEvent = (ScanEvent.create(address, result.rssi + rssiLvl, record.bytes, result.timestampNanos / 1_000_000)).also {
                    scanner.deliverRecord(it)
                }
                scanEvent.send()
            } catch (_: SecurityException) { }
        }

        /**
         * Converts an Android [ScanResult] into a [ScanEvent] and sends it
         * through the event sink, reading the device address first.
         */
        private fun parseAndForwardFallback(result: ScanResult, scanner: BleScanner) {
            try {
                val address = result.device.address
                val rssiLvl = rssiToLevel(result.rssi)
                val record = result.scanRecord!!
                val scanEvent = (ScanEvent.create(address, result.rssi + rssiLvl, record.bytes, result.timestampNanos / 1_000_000)).also {
                    scanner.deliverRecord(it)
                }
                scanEvent.send()
            } catch (_: SecurityException) { }
        }
    }

    /** RSSI-to-level mapping and comparison utilities. */
    companion object RssiLevels {
        private val logger: Logger = LoggerCache.getLogger(RssiLevels::class.java)

        private val rssiLevelMap = TreeMap<Int, Int>().apply {
            put(-43, 10)
            put(-46, 9)
            put(-49, 8)
            put(-52, 7)
            put(-55, 6)
            put(-58, 5)
            put(-61, 4)
            put(-64, 3)
            put(-67, 2)
            put(-70, 1)
            put(Int.MIN_VALUE, 0)
        }

        /** Orders [ScanResult] objects by ascending RSSI. */
        private val rssiComparator = Comparator<ScanResult> { result, other -> result.rssi - other.rssi }

        /** Converts an RSSI value to a 0-10 signal strength level. */
        fun rssiToLevel(rssi: Int): Int {
            return rssiLevelMap.lowerEntry(rssi).value
        }
    }
}
