/*
 * Runs an Android GATT server that offers one characteristic, writable without response and able
 * to notify, for each configured channel, and tracks at most one peer session at a time. start
 * opens the server and adds the services one at a time, each time waiting for the server callback
 * to release a semaphore; stop closes the server and reports any live connection as lost. Each on*
 * handler first checks the peer against currentConnection through checkConnection and returns
 * early on a mismatch. A peer can receive data only after its descriptor write has set notifying
 * and stored the UUIDs that sendMessage looks up. Every sessionState assignment is forwarded to
 * stateStore.
 */
package app.logging

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattService
import android.content.Context
import com.assaabloy.mobilekeys.api.ble.SessionState
import com.assaabloy.mobilekeys.common.tools.HexUtils
import java.util.Objects
import java.util.UUID
import java.util.concurrent.Semaphore
import org.slf4j.Logger
import text.MessageBuilder

open class GattServerController(
    callbackDispatcher: CallbackDispatcher2,
    context: Context,
    gattCallbacks: GattCallbacks,
    readerSettings: ReaderSettings,
) : ReaderConnection(callbackDispatcher, context, gattCallbacks, readerSettings) {

    private val logger: Logger = LoggerCache.getLogger(GattServerController::class.java)

    /**
     * Starts CLOSED. The setter forwards every assignment to stateStore, even when the new value
     * equals the old one, so a state change must go through this property and not through the
     * backing field.
     */
    private var sessionState: SessionState = SessionState.CLOSED
        get() = field
        set(value) {
            field = value
            stateStore.onSessionStateChanged(value)
        }

    /**
     * Non-null only between a successful start and stop; sendMessage, connectDevice and onTimeout
     * do nothing useful while it is null.
     */
    private var gattServer: BluetoothGattServer? = null
    /**
     * Holds the GattServerCallback created in start, not a peer connection; stop clears it.
     */
    private var connection: GattServerCallback? = null
    /**
     * This field and characteristicUuid are set only by onDescriptorWrite, so sendMessage cannot
     * look up the characteristic before a peer has subscribed.
     */
    private var serviceUuid: UUID? = null
    private var characteristicUuid: UUID? = null
    /**
     * The single active peer. connectDevice refuses a second peer while this is set, and
     * onConnectionLost and onTimeout clear it.
     */
    private var currentConnection: Connection? = null

    /**
     * Ties the peer's scan record and live BluetoothDevice to its session; bindDevice replaces
     * only device, so scanResult and credentials stay the same objects.
     */
    data class Connection(
        val scanResult: BleDevice,
        val device: BluetoothDevice,
        val credentials: GattSession
    )

    /**
     * Returns the current connection if it belongs to [device]; otherwise logs the problem and runs [exitCondition].
     */
    private inline fun checkConnection(
        action: String,
        device: BluetoothDevice,
        exitCondition: () -> Nothing
    ): Connection {
        /**
         * Copied to a local so the null check smart-casts it; because exitCondition returns
         * Nothing, connection is non-null after this block.
         */
        val connection = currentConnection
        if (connection == null) {
            logger.error(MessageBuilder.build(action).append(u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("", (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699742.toInt()).toChar(), (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee1).toChar())).toString())
            exitCondition()
        }
        /**
         * Peers are matched by address, not by object identity, since the platform may hand back a
         * different BluetoothDevice instance for the same peer.
         */
        if (device.address != connection.device.address) {
            logger.error(u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("", (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c6997da.toInt()).toChar(), (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c6997a5.toInt()).toChar(), (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7563d).toChar()) +
                    device.address +
                    u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("", (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7567e).toChar(), (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d295.toInt()).toChar(), (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699730.toInt()).toChar()) +
                    connection.device.address)
            exitCondition()
        }
        return connection
    }

    private fun bindDevice(credentials: Connection, device: BluetoothDevice) {
        // copy is shallow: the new Connection shares scanResult and credentials with the old one
        // and swaps in the latest device object.
        currentConnection = credentials.copy(device = device)
    }

    /**
     * Picks the next step from the session: a ready session moves to TRANSMIT and is sent at once
     * through sendMessage; otherwise the state becomes RECEIVE and nothing is sent until a later
     * characteristic write.
     */
    private fun transmitOrReceive(credentials: GattSession, deviceAddress: String) {
        if (credentials.isReady) {
            sessionState = SessionState.TRANSMIT
            sendMessage(deviceAddress, credentials.toBytes())
        } else {
            sessionState = SessionState.RECEIVE
            logger.javaClass
        }
    }

    fun connectDevice(device: BluetoothDevice) {
        gattServer?.let {
            // With no current connection, existing is null and never equals device.address, so
            // only a repeat attempt from the already bound peer returns here, before connect is
            // called.
            currentConnection?.device?.address.let { existing ->
                if (existing == device.address) return
            }

            it.connect(device, false)

            val disconnectSelf: (String) -> Unit = { msg ->
                logger.javaClass
                it.cancelConnection(device)
            }

            // Checked after connect, so a rejected peer is actively dropped through
            // cancelConnection rather than simply ignored.
            if (!stateStore.isReaderSupported(device.address)) {
                disconnectSelf(StringBuilder(u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("", (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e41).toChar(), (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7563a).toChar())).append(device.address).append(u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("", (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699765.toInt()).toChar(), (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee3).toChar())).append(device.address).toString())
                return
            }

            // Any other peer already bound means the new one is dropped; the session stays
            // single-peer.
            currentConnection?.let { existing ->
                disconnectSelf(StringBuilder(u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("", (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e25).toChar(), (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c69972b.toInt()).toChar(), (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699730.toInt()).toChar())).append(existing.device.address).append(u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("", (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75687).toChar(), (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7563e).toChar())).append(device.address).toString())
                return
            }

            val scanResult = BleDevice(device.address, device.name)
            logger.javaClass

            // The new peer is accepted only if a session is created and matches the scan record
            // built from this device; in that case state becomes CONNECTED, otherwise the link is
            // cancelled.
            val credentials = stateStore.createSession(scanResult)
            if (credentials != null && credentials.matches(scanResult)) {
                currentConnection = Connection(scanResult, device, credentials)
                sessionState = SessionState.CONNECTED
            } else {
                disconnectSelf(StringBuilder(u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("", (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x756bf).toChar(), (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee5).toChar())).append(scanResult.address()).toString())
            }
        } ?: logger.javaClass
    }

    fun onDeviceConnected(device: BluetoothDevice, status: Int) {
        // Inside these inline lambdas, return leaves the calling handler, so an unknown or
        // mismatched peer ends the handler after checkConnection has logged it.
        val connection = checkConnection("onDeviceConnected", device) { return }
        bindDevice(connection, device)
        connection.credentials.setStatus(status)
    }

    fun onDeviceDisconnected(device: BluetoothDevice) {
        logger.javaClass
        val connection = checkConnection("onDeviceDisconnected", device) { return }
        bindDevice(connection, device)
        transmitOrReceive(connection.credentials, device.address)
    }

    fun onDescriptorWrite(device: BluetoothDevice, descriptor: BluetoothGattDescriptor) {
        val connection = checkConnection("onDescriptorWrite", device) { return }
        connection.scanResult.setNotifying(true)
        // A later subscription overwrites these UUIDs, so sendMessage always targets the
        // characteristic whose descriptor was written most recently.
        characteristicUuid = descriptor.characteristic.uuid
        serviceUuid = descriptor.characteristic.service.uuid
        sessionState = SessionState.SUBSCRIBED
        bindDevice(connection, device)
    }

    fun onUnsubscribe(device: BluetoothDevice) {
        val connection = checkConnection("onUnsubscribe", device) { return }
        connection.scanResult.setNotifying(false)
        bindDevice(connection, device)
        sessionState = SessionState.UNSUBSCRIBED
    }

    fun onCharacteristicWrite(device: BluetoothDevice, data: ByteArray) {
        val connection = checkConnection("onCharacteristicWrite", device) { return }
        // The written bytes are stored on the session before transmitOrReceive runs, so a write
        // that completes the session's input triggers the reply in the same call.
        connection.credentials.markReceived()
        bindDevice(connection, device)
        HexUtils.toHex(data)
        logger.javaClass
        connection.credentials.setResponse(data)
        transmitOrReceive(connection.credentials, device.address)
    }

    /**
     * Sends only when the target address equals the bound peer's and that peer is notifying; every
     * other case, including no server, falls through and returns false.
     */
    override fun sendMessage(deviceAddress: String, message: ByteArray): Boolean {
        gattServer?.let { server ->
            currentConnection?.let { device ->
                if (device.scanResult.address() == deviceAddress && device.scanResult.isNotifying()) {
                    val characteristic = server.getService(serviceUuid).getCharacteristic(characteristicUuid)
                    return sendNotification(server, device.device, characteristic, message)
                }
            }
        }
        logger.javaClass
        return false
    }

    override fun sendNotification(
        server: BluetoothGattServer,
        device: BluetoothDevice,
        characteristic: BluetoothGattCharacteristic,
        message: ByteArray
    ): Boolean {
        characteristic.value = message
        // The false argument requests a notification, not an indication, so the result only
        // reports whether the platform queued the send.
        val success = server.notifyCharacteristicChanged(device, characteristic, false)
        logger.javaClass
        return success
    }

    override fun start(): Boolean {
        val callback = readerSettings
        // Starts with zero permits, so each acquire below blocks until the callback releases one;
        // one permit is consumed per added service.
        val latch = Semaphore(0)
        val mainCallback = callbackDispatcher

        val serverCallback = GattServerCallback(mainCallback, this) { _, _ ->
            latch.release()
        }
        connection = serverCallback

        bluetoothManager.openGattServer(context, serverCallback)?.let {
            gattServer = it
            LogFormat.format(it.hashCode())
            logger.javaClass
            for (channelId in callback.channels) {
                val channel = channelId.toInt()
                // The service UUID comes from the configured uuid plus the channel, the
                // characteristic UUID from version plus the channel, so each channel gets its own
                // pair.
                val svcUuid = AdvertisingConfig.deriveServiceUuid(callback.uuid, channel)
                val charUuid = AdvertisingConfig.deriveCharacteristicUuid(callback.version, channel)
                // UUID.fromString throws IllegalArgumentException if deviceName is not in UUID
                // form.
                val descUuid = UUID.fromString(callback.deviceName)

                Objects.toString(svcUuid)
                Objects.toString(charUuid)
                Objects.toString(descUuid)
                logger.javaClass

                serverCallback.setServer(it)

                val descriptor = BluetoothGattDescriptor(descUuid, 17).apply {
                    value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                }

                val svc = BluetoothGattService(svcUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY)
                val char = BluetoothGattCharacteristic(
                    charUuid,
                    BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE or BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ or BluetoothGattCharacteristic.PERMISSION_WRITE
                ).apply {
                    writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                    addDescriptor(descriptor)
                }

                svc.addCharacteristic(char)
                it.addService(svc)
                // Wait until the service has been added before adding the next one
                latch.acquire()
            }
            // Reached only after every channel's service has been added; if openGattServer returns
            // null, start returns false without notifying stateStore.
            stateStore.onServerStarted()
            return true
        }
        logger.javaClass
        return false
    }

    override fun stop(): Boolean {
        // The fields are cleared before onConnectionLost runs; that call still finds
        // currentConnection set, so stateStore hears about the lost peer. stop returns true even
        // when no server was open.
        gattServer?.let {
            LogFormat.format(it.hashCode())
            logger.javaClass
            it.close()
            gattServer = null
            connection = null
            serviceUuid = null
            characteristicUuid = null
            currentConnection?.let { lost -> onConnectionLost(lost.device) }
            stateStore.onServerStopped()
        }
        return true
    }

    override fun onTimeout(keepRunning: Boolean) {
        (gattServer?.let { server ->
            currentConnection?.let { cred ->
                logger.javaClass
                server.cancelConnection(cred.device)
                // Set before onConnectionLost so stateStore.onDeviceDisconnected receives TIMEOUT
                // as the final state; onConnectionLost then moves it to DISCONNECTED.
                sessionState = SessionState.TIMEOUT
                onConnectionLost(cred.device)
                currentConnection = null
            }
        } ?: logger.javaClass)

        // Advertising restarts only on request, whether or not a peer was connected.
        if (keepRunning) {
            logger.javaClass
            restartAdvertising()
        }
    }

    fun onConnectionLost(device: BluetoothDevice) {
        val connection = checkConnection("onConnectionLost", device) { return }
        // Reports the state that was in force before this call, then resets the session and clears
        // the peer so a new connectDevice can succeed.
        stateStore.onDeviceDisconnected(connection.scanResult, sessionState)
        connection.credentials.reset()
        sessionState = SessionState.DISCONNECTED
        currentConnection = null
    }

    fun getGattServer(): BluetoothGattServer? = gattServer

    fun setGattServer(server: BluetoothGattServer?) {
        gattServer = server
    }

    fun getCurrentConnection(): Connection? = currentConnection

    /**
     * Replaces the peer directly, with no checks and no change to sessionState.
     */
    fun setCurrentConnection(connection: Connection?) {
        currentConnection = connection
    }
}
