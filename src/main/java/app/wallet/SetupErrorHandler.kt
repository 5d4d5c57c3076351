/*
 * Handles the result of a wallet health check: with a non-empty match ID it restarts provisioning
 * through the wallet's implementation, otherwise it builds a message one character at a time
 * through reflected helper methods and hands it to reportSetupFailure. The reflected methods are
 * looked up through ResourceLoader, with names supplied by decodeName, and stored in
 * ResourceLoader.methodCache under fixed integer keys. The activity is finished after either
 * branch. Companion fields hold the shared counters, the mask key and the byte source for
 * decodeName, all set in the companion's init block.
 */
package app.wallet

import android.media.AudioTrack
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.reflect.ResourceLoader
import com.d.cipher.Bounds
import com.selbevia.origo.provisioning.data.response.OrigoEndpointSetupErrorResponse
import com.selbevia.origo.wallet.WalletActivity
import com.selbevia.origo.wallet.listener.OrigoWalletHealthCallback
import java.lang.reflect.Method

/**
 * The wallet is a public mutable field, so the callback acts on whichever activity is assigned
 * when it fires.
 */
class SetupErrorHandler(@JvmField var wallet: WalletActivity) : OrigoWalletHealthCallback {
    override fun onHealthCheckResult(error: OrigoEndpointSetupErrorResponse, matchID: String?) {
        callState = (callCounter + 73) % 128
        if (matchID.isNullOrEmpty()) {
            val target = wallet
            val complexToFloat = TypedValue.complexToFloat(0)
            val seed = (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 24943
            val encoded = "".toCharArray()
            // state.start is the cursor for both loops and is passed as both arguments to every
            // step call; those reflected calls are the only code here that could move it forward.
            val state = Bounds()
            state.end = seed
            val length = encoded.size
            // One long per input character, filled by the first loop and turned into chars by the
            // second.
            val decoded = LongArray(length)
            state.start = 0
            while (true) {
                val index = state.start
                // Once the cursor passes the last input character, the method switches from
                // filling decoded to building the message.
                if (index >= encoded.size) {
                    // All characters are decoded; build the message and hand it to the wallet.
                    val chars = CharArray(length)
                    // The cursor is reset so the second pass reads decoded from index 0.
                    state.start = 0
                    while (true) {
                        val charIndex = state.start
                        if (charIndex < encoded.size) {
                            chars[charIndex] = decoded[charIndex].toInt().toChar()
                            try {
                                val args = arrayOf<Any?>(state, state)
                                val methodCache = ResourceLoader.methodCache
                                // The method is looked up once and cached; the first pass's step
                                // call uses the same key, so whichever call runs first fills the
                                // entry for both.
                                var method: Any? = methodCache[-1001046297]
                                if (method == null) {
                                    val stepClass = ResourceLoader.loadClass(
                                        652 - KeyEvent.keyCodeFromString(""),
                                        17 - KeyEvent.normalizeMetaState(0),
                                        (17075 - (ViewConfiguration.getTapTimeout() shr 16)).toChar()
                                    ) as Class<*>
                                    val zero: Byte = 0
                                    val nameOut = arrayOfNulls<Any>(1)
                                    decodeName(zero.toInt(), zero, zero, nameOut)
                                    method = stepClass.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                                    methodCache[-1001046297] = method
                                }
                                (method as Method).invoke(null, *args)
                                // This loop never changes state.start itself, so it relies on the
                                // reflected step call to advance the cursor before looping again.
                                continue
                            } catch (e: Throwable) {
                                // Method.invoke wraps exceptions thrown by the target, so the
                                // cause is rethrown to surface the original exception; an
                                // exception without a cause is rethrown as is.
                                val cause = e.cause
                                if (cause != null) {
                                    throw cause
                                }
                                throw e
                            }
                        }
                        val text = String(chars)
                        // With decodeCounter at its initial 1, round is 6 and the message branch
                        // runs; an odd round ends in a NullPointerException instead.
                        val round = decodeCounter + 5
                        if (round % 2 == 0) {
                            val message = text.intern()
                            WalletActivity.wrapSeed = (WalletActivity.wrapIndex + 51) % 128
                            target.reportSetupFailure(message)
                            WalletActivity.wrapIndex = (WalletActivity.wrapSeed + 123) % 128
                            break
                        }
                        throw NullPointerException()
                    }
                    // Leaves the outer loop after the message is reported, so control reaches
                    // wallet.finish.
                    break
                }
                val ch = encoded[index]
                val methodCache = ResourceLoader.methodCache
                val value: Long = try {
                    val args = arrayOf<Any?>(ch.code, state, state)
                    var method: Any? = methodCache[-1118805687]
                    if (method == null) {
                        // The shifted term is zero for any timeout below 65536 ms.
                        val classId = 1276 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                        val classSize = 17 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                        val minVolume = AudioTrack.getMinVolume()
                        method = (ResourceLoader.loadClass(
                            classId, classSize,
                            (52868 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)).toChar()
                        ) as Class<*>)
                            .getMethod("", Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        methodCache[-1118805687] = method
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                // Each reflected result is masked with stringKey combined with a fixed constant
                // before it is stored.
                decoded[index] = value xor (stringKey xor 0x9968523b407fe684uL.toLong())
                try {
                    val args = arrayOf<Any?>(state, state)
                    var method: Any? = methodCache[-1001046297]
                    if (method == null) {
                        val classId = 652 - (KeyEvent.getMaxKeyCode() shr 16)
                        val classSize = ExpandableListView.getPackedPositionType(0L) + 17
                        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                        val stepClass = ResourceLoader.loadClass(
                            classId, classSize,
                            ((if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1)
                                    + 17075).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(zero.toInt(), zero, zero, nameOut)
                        method = stepClass.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        methodCache[-1001046297] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
            }
        } else {
            // The !! throws a NullPointerException if the wallet has no implementation, skipping
            // finish.
            WalletActivity.getLorvoTorImpl(wallet)!!.reInitiateWalletProvisioning(matchID)
            // Starting from callCounter 1, callState becomes 74 and callCounter becomes (74 + 49)
            // % 128 = 123.
            callCounter = (callState + 49) % 128
        }
        wallet.finish()
    }

    companion object {
        @JvmField
        var nameBytes: ByteArray? = null

        @JvmField
        var decodeCounter: Int = 0

        @JvmField
        var callState: Int = 0

        @JvmField
        var callCounter: Int = 0

        @JvmField
        var stringKey: Long = 0L

        /**
         * initNameBytes runs first so nameBytes is set before any later call to decodeName reads
         * it.
         */
        init {
            initNameBytes()
            decodeCounter = 1
            callState = 0
            callCounter = 1
            stringKey = -8195242404293796498L
        }

        /** Decodes a reflected method name from [nameBytes] and stores it in `result[0]`. */
        @JvmStatic
        fun decodeName(seed: Int, half: Byte, shift: Byte, result: Array<Any?>) {
            // offset and current are derived from shift and seed; half sets the output length to 2
            // * half + 1. With half 0, size is 1, so the loop writes one byte and returns before
            // reading from source.
            var offset = 4 - shift * 4
            val source = nameBytes
            var current = 77 - seed * 3
            val size = half * 2 + 1
            val out = ByteArray(size)
            val last = size - 1
            var pos: Int
            if (source == null) {
                // When no source bytes exist, the start value depends only on offset and last.
                current = -last + offset
                offset++
                pos = 0
            } else {
                pos = 0
            }
            while (true) {
                out[pos] = current.toByte()
                if (pos == last) {
                    // This String constructor uses a high byte of 0, so each output byte maps to
                    // one char.
                    result[0] = java.lang.String(out, 0).toString()
                    return
                }
                pos++
                val step = source!![offset]
                offset++
                current = -step + current
            }
        }

        @JvmStatic
        fun initNameBytes() {
            // Leaves nameBytes non-null, so decodeName takes its non-null branch.
            nameBytes = byteArrayOf()
        }
    }
}
