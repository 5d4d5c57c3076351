/*
 * Coordinates a central controller and a peripheral controller, choosing which runs from the scan
 * configuration's Bluetooth mode, the screen state and the NFC settings. configureModes builds the
 * controllers for a mode, and startControllers and applyModeChange start them. applyMode stops
 * them and can run a callback once every stop has completed. Mode changes arrive through
 * onModeChanged. In dual mode, screen events and the central controller's idle and busy callbacks
 * decide whether the peripheral side runs next to the central one.
 */
package app.logging

import android.content.Context
import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.ble.BleSupportHelper
import com.assaabloy.mobilekeys.api.ble.BluetoothMode
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import com.assaabloy.mobilekeys.api.ble.util.ScreenOnOffReceiver
import com.assaabloy.mobilekeys.api.hce.NfcParameters
import com.assaabloy.mobilekeys.api.hce.NfcSupportHelper
import java.util.concurrent.Semaphore

/**
 * Controls switching between central and peripheral Bluetooth modes,
 * depending on config and screen state.
 */
class DualModeController(
    private val context: Context,
    private val scanConfiguration: ScanConfiguration,
    private val settings: LooperThread,
    private val lorvoTor: MobileKeys
) : ScreenOnOffReceiver.ScreenOnOffListener, app.logging.ReaderSession, BluetoothModeNotifier.ModeListener {

    /**
     * Registered only by configureModes when the configured mode is DUAL, so that screen on and
     * off events reach this class; applyMode unregisters it first.
     */
    private var screenReceiver: ScreenOnOffReceiver? = null
    private var centralController: app.logging.CentralControllerView? = null
    private var peripheralController: app.logging.BleOpeningController? = null
    /**
     * The same instance is handed to every peripheral controller created, so reader state survives
     * when configureModes replaces that controller.
     */
    private var stateHolder: StateHolder = StateHolder()

    /**
     * Stops the controllers used by the given mode.
     * Runs callback once they have all stopped.
     */
    fun applyMode(mode: BluetoothMode = bluetoothMode, withReader: Boolean = true, callback: (() -> Unit)? = null) {
        screenReceiver?.unRegister()
        if (withReader) scanConfiguration.ЪЪЪ042AЪ042A042A()
        // One permit for each side the mode uses: DUAL gives 2, and CENTRAL or PERIPHERAL gives 1.
        val usedCount = listOf(mode.peripheral, mode.central).count { it }
        val semaphore = Semaphore(usedCount)
        // Each stop takes one permit and gives it back when the stop completes. A null controller
        // takes none, so its permit stays free.
        if (mode.central && centralController != null) {
            semaphore.acquire()
            centralController?.runAction { semaphore.release() }
        }
        if (mode.peripheral && peripheralController != null) {
            semaphore.acquire()
            peripheralController?.scheduleStopWith { semaphore.release() }
        }
        callback?.let {
            // Waits off the calling thread. Acquiring all usedCount permits blocks until every
            // pending stop has released, and only then is the callback posted to the looper. For
            // example, DUAL with both controllers set leaves 0 permits until both stops finish.
            DeviceCapabilities.execute {
                semaphore.acquire(usedCount)
                settings.post(CallbackRunner(it))
            }
        }
    }

    /**
     * Read fresh from the scan configuration on each access, so during a change it can differ from
     * the mode passed to a method.
     */
    private val bluetoothMode: BluetoothMode
        get() = scanConfiguration.bluetoothMode()

    private val isNfcAttemptEnabled: Boolean
        get() = nfcParameters.attemptNfcPredicate().attemptNfc()

    private val isNfcAttemptWithScreenOffEnabled: Boolean
        get() = nfcParameters.attemptNfcWithScreenOff()

    /**
     * Applies the current mode and restarts everything as needed.
     */
    fun reapplyCurrentMode() {
        configureModes(bluetoothMode)
        startControllers(bluetoothMode)
    }

    /**
     * Sets up the right controllers for the given mode.
     */
    fun configureModes(mode: BluetoothMode) {
        if (mode.central) centralController = createCentralController(settings, lorvoTor)
        if (mode.peripheral) {
            peripheralController = createPeripheralController(settings, lorvoTor)
            // Tests the configured mode, not the argument. configureModes(PERIPHERAL) during a
            // CENTRAL-to-DUAL change still registers the receiver once the configuration reports
            // DUAL.
            if (bluetoothMode == BluetoothMode.DUAL) {
                screenReceiver = ScreenOnOffReceiver(this, context).also { it.register() }
            }
        }
    }

    /**
     * Creates a central mode controller.
     */
    fun createCentralController(looper: LooperThread, keys: MobileKeys): app.logging.CentralControllerView {
        return app.logging.CentralControllerView(looper, this, ScanCache(), app.logging.ApduSession2(), app.logging.SeosApduChannel(keys, ScriptableStatus.DEFAULT))
    }

    /**
     * Creates a peripheral mode controller.
     */
    fun createPeripheralController(looper: LooperThread, keys: MobileKeys): app.logging.BleOpeningController {
        return app.logging.BleOpeningController(looper, app.logging.ConnectionProvider(false), app.logging.ApduSession2(), app.logging.SeosApduChannel(keys, ScriptableStatus.DEFAULT), stateHolder)
    }

    /**
     * Switches controllers as needed for the mode.
     */
    fun applyModeChange(mode: BluetoothMode = bluetoothMode, withReader: Boolean = true) {
        if (withReader) scanConfiguration.Ъ042A042AЪЪ042A042A(this)
        // DUAL counts as central here, so only the central controller starts. The peripheral side
        // is left to onCentralIdle and onScreenOff.
        if (mode.central) centralController?.start(context, scanConfiguration) else peripheralController?.scheduleStart()
    }

    /**
     * Applies mode change if possible.
     */
    override fun onModeChanged(oldMode: BluetoothMode, newMode: BluetoothMode) {
        if (oldMode == newMode) return

        // Central keeps running. Only the peripheral controller is built, and CloseTask for this
        // controller is posted to the looper.
        if (oldMode == BluetoothMode.CENTRAL && newMode == BluetoothMode.DUAL) {
            configureModes(BluetoothMode.PERIPHERAL)
            settings.post(CloseTask(this))
            return
        }

        // Only the peripheral side is stopped, and the reader call in applyMode is skipped, so
        // central keeps running.
        if (oldMode == BluetoothMode.DUAL && newMode == BluetoothMode.CENTRAL) {
            applyMode(BluetoothMode.PERIPHERAL, false)
            return
        }

        // Any other change stops everything the old mode used, then rebuilds and starts
        // controllers for the configured mode.
        applyMode(oldMode)
        reapplyCurrentMode()
        restartMode()
    }

    /**
     * Loads NFC settings for the current reader.
     */
    val nfcParameters: NfcParameters
        get() = MobileKeysApi.getInstance().readerConnectionController.nfcParameters

    /**
     * Releases the central controller and stops the peripheral one.
     */
    override fun onReleased() {
        if (bluetoothMode.central) centralController?.release()
        if (bluetoothMode.peripheral) {
            peripheralController?.let {
                // In DUAL the stop is scheduled; otherwise the scanner is stopped directly.
                if (bluetoothMode == BluetoothMode.DUAL) it.scheduleStopWith() else it.stopScanner()
            }
        }
    }

    /**
     * Restarts the mode from scratch.
     */
    fun restartMode() {
        applyModeChange(bluetoothMode)
    }

    /**
     * Starts controllers based on the mode flags.
     */
    fun startControllers(mode: BluetoothMode) {
        if (mode.central) centralController?.start(context, scanConfiguration)
        // The peripheral controller starts here only in pure PERIPHERAL mode. In DUAL it is
        // started later by screen or central-idle events.
        if (mode.peripheral && mode == BluetoothMode.PERIPHERAL) peripheralController?.startWithConfig(context, scanConfiguration)
    }

    /**
     * Screen went off: in dual mode, start the peripheral controller
     * if NFC is on but can't be used with the screen off.
     */
    override fun onScreenOff() {
        if (bluetoothMode == BluetoothMode.DUAL) {
            // Every condition must hold: central exists and is running, the peripheral scanner is
            // inactive, HCE is on, and NFC attempts are on but not with the screen off. The start
            // and the schedule are each skipped if already done or pending, which avoids duplicate
            // starts.
            peripheralController?.let { key ->
                if (centralController != null && !key.isScannerActive
                    && NfcSupportHelper.isNfcHceEnabled(context)
                    && isNfcAttemptEnabled && !isNfcAttemptWithScreenOffEnabled
                ) if (centralController!!.isRunning) {
                    if (!key.isStarted) key.startWithConfig(context, scanConfiguration)
                    if (!key.isReconnectPending) key.scheduleStart()
                }
            }
        }
    }

    /**
     * Screen came on: stop BLE peripheral scan if NFC is active.
     */
    override fun onScreenOn() {
        // With the screen on, HCE enabled and NFC attempts enabled, the peripheral side is stopped
        // in DUAL mode.
        if (bluetoothMode == BluetoothMode.DUAL && peripheralController != null
            && NfcSupportHelper.isNfcHceEnabled(context)
            && isNfcAttemptEnabled
        ) {
            peripheralController!!.scheduleStopWith()
        }
    }

    override fun onCentralConnected() {
    }

    /**
     * In dual mode, start the peripheral controller if needed, unless NFC is preferred.
     */
    override fun onCentralIdle() {
        if (bluetoothMode == BluetoothMode.DUAL) {
            // The peripheral side starts when its scanner is inactive and one of these holds: HCE
            // is off, NFC attempts are off, or screen-off attempts are off while DeviceFlags is
            // not enabled.
            peripheralController?.let { controller ->
                if (!controller.isScannerActive &&
                    (!NfcSupportHelper.isNfcHceEnabled(context) || !isNfcAttemptEnabled ||
                     (!isNfcAttemptWithScreenOffEnabled) && !DeviceFlags.isEnabled(context))
                ) {
                    if (!controller.isStarted) controller.startWithConfig(context, scanConfiguration)
                    if (!controller.isReconnectPending) controller.scheduleStart()
                }
            }
        }
    }

    /**
     * In dual mode, stop the peripheral scan if running.
     */
    override fun onCentralBusy() {
        // While central is busy the peripheral scan is stopped. onCentralIdle may start it again.
        if (bluetoothMode == BluetoothMode.DUAL) peripheralController?.let {
            if (it.isScannerActive) it.scheduleStopWith()
        }
    }

    override fun onCentralDisconnected() {
    }

    data class StateHolder(var reader: ReaderState? = null)

    companion object {
        @JvmStatic
        fun startPeripheralIfNeeded(controller: DualModeController) {
            // Acts only when HCE is off, BLE is on and central is running.
            // startControllers(PERIPHERAL) then calls startWithConfig, and
            // applyModeChange(PERIPHERAL, false) schedules a peripheral start without the reader
            // call.
            if (!NfcSupportHelper.isNfcHceEnabled(controller.context) && BleSupportHelper.isBleEnabled(controller.context)) {
                controller.centralController?.let {
                    if (it.isRunning) {
                        val peripheral = BluetoothMode.PERIPHERAL
                        controller.startControllers(peripheral)
                        controller.applyModeChange(peripheral, false)
                    }
                }
            }
        }
    }
}
