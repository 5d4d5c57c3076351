/*
 * Opens a GATT connection to a device and then calls one extra no-argument method on the returned
 * BluetoothGatt through reflection. The other overrides do no work: shouldDisconnect always
 * answers false, and the service-discovery and connection-error hooks are empty, so those events
 * cause no action here.
 */
package app.logging

import android.annotation.TargetApi
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.content.Context
import com.assaabloy.mobilekeys.api.ble.util.UuidPair
import java.lang.reflect.Method
import org.slf4j.Logger

@TargetApi(19)
open class ConnectingGattClient(
    context: Context,
    callbackDispatcher: CallbackDispatcher2,
    uuids: Map<Int, UuidPair>,
    gattStateListener: GattStateListener,
    settings: GattClientSource,
    retry: GattPolicy.Retry
) :
    BaseGattClient(context, callbackDispatcher, uuids, gattStateListener, settings, retry) {
    private val logger: Logger =
        LoggerCache.getLogger(
            ConnectingGattClient::class.java
        )

    override fun connect(device: BluetoothDevice, callback: GattClientCallback): BluetoothGatt? {
        // context and connectionSettings are inherited from BaseGattClient; the autoConnect flag
        // decides whether the platform connects directly or waits until the device becomes
        // available.
        val gatt = device.connectGatt(context, connectionSettings.autoConnect(), callback)
        invokeGattMethod(gatt)
        return gatt
    }

    override fun shouldDisconnect(gatt: BluetoothGatt): Boolean {
        return false
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
    }

    override fun onConnectionError(errorCode: Int) {
    }

    /**
     * Invokes a no-argument method of the given [BluetoothGatt] looked up by reflection; failures are ignored.
     */
    private fun invokeGattMethod(gatt: BluetoothGatt) {
        try {
            // The name passed to getMethod is built at runtime by a helper from three chars, each
            // an int from another helper XORed with a fixed constant; getMethod finds only public
            // methods, looked up here with no parameter types.
            val localMethod: Method = gatt.javaClass.getMethod(u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("", (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699738.toInt()).toChar(), (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ec0).toChar(), (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d24c.toInt()).toChar()))
            localMethod.invoke(gatt)
        } catch (localException: Exception) {
        }
    }
}
