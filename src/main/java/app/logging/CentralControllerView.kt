package app.logging

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import com.assaabloy.mobilekeys.api.ble.BluetoothMode
import com.assaabloy.mobilekeys.api.ble.BluetoothStateChangeReceiver
import com.assaabloy.mobilekeys.api.ble.OpeningResult
import com.assaabloy.mobilekeys.api.ble.OpeningStatus
import com.assaabloy.mobilekeys.api.ble.OpeningTrigger
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import com.assaabloy.mobilekeys.api.ble.SessionState

/**
 * Central mode: the phone scans for readers (BleScanner), hands each scan to the opening triggers of the
 * scan configuration and opens the reader a trigger picks over GATT (GattConnector), once OpeningRouter lets
 * it go over BLE. Its work runs on the looper thread; Bluetooth turned off stops the scan, turned on starts
 * it again. The mode controller hears when it is busy with a reader, connected, or idle again. Over the
 * connection the reader session (sessionFactory, on a duplicate of the applet channel) answers the reader;
 * the opening's start and its end, as the reader's end of transmission tells it, go to the registered
 * reader connection listeners and to the trigger that picked the reader.
 */
class CentralControllerView(
    private val looper: LooperThread,
    private val listener: ReaderSession,
    private val scanCache: ScanCache,
    private val sessionFactory: SessionFactory,
    private val channel: ReaderChannel
) : ReaderEventSink, BluetoothStateChangeReceiver.BluetoothStateChangedListener, OpeningListener, FailureListener,
    GattStateListener, GattClientSource, GattSessionListener {

    private var context: Context? = null
    private var configuration: ScanConfiguration? = null
    private var scanner: BleScanner? = null
    private var stateReceiver: BluetoothStateChangeReceiver? = null
    private var opening: Reader? = null
    private var openingTrigger: OpeningTrigger? = null
    private var openingType: OpeningType = OpeningType.PROXIMITY

    @Volatile
    var isRunning = false
        private set

    fun start(context: Context, configuration: ScanConfiguration) {
        looper.post(ScanStartTask(this, context, configuration))
    }

    fun stop() {
        looper.post(ScanStopTask(this))
    }

    /** Stops scanning, then runs the callback. */
    fun runAction(callback: () -> Unit) {
        looper.post(CallbackTask(this, callback))
    }

    /** The triggers are done with: they are destroyed and the seen readers forgotten. */
    fun release() {
        looper.post {
            configuration?.openingTriggers()?.forEach { it.onDestroy() }
            scanCache.clear()
        }
    }

    /** The readers seen by the scan. */
    fun readers(): List<Reader> = scanCache.readers()

    override fun bluetoothMode(): BluetoothMode = configuration?.bluetoothMode() ?: BluetoothMode.CENTRAL

    override fun onScanEvent(event: ScanEvent) {
        val reader = scanCache.update(event)
        if (opening != null) return
        for (trigger in configuration?.openingTriggers() ?: emptyList()) {
            val action = trigger.onScanReceived(reader)
            if (action.action() != OpeningTriggerAction.OpeningAction.OPEN) continue
            if (OpeningRouter.route(context, trigger, action.openingType(), action.reader(), this, this)) {
                opening = action.reader()
                openingTrigger = trigger
                looper.post(OpenTask(this, action.reader(), action.openingType()))
            }
            return
        }
    }

    /** A network opening: the network reader controller takes it (not joined to the central mode yet). */
    override fun onOpening(reader: Reader, method: OpeningType, success: Boolean) {
    }

    override fun onFailure() {
    }

    override fun onBluetoothDisabling() {
    }

    override fun onBluetoothDisabled() {
        scanner?.stop()
    }

    override fun onBluetoothEnabled() {
        if (isRunning) scanner?.start()
    }

    override fun onSessionStateChanged(state: SessionState) {
        when (state) {
            SessionState.CONNECTED -> listener.onCentralConnected()
            SessionState.SUBSCRIBED -> post(ReaderEvent.opened(opening, openingType))
            SessionState.DISCONNECTED -> {
                opening = null
                listener.onCentralDisconnected()
                listener.onCentralIdle()
            }
            else -> {}
        }
    }

    /** The picked reader could not be reached: its trigger hears the opening ended out of range. */
    override fun onConnectionError(errorCode: Int) {
        val reader = opening ?: return
        openingTrigger?.onSessionFinished(reader.address(), OpeningStatus.OUT_OF_RANGE, openingType)
    }

    /** The reader's end of transmission ends the opening: closed with the reader's result, or failed. */
    override fun onEotReceived(bArr: ByteArray) {
        val reader = opening ?: return
        val eot = EotMessage(bArr)
        openingTrigger?.onSessionFinished(reader.address(), eot.status(), openingType)
        post(if (eot.status() == OpeningStatus.SUCCESS) ReaderEvent.closed(reader, OpeningResult(eot.status(), eot.code(), openingType))
            else ReaderEvent.failed(reader, openingType, eot.status()))
    }

    /** A command of the reader was left unfinished: the opening failed, timed out. */
    override fun onTimeout(reason: TimeoutReason, statusCode: Long) {
        opening?.let { post(ReaderEvent.failed(it, openingType, OpeningStatus.TIMED_OUT)) }
    }

    override fun onStatusUpdate(status: Int) {
    }

    override fun onFragmentReceived(bArr: ByteArray) {
    }

    override fun onConnectionReady() {
    }

    override fun onFragmentSending(bArr: ByteArray) {
    }

    override fun onConnectionRejected() {
    }

    override fun onServiceRegistered() {
    }

    private fun post(event: ReaderEvent) = CallbackDispatcher2.getInstance(context).post(event)

    /** The central mode connects at once, over LE, and asks for a larger MTU. */
    override fun autoConnect(): Boolean = false
    override fun transportFlags(): Int = BluetoothDevice.TRANSPORT_LE
    override fun physicalFlags(): Int = BluetoothDevice.PHY_LE_1M_MASK
    override fun shouldNegotiateMtu(): Boolean = true

    companion object {
        @JvmStatic
        fun startScanning(controller: CentralControllerView, context: Context, configuration: ScanConfiguration) {
            if (controller.isRunning) return
            controller.context = context
            controller.configuration = configuration
            val scanner = controller.scanner
                ?: BleScanner(context, CallbackDispatcher2.getInstance(context), configuration, controller)
            controller.scanner = scanner
            controller.stateReceiver = BluetoothStateChangeReceiver(controller, context).also { it.register() }
            configuration.openingTriggers().forEach { it.onCreate(); it.onStart() }
            controller.isRunning = true
            scanner.start()
            controller.listener.onCentralIdle()
        }

        @JvmStatic
        fun stop(controller: CentralControllerView) {
            if (!controller.isRunning) return
            controller.scanner?.stop()
            controller.stateReceiver?.unRegister()
            controller.stateReceiver = null
            controller.configuration?.openingTriggers()?.forEach { it.onStop() }
            controller.isRunning = false
        }

        @JvmStatic
        fun stopScanning(controller: CentralControllerView, callback: () -> Unit) {
            stop(controller)
            callback()
        }

        /**
         * Connects to the picked reader over GATT (tried once more if the connection fails), subscribes
         * to its characteristic and runs the reader session over it.
         */
        @JvmStatic
        fun openReader(controller: CentralControllerView, reader: Reader, openingType: OpeningType) {
            val context = controller.context ?: return
            val configuration = controller.configuration ?: return
            controller.listener.onCentralBusy()
            controller.openingType = openingType
            val device = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
                .getRemoteDevice(reader.address())
            val session = controller.sessionFactory.create(BleConfig(configuration.lockServiceCodeUuids().keys.toList()),
                controller, controller.looper, controller.channel)
            GattConnector(context, CallbackDispatcher2.getInstance(context), configuration.lockServiceCodeUuids(),
                controller, controller, GattPolicy.Retry(1)).also { it.session = session }.open(device)
        }
    }
}
