/*
 * Opens a GATT connection through the three-argument connectGatt, forwards connection errors to
 * the session listener, and after service discovery requests a connection priority. When MTU
 * negotiation is enabled it also requests an MTU of 517. Each request first records a new session
 * state, so the state shows the pending request before the stack answers.
 */
package app.logging

import android.annotation.TargetApi
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.content.Context
import android.os.Build
import com.assaabloy.mobilekeys.api.ble.SessionState
import com.assaabloy.mobilekeys.api.ble.util.GattErrors
import com.assaabloy.mobilekeys.api.ble.util.UuidPair
import org.slf4j.Logger

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
open class LollipopGattConnector(context: Context,
                                 dispatcher: CallbackDispatcher2,
                                 uuidPairs: Map<Int, UuidPair>,
                                 settings: GattStateListener,
                                 controller: GattClientSource,
                                 listener: GattPolicy.Retry) : ConnectingGattClient(context, dispatcher, uuidPairs, settings, controller, listener) {

    private val logger: Logger = LoggerCache.getLogger(LollipopGattConnector::class.java)

    /**
     * Passes the error code to the session listener unchanged, with no local handling.
     */
    override fun onConnectionError(errorCode: Int) {
        sessionListener.onConnectionError(errorCode)
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        // A status of -1 returns without changing session state. Any other value is logged as a
        // connection priority and passed to requestConnectionPriority.
        if (status == -1)
            return

        logger.debug("request connection priority {}", GattErrors.connectionPriorityToString(status))
        updateSessionState(SessionState.REQUEST_CONNECTION_PRIORITY)
        gatt.requestConnectionPriority(status)
    }

    override fun connect(bluetoothDevice: BluetoothDevice, gattCallback: GattClientCallback): BluetoothGatt? {
        // No transport argument is given, so the platform picks the transport. Auto-connect comes
        // from connectionSettings.
        return bluetoothDevice.connectGatt(context,
                connectionSettings.autoConnect(),
                gattCallback)
    }

    override fun shouldDisconnect(gatt: BluetoothGatt): Boolean {
        // With negotiation off, no request is sent and the result is false.
        if (!connectionSettings.shouldNegotiateMtu()) {
            return false
        }

        val maxMtu = 517
        logger.debug("requesting mtu update {}", maxMtu)
        updateSessionState(SessionState.REQUESTING_MTU_UPDATE)
        // Returns whether requestMtu was accepted. The size actually granted may be smaller and
        // arrives later through the GATT callback.
        return gatt.requestMtu(maxMtu)
    }
}
