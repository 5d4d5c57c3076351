/*
 * Runs a BLE reader-opening session on a looper thread: start, stop and restart requests are
 * posted as tasks, and the companion functions do the actual setup and teardown.
 * `startScanInternal` builds the config, scanner bridge, connection and broadcast receivers, and
 * `initialize` then starts the scanner. `createSession` leases a device and records an
 * `OpeningSession`, which the GATT callbacks feed with fragments, state changes and the
 * end-of-transfer result. Opened, failed and closed events go out through `CallbackDispatcher2`. A
 * stop requested while the session's device is still leased is deferred until that device
 * disconnects.
 */
package app.logging

import android.content.Context
import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.ble.BleSessionReport
import com.assaabloy.mobilekeys.api.ble.BluetoothMode
import com.assaabloy.mobilekeys.api.ble.BluetoothStateChangeReceiver
import com.assaabloy.mobilekeys.api.ble.Device
import com.assaabloy.mobilekeys.api.ble.OpeningResult
import com.assaabloy.mobilekeys.api.ble.OpeningStatus
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import com.assaabloy.mobilekeys.api.ble.SessionState
import com.assaabloy.mobilekeys.api.hce.NfcParameters
import com.assaabloy.mobilekeys.api.hce.NfcSupportHelper
import org.slf4j.Logger
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.Locale

/**
 * The config and event sink are `lateinit` and are assigned only in `startScanInternal`, so
 * session and EOT callbacks that arrive before a start would throw an uninitialized-property
 * error.
 */
class BleOpeningController(
    private val looper: LooperThread,
    private val connectionFactory: ConnectionProvider,
    private val readerFilter: SessionFactory,
    private val sessionFactoryRef: ReaderChannel,
    private val stateHolderRef: DualModeController.StateHolder
) : BluetoothStateChangeReceiver.BluetoothStateChangedListener,
    ReaderConnectionListener,
    BleScanner3,
    ReaderStateReceiver.Listener,
    GattSessionListener,
    GattCallbacks {

    private var scanner: BleReaderController? = null
    private lateinit var bleConfig: BleConfig
    private var handler: ReaderStateReceiver? = null
    private var bluetoothReceiver: BluetoothStateChangeReceiver? = null
    private var connection: ReaderConnection? = null
    private var session: OpeningSession? = null
    /**
     * Set only when a start is requested from off the looper thread, and cleared at the end of
     * `cleanup`; `isStarted` reports this flag.
     */
    private var pendingStart: Boolean = false
    private var reconnectPending: Boolean = false
    /**
     * Marks a stop that was deferred because the session's device was still leased. It is cleared
     * only when a new scan starts, and while it is set, repeated stop requests return early.
     */
    private var awaitingNfc: Boolean = false
    private lateinit var eventSink: EventSink
    private var scanConfiguration: ScanConfiguration? = null
    /**
     * Completion callback saved by a deferred stop and invoked when that stop finally completes.
     */
    private var onReady: (() -> Unit)? = null
    private var context: Context? = null
    /**
     * Value returned by the reflective call in `loadStartTime`; every EOT hands it to the event
     * sink.
     */
    private var startTime: Long = 0
    private val logger: Logger = LoggerCache.getLogger(BleOpeningController::class.java)

    fun startWithConfig(context: Context, configuration: ScanConfiguration) {
        if (!looper.isCurrentThread()) pendingStart = true
        looper.post(ScanConfigTask(this, context, configuration))
    }

    /**
     * Closes the connection and resets the scanner directly on the calling thread. Receivers stay
     * registered and no fields are cleared, unlike a full `cleanup`.
     */
    fun stopScanner() {
        connection?.close()
        scanner?.reset()
    }

    fun scheduleStart() {
        // Like `startWithConfig`, it raises the flag only for callers off the looper thread before
        // posting the task.
        if (!looper.isCurrentThread()) reconnectPending = true
        looper.post(DisconnectTask(this))
    }

    fun scheduleStopWith(function: (() -> Unit)? = null) {
        looper.post(ScanCallbackTask(this, function))
    }

    val isStarted: Boolean get() = pendingStart

    val isReconnectPending: Boolean get() = reconnectPending

    val isScannerActive: Boolean get() = scanner?.isActive == true

    /**
     * Hard cast: if the API's instance is not an `ExtendedLorvoTor`, this throws instead of
     * returning null as `getNfcLorvoTor` does.
     */
    private fun requireLorvoTor(): LeaseHolder {
        val helper = getLorvoTor()
        return (helper as ExtendedLorvoTor).sessionManager()
    }

    private fun getNfcLorvoTor(): ExtendedLorvoTor? {
        val helper = getLorvoTor()
        return if (helper is ExtendedLorvoTor) helper else null
    }

    private fun getLorvoTor(): MobileKeys {
        return MobileKeysApi.getInstance().lorvoTor
    }

    private fun getNfcParameters(): NfcParameters {
        return MobileKeysApi.getInstance().readerConnectionController.nfcParameters
    }

    private fun canAttemptNfc(): Boolean {
        return getNfcParameters().attemptNfcPredicate().attemptNfc()
    }

    /**
     * Returns false when no reader holder exists, and true when no reader supports enhanced tap or
     * every such reader prefers NFC tap. For example, with readers A (supported, preferred) and B
     * (unsupported), the filter keeps only A, so the result is true; if A did not prefer NFC tap,
     * it would be false.
     */
    private fun hasEnhancedTapReaders(): Boolean {
        val readers = stateHolderRef.reader?.readers() ?: return false
        val nfcTapReaders = readers.filter { it.isEnhancedTapSupported }
        return nfcTapReaders.isEmpty() ||
            nfcTapReaders.all { it.isNfcTapPreferred }
    }

    override fun onStatusUpdate(status: Int) {
    }

    override fun onFragmentReceived(bArr: ByteArray) {
        val sessionObj = session
        sessionObj?.report?.fragmentReceived(bArr)
    }

    override fun onConnectionReady() {
    }

    override fun onFragmentSending(bArr: ByteArray) {
        val sessionObj = session
        sessionObj?.report?.sendingFragment(bArr)
    }

    /**
     * Wraps the end-of-transfer bytes, posts a closed event on SUCCESS and a failed event with the
     * EOT status otherwise, and then passes the report and `startTime` to the event sink.
     */
    override fun onEotReceived(bArr: ByteArray) {
        val sessionObj = session
        if (sessionObj != null) {
            val eot = EotMessage(bArr)
            sessionObj.report.onEotReceived(eot)
            if (eot.status() == OpeningStatus.SUCCESS) {
                onReaderConnectionClosed(
                    sessionObj.action.reader(),
                    OpeningResult(eot.status(), eot.code(), sessionObj.action.openingType())
                )
            } else {
                onReaderConnectionFailed(sessionObj.action.reader(), sessionObj.action.openingType(), eot.status())
            }
            eventSink.onEot(sessionObj.report, startTime)
        }
    }

    override fun onScanStarted() {
    }

    override fun onScanStopped() {
    }

    override fun onAdvertiseStarted() {
    }

    override fun onAdvertiseStopped() {
    }

    /**
     * Non-CLOSED states are logged as a sentence-case name appended to a prefix produced by the
     * helper call. For example, a name like `ABC_DEF` becomes "Abc def".
     */
    override fun onSessionStateChanged(sessionState: SessionState) {
        val sessionObj = session
        if (sessionObj != null) {
            if (sessionState == SessionState.CLOSED) {
                sessionObj.report.onClose()
            } else {
                val logMessage = sessionState.name
                    .substring(0, 1)
                    .uppercase(Locale.ROOT) +
                    sessionState.name
                        .substring(1)
                        .lowercase(Locale.ROOT)
                        .replace('_', ' ')
                sessionObj.report.logEvent(
                    u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                        "",
                        (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75666).toChar(),
                        (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee1).toChar()
                    ) + logMessage
                )
            }
        }
    }

    override fun onReaderEnabled() = onReaderStateChanged()

    override fun onReaderDisabled() = onReaderStateChanged()

    /**
     * Schedules a full stop only in DUAL mode, and only when HCE is enabled, NFC attempts are
     * allowed and `hasEnhancedTapReaders` holds.
     */
    fun onReaderStateChanged() {
        val scanConfig = scanConfiguration
        if (scanConfig?.bluetoothMode() == BluetoothMode.DUAL &&
            NfcSupportHelper.isNfcHceEnabled(context) && canAttemptNfc() && hasEnhancedTapReaders()
        ) {
            scheduleStopWith()
        }
    }

    override fun onServerStarted() {
    }

    override fun onServerStopped() {
    }

    override fun onConnectionRejected() {
    }

    override fun onServiceRegistered() {
    }

    override fun onReset() {
    }

    override fun onDeviceDisconnected(device: BleDevice?, sessionState: SessionState) {
        (getLorvoTor() as ExtendedLorvoTor).listener?.onDisconnected()
        val sessionObj = session
        if (sessionObj != null) {
            sessionObj.report.onDisconnect(sessionState)
            // Compares by identity with the session's device. Only that device's lease is
            // released, and only then does a deferred stop get retried, so `cleanup` can now
            // proceed past its ownership check.
            if (device === sessionObj.device) {
                requireLorvoTor().release(device)
                // A stop deferred while this device was busy runs now
                if (awaitingNfc) {
                    scheduleStopWith()
                }
            }
        }
    }

    /**
     * Returns null, with no session recorded, when the device lease cannot be acquired. Otherwise
     * it uses the known reader for the address or builds a new record from the config, and
     * replaces any previous session.
     */
    override fun createSession(device: BleDevice): GattSession? {
        if (!requireLorvoTor().tryAcquire(device)) return null

        val reader = stateHolderRef.reader?.findByAddress(device.address())
            ?: DeviceRecord(device.address(), device.getName(), bleConfig.createRecord())

        val action = OpeningTriggerAction.openReader(reader, OpeningType.PROXIMITY_ENHANCED)
        val report = BleSessionReport(action)
        session = OpeningSession(device, action, report)
        eventSink.onSessionStarted()
        onReaderConnectionOpened(action.reader(), action.openingType())
        return readerFilter.create(bleConfig, this, looper, sessionFactoryRef)
    }

    override fun onReaderConnectionOpened(reader: Reader, openingType: OpeningType) {
        CallbackDispatcher2.getInstance(context).post(ReaderEvent.opened(reader, openingType))
    }

    override fun onReaderConnectionFailed(reader: Reader?, openingType: OpeningType?, openingStatus: OpeningStatus) {
        CallbackDispatcher2.getInstance(context).post(ReaderEvent.failed(reader, openingType, openingStatus))
    }

    override fun onReaderConnectionClosed(reader: Reader?, openingResult: OpeningResult) {
        CallbackDispatcher2.getInstance(context).post(ReaderEvent.closed(reader, openingResult))
    }

    /**
     * DUAL mode tears everything down through a posted stop, which also unregisters this receiver.
     * PERIPHERAL mode only disconnects and resets, keeping the receivers so that
     * `onBluetoothEnabled` can reconnect.
     */
    override fun onBluetoothDisabling() {
        scanConfiguration?.let {
            if (it.bluetoothMode() == BluetoothMode.DUAL) {
                scheduleStopWith()
            } else if (it.bluetoothMode() == BluetoothMode.PERIPHERAL) {
                connection?.disconnect()
                scanner?.reset()
            }
        }
    }

    override fun onBluetoothDisabled() {
    }

    /**
     * Only PERIPHERAL mode resumes here; after a DUAL stop, the Bluetooth receiver is no longer
     * registered.
     */
    override fun onBluetoothEnabled() {
        scanConfiguration?.let {
            if (it.bluetoothMode() == BluetoothMode.PERIPHERAL) {
                connection?.connect()
                scanner?.start()
            }
        }
    }

    /**
     * In DUAL mode, only known readers that support enhanced tap are accepted, and an unknown
     * address gives false. Every other mode, including no configuration at all, accepts any
     * address.
     */
    override fun isReaderSupported(address: String): Boolean {
        if (scanConfiguration?.bluetoothMode() == BluetoothMode.DUAL) {
            val reader = stateHolderRef.reader?.findByAddress(address)
            return reader?.isEnhancedTapSupported ?: false
        }
        return true
    }

    /**
     * Without an active session, the failed event is posted with null reader and opening type.
     */
    override fun onTimeout(reason: TimeoutReason, statusCode: Long) {
        connection?.cancel(false)
        session?.report?.onTimeout(reason)
        val reader = session?.action?.reader()
        val openingType = session?.action?.openingType()
        onReaderConnectionFailed(reader, openingType, OpeningStatus.TIMED_OUT)
    }

    companion object {

        /**
         * Must follow `startScanning`, because `loadStartTime` dereferences the scanner with `!!`.
         */
        @JvmStatic
        fun initialize(self: BleOpeningController) {
            loadStartTime(self)
        }

        @JvmStatic
        fun startScanning(self: BleOpeningController, context: Context, configuration: ScanConfiguration) {
            startScanInternal(self, context, configuration)
        }

        @JvmStatic
        fun stopScanning(self: BleOpeningController, function: (() -> Unit)?) {
            cleanup(self, function)
        }

        /**
         * Reader IDs come from the API controller's own scan configuration, not from the
         * `configuration` argument; that argument supplies only the stored mode and the bridge's
         * reported mode. The scanner is created but not started here.
         */
        private fun startScanInternal(self: BleOpeningController, context: Context, configuration: ScanConfiguration) {
            self.context = context
            self.awaitingNfc = false
            self.scanConfiguration = configuration

            val readerKeys = MobileKeysApi.getInstance().readerConnectionController.scanConfiguration
                .lockServiceCodeUuids().keys
            val readerIds = readerKeys.toList()
            val bleConfig = BleConfig(readerIds)
            self.bleConfig = bleConfig

            self.scanner = BridgeFactory.create(
                context,
                CallbackDispatcher2.getInstance(context),
                bleConfig,
                object : ReaderEventSink {
                    override fun bluetoothMode() = configuration.bluetoothMode()
                    override fun onScanEvent(event: ScanEvent) {}
                },
                self
            )

            val lorvoTor = self.getNfcLorvoTor()
            // `!!` throws if the API's instance is not an `ExtendedLorvoTor`, leaving the setup
            // unfinished.
            self.eventSink = EventSink(lorvoTor!!.timingReporter())

            val connection = self.connectionFactory.createSession(
                self.looper,
                context,
                self,
                self.bleConfig
            )
            // The connection is opened before it is stored, and the receivers are registered last,
            // so state broadcasts arrive only once the scanner and connection exist.
            connection.connect()
            self.connection = connection

            val handler = ReaderStateReceiver(context, self)
            handler.register()
            self.handler = handler

            val receiver = BluetoothStateChangeReceiver(self, context)
            receiver.register()
            self.bluetoothReceiver = receiver
        }

        /**
         * The Bluetooth receiver is unregistered and nulled, but `handler` keeps its reference.
         */
        private fun cleanup(self: BleOpeningController, function: (() -> Unit)?) {
            self.handler?.unregister()
            self.bluetoothReceiver?.unRegister()
            self.bluetoothReceiver = null

            // While the session's device is still busy, the stop waits for its disconnect
            val sessionObj = self.session
            // If the session's device is still owned, the stop is parked: the first request stores
            // its callback, later ones are ignored, and `onDeviceDisconnected` later posts another
            // stop.
            if (sessionObj != null && self.requireLorvoTor().isOwnedBy(sessionObj.device)) {
                if (self.awaitingNfc) return
                self.awaitingNfc = true
                self.onReady = function
                return
            }

            self.scanner?.reset()

            self.connection?.let {
                it.disconnect()
                self.connection = null
            }

            // A saved `onReady` returns Unit when invoked, so the `?:` branch is skipped and the
            // current `function` runs only when no deferred callback exists.
            self.onReady?.invoke() ?: function?.invoke()
            self.onReady = null

            self.pendingStart = false
            self.reconnectPending = false
        }

        @JvmStatic
        private fun loadStartTime(self: BleOpeningController) {
            val scanner = self.scanner!!

            self.session = null

            val method: Method = Class.forName(
                u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                    "",
                    (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699736.toInt()).toChar(),
                    (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7560f).toChar(),
                    (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699733.toInt()).toChar()
                )
            ).getMethod(
                u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                    "",
                    (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d278.toInt()).toChar(),
                    (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee3).toChar()
                )
            )
            val startTimeValue = try {
                method.invoke(null)
            } catch (e: InvocationTargetException) {
                // Unwraps the reflective wrapper so that callers see the invoked method's own
                // exception.
                throw e.cause!!
            }
            self.startTime = startTimeValue as Long

            scanner.start()
        }
    }

    /**
     * Groups the leased device, the opening action and the report; `onDeviceDisconnected` matches
     * a disconnect to this session by comparing `device` by identity.
     */
    data class OpeningSession(
        val device: Device,
        val action: OpeningTriggerAction,
        val report: BleSessionReport
    )
}
