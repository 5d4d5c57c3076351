package app.logging

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import com.assaabloy.mobilekeys.api.ble.BluetoothMode
import com.assaabloy.mobilekeys.api.ble.BluetoothStateChangeReceiver
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration

/**
 * Central mode: the phone scans for readers (BleScanner), hands each scan to the opening triggers of the
 * scan configuration and opens the reader a trigger picks, once OpeningRouter lets it go over BLE.
 * Its work runs on the looper thread; Bluetooth turned off stops the scan, turned on starts it again.
 * The mode controller hears when it is busy with a reader or idle again.
 */
class CentralControllerView(
    private val looper: LooperThread,
    private val listener: ReaderSession,
    private val scanCache: ScanCache
) : ReaderEventSink, BluetoothStateChangeReceiver.BluetoothStateChangedListener, OpeningListener, FailureListener {

    private var context: Context? = null
    private var configuration: ScanConfiguration? = null
    private var scanner: BleScanner? = null
    private var stateReceiver: BluetoothStateChangeReceiver? = null
    private var opening: Reader? = null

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

    inner class GattCallback : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                listener.onCentralConnected()
                gatt.discoverServices()
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                gatt.close()
                opening = null
                listener.onCentralDisconnected()
                listener.onCentralIdle()
            }
        }
    }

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
         * Connects to the picked reader over GATT. Connected: its services are discovered; disconnected or
         * failed: the controller is idle again. The session over the services (BaseGattClient) is not
         * written yet.
         */
        @JvmStatic
        fun openReader(controller: CentralControllerView, reader: Reader, openingType: OpeningType) {
            val context = controller.context ?: return
            controller.listener.onCentralBusy()
            val device = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
                .getRemoteDevice(reader.address())
            device.connectGatt(context, false, controller.GattCallback())
        }
    }
}
