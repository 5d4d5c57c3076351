package app.logging

import android.os.Handler
import android.os.Looper
import com.assaabloy.seos.access.apdu.StatusWord
import java.io.ByteArrayOutputStream

/**
 * The reader session over GATT. Each frame on the session characteristic starts with a header byte:
 * [LAST] for the last (or only) fragment of an APDU, [MORE] for a fragment that others follow, [EOT] for the
 * reader's end of transmission (EotMessage). A whole command from the reader goes to the applet channel;
 * its response goes back in fragments that fit the agreed MTU. A command left unfinished for the fragment
 * timeout is dropped.
 */
class ApduSession2 : SessionFactory {
    override fun create(config: BleConfig, listener: GattSessionListener, looper: LooperThread, channel: ReaderChannel): GattSession =
        FrameSession(config, listener, channel.duplicate())

    private class FrameSession(
        private val config: BleConfig,
        private val listener: GattSessionListener,
        private val channel: ReaderChannel
    ) : GattSession {
        private val handler = Handler(Looper.getMainLooper())
        private val command = ByteArrayOutputStream()
        private val outgoing = ArrayDeque<ByteArray>()
        private var payloadSize = DEFAULT_MTU - ATT_HEADER - 1
        private var address: String? = null
        private var opened = false
        private val fragmentTimeout = Runnable {
            command.reset()
            listener.onTimeout(TimeoutReason.FRAGMENT, config.getApduFragmentTimeout().toLong())
        }

        override val isReady: Boolean
            get() = outgoing.isNotEmpty()

        override fun toBytes(): ByteArray = outgoing.removeFirst().also { listener.onFragmentSending(it) }

        override fun setStatus(mtu: Int) {
            payloadSize = mtu - ATT_HEADER - 1
            listener.onStatusUpdate(mtu)
        }

        override fun markReceived() {
            handler.removeCallbacks(fragmentTimeout)
        }

        override fun setResponse(data: ByteArray) {
            if (data.isEmpty()) return
            val payload = data.copyOfRange(1, data.size)
            if (data[0] == EOT) {
                listener.onEotReceived(payload)
                return
            }
            listener.onFragmentReceived(data)
            command.write(payload)
            if (data[0] == MORE) {
                handler.postDelayed(fragmentTimeout, config.getApduFragmentTimeout().toLong())
                return
            }
            val response = try {
                if (!opened) channel.getAtr()
                opened = true
                channel.transmit(command.toByteArray())
            } catch (e: SessionException) {
                StatusWord.UNKNOWN.toBytes()
            }
            command.reset()
            var offset = 0
            do {
                val end = minOf(offset + payloadSize, response.size)
                outgoing.addLast(byteArrayOf(if (end < response.size) MORE else LAST) + response.copyOfRange(offset, end))
                offset = end
            } while (offset < response.size)
        }

        override fun reset() {
            handler.removeCallbacks(fragmentTimeout)
            command.reset()
            outgoing.clear()
            if (opened) channel.close()
            opened = false
        }

        /** A session serves the one reader it was first asked about. */
        override fun matches(device: BleDevice): Boolean {
            if (address == null) address = device.address()
            return address == device.address()
        }
    }

    companion object {
        const val LAST: Byte = 0
        const val MORE: Byte = 1
        const val EOT: Byte = 2
        private const val DEFAULT_MTU = 23
        private const val ATT_HEADER = 3
    }
}
