/*
 * Runs Bluetooth LE advertising: one connectable advertisement per configured channel and, when
 * the settings report locked, a second non-connectable one per channel. canConnect schedules a
 * ScanWatchdog and starts both sets, and isSupported cancels the watchdog and stops them again.
 * Each set's callbacks are kept in their own list, because Android stops an advertisement only
 * through the callback instance that started it. Start outcomes flow back into the base controller
 * through pause, resume, startTasks and stopTasks, and onResult calls start again while the
 * controller is active.
 */
package app.logging

import android.annotation.TargetApi
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.bluetooth.le.BluetoothLeAdvertiser
import android.content.Context
import android.os.ParcelUuid
import com.assaabloy.mobilekeys.api.ble.BleSupportHelper
import com.assaabloy.mobilekeys.api.ble.util.AdvertisementErrorCodeUtils
import com.assaabloy.mobilekeys.common.tools.HexUtils
import com.assaabloy.mobilekeys.common.tools.StringUtils
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit
import org.slf4j.Logger

@TargetApi(21)
class BleAdvertiser(
    context: Context,
    callbackDispatcher: CallbackDispatcher2,
    settings: ReaderSettings,
    eventSink: ReaderEventSink,
    bleScanner: BleScanner3,
) : BleReaderController(
    callbackDispatcher,
    context,
    settings,
    eventSink,
    bleScanner
), ResultListener<Any> {

    companion object {
        private val LOG: Logger = LoggerCache.getLogger(BleAdvertiser.Companion::class.java)
        /**
         * Ten minutes, i.e. 600000 ms, handed to the watchdog below.
         */
        private val RESTART_INTERVAL_MILLIS: Long = TimeUnit.MINUTES.toMillis(10)
    }

    private val controller: ScanWatchdog<Any>

    private var advertiser: BluetoothLeAdvertiser? = null

    private var activeCallbacks: List<AdvertiseCallback> = emptyList()
    private var pendingCallbacks: List<AdvertiseCallback> = emptyList()

    init {
        // The watchdog gets this object as its ResultListener, so its results arrive in onResult.
        controller = ScanWatchdog<Any>(callbackDispatcher, this, RESTART_INTERVAL_MILLIS)
    }

    /**
     * Callback for the connectable advertisements: a failed start calls pause, a successful start
     * calls startTasks.
     */
    inner class ReadyCallback : AdvertiseCallback() {

        override fun onStartFailure(errorCode: Int) {
            AdvertisementErrorCodeUtils.asString(errorCode)
            pause()
        }

        override fun onStartSuccess(settingsInEffect: AdvertiseSettings?) {
            startTasks()
        }
    }

    /**
     * Callback for the non-connectable broadcasts, with the opposite reactions: a failed start
     * calls resume, a successful start calls stopTasks.
     */
    inner class RetryCallback : AdvertiseCallback() {

        override fun onStartFailure(errorCode: Int) {
            AdvertisementErrorCodeUtils.asString(errorCode)
            resume()
        }

        override fun onStartSuccess(settingsInEffect: AdvertiseSettings?) {
            stopTasks()
        }
    }

    /**
     * Lays out the payload as two header bytes, the channel UUID's bytes, up to four leading token
     * bytes and one trailing byte. With a 16-byte UUID and a token of at least 4 bytes, 23 of the
     * 24 bytes are written. array() returns the whole buffer, so the last byte stays zero, and a
     * shorter token leaves more zeros at the end.
     */
    private fun buildAdvertiseData(settings: ReaderSettings, channel: Int): AdvertiseData {
        val manufacturerBytes = ByteBuffer.allocate(24)
        manufacturerBytes.put(2.toByte())
        manufacturerBytes.put(21.toByte())
        val uuid = AdvertisingConfig.createUuid(settings.label, channel)
        val uuidBytes = uuidToBytes(uuid)
        for (b in uuidBytes) {
            manufacturerBytes.put(b)
        }
        val tokenBytes = HexUtils.toBytes(settings.token)
        val mac: List<Byte> = tokenBytes.take(4)
        for (b in mac) {
            manufacturerBytes.put(b)
        }
        manufacturerBytes.put((-75).toByte())
        return AdvertiseData.Builder()
            .addManufacturerData(76, manufacturerBytes.array())
            .build()
    }

    /**
     * Looks up the adapter's advertiser once and caches it in the field. If the adapter returns
     * null, checkNotNull throws IllegalStateException, so callers never receive null from here.
     */
    private fun getAdvertiser(): BluetoothLeAdvertiser? {
        if (advertiser == null) {
            val advertiser = bluetoothManager.adapter.bluetoothLeAdvertiser
            checkNotNull(advertiser) {
                u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                    "",
                    (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x756c6).toChar(),
                    (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699732.toInt()).toChar()
                )
            }
            // The local val shadows the field, so this.advertiser is needed to store it.
            this.advertiser = advertiser
        }
        return advertiser
    }

    /**
     * Stops the broadcast set, then lets the base class cancel its own work. activeCallbacks keeps
     * its old contents until the next broadcast start replaces it.
     */
    private fun stopActiveAdvertising() {
        for (callback in activeCallbacks) {
            getAdvertiser()?.stopAdvertising(callback)
        }
        // Runs even when no advertiser was ever obtained, because getAdvertiser()?. only skips the
        // stop call.
        super.cancelAll()
    }

    /**
     * Starts one non-connectable advertisement per channel, each with a 60000 ms timeout and its
     * own RetryCallback. The whole list is then stored, replacing the previous one.
     */
    private fun startBroadcastAdvertising() {
        val settings: ReaderSettings = getSettings()
        bluetoothManager.adapter.setName(settings.address)
        val newAdvertisingCallbacks: MutableList<AdvertiseCallback> = mutableListOf()
        for (channelNumber in settings.channels) {
            val advSettings: AdvertiseSettings = AdvertiseSettings.Builder()
                .setAdvertiseMode(settings.timeout)
                .setConnectable(false)
                .setTimeout(60000)
                .setTxPowerLevel(settings.rssi)
                .build()
            val data = buildAdvertiseData(settings, channelNumber)
            val callback = RetryCallback()
            getAdvertiser()!!.startAdvertising(advSettings, data, callback)
            newAdvertisingCallbacks.add(callback)
        }
        activeCallbacks = newAdvertisingCallbacks
    }

    /**
     * Stops the connectable set started by startPendingAdvertising, then clears the base class's
     * pending state.
     */
    private fun restartAdvertising() {
        for (callback in pendingCallbacks) {
            getAdvertiser()?.stopAdvertising(callback)
        }
        super.clearPending()
    }

    /**
     * Starts one connectable advertisement per channel with no timeout, each under a service UUID
     * derived from settings.uuid and the channel number. The device name is set and included only
     * when address is non-empty.
     */
    private fun startPendingAdvertising() {
        val settings: ReaderSettings = getSettings()

        if (!settings.address.isNullOrEmpty()) {
            bluetoothManager.adapter.setName(settings.address)
        }
        val newAdvertisingCallbacks: MutableList<AdvertiseCallback> = mutableListOf()
        val channels = settings.channels
        for (channelNumber in channels) {
            val advSettings: AdvertiseSettings = AdvertiseSettings.Builder()
                .setAdvertiseMode(settings.timeout)
                .setConnectable(true)
                .setTxPowerLevel(settings.rssi)
                .build()
            val channelUuid = AdvertisingConfig.deriveServiceUuid(settings.uuid, channelNumber)
            val advDataBuilder: AdvertiseData.Builder = AdvertiseData.Builder()
                .setIncludeDeviceName(!StringUtils.isEmpty(settings.address))
                .setIncludeTxPowerLevel(true)
                .addServiceUuid(ParcelUuid(channelUuid))
            val callback: AdvertiseCallback = ReadyCallback()
            // With auto-open, the manufacturer bytes go into the main advertisement under the id
            // settings.limit. Otherwise a scan response carries them, keeping the main packet to
            // name, TX power and service UUID.
            if (settings.isAutoOpen) {
                val lockBytes = AdvertisingConfig.buildManufacturerBytes(
                    settings.openingTypes,
                    settings.flags
                )
                advDataBuilder.addManufacturerData(settings.limit, lockBytes)
                val advData: AdvertiseData = advDataBuilder.build()
                channelUuid.toString()
                HexUtils.toHex(lockBytes)
                getAdvertiser()!!.startAdvertising(advSettings, advData, callback)
            } else {
                // In this branch settings.isAutoOpen is always false when passed along.
                val unlockBytes = AdvertisingConfig.buildServiceBytes(
                    settings.openingTypes,
                    settings.flags,
                    settings.maxLength,
                    settings.slot,
                    settings.retryCount,
                    settings.isVerified,
                    settings.isSecure,
                    settings.isAutoOpen,
                    settings.isScanning,
                    settings.priority,
                    settings.count
                )
                val advData: AdvertiseData = advDataBuilder.build()
                channelUuid.toString()
                HexUtils.toHex(unlockBytes)
                val unlockDataAdvData = AdvertiseData.Builder()
                    .addManufacturerData(getSettings().limit, unlockBytes)
                    .build()
                getAdvertiser()!!.startAdvertising(advSettings, advData, unlockDataAdvData, callback)
            }
            newAdvertisingCallbacks.add(callback)
        }
        pendingCallbacks = newAdvertisingCallbacks
    }

    /**
     * Restarts the controller only while it is active, so a result arriving after a stop does
     * nothing.
     */
    override fun onResult(data: Any?) {
        if (isActive) {
            start()
        }
    }

    /**
     * Always returns true. Broadcast advertising starts only when isLocked, after the connectable
     * set.
     */
    override fun canConnect(): Boolean {
        controller.schedule()
        startPendingAdvertising()
        if (getSettings().isLocked) {
            startBroadcastAdvertising()
        }
        return true
    }

    /**
     * Reports readiness from BleSupportHelper's BLE-enabled check alone.
     */
    override fun isReady(): Boolean {
        return BleSupportHelper.isBleEnabled(context, true)
    }

    /**
     * Tears down in the reverse order of canConnect: the watchdog first, then the connectable set,
     * then the broadcast set. Always returns true.
     */
    override fun isSupported(): Boolean {
        controller.cancel()
        restartAdvertising()
        stopActiveAdvertising()
        return true
    }

}
