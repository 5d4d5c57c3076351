/*
 * Posts a registration request and turns the server's answer into a single ValueHolder emitted to
 * a flow collector. A valid response with a name is parsed as JSON and emitted as a JsonHolder.
 * Otherwise the body is parsed again, and two lookup keys are obtained from decryptName to read an
 * error message, either at the top level or inside a nested object; that message is wrapped in an
 * ErrorStatus. Any Exception emits a fixed registration-failed status instead. The decoding
 * helpers keep mutable state in the companion object, which every instance and call shares.
 */
package login

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration

import app.codec2.ValueHolder
import app.reflect.ResourceLoader
import com.d.cipher.Token
import com.selbevia.origo.analytics.error.MelErrorCode
import status.ErrorStatus

import java.lang.reflect.Method

import kotlinx.coroutines.flow.FlowCollector

import org.json.JSONObject

import kotlin.math.sign

/**
 * RegistrationRepository.fetchProfile creates one of these per call and runs collect inside a flow
 * builder, so each collection of that flow makes one post with requestId.
 */
class RegistrationFlow(
    private val repository: RegistrationRepository,
    private val requestId: String
) {

    /**
     * Each branch of the try ends in one emit, and any Exception raised before that emit, such as
     * a JSON parse failure or a missing key, sends the catch's fixed failure status instead.
     */
    suspend fun collect(collector: FlowCollector<ValueHolder<JSONObject>>) {
        try {
            val response = repository.client.postJson(requestId)
            if (response.isValid() && response.hasName()) {
                // The non-null assertion relies on hasName() having returned true just before; a
                // body that is not a JSON object throws JSONException, which reaches the catch.
                val json = JSONObject(response.getName()!!)
                collector.emit(ValueHolder.JsonHolder(json))
            } else {
                // A null name falls back to an empty string, and JSONObject("") throws
                // JSONException, so this path then ends in the catch.
                val json = JSONObject(response.getName() ?: "")
                // This one-slot array acts as an out parameter: decryptName writes its decoded
                // string into slot 0, and the caller casts that slot to String.
                val hasKeyHolder = arrayOfNulls<Any>(1)
                decryptName(
                    (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(), "", "",
                    -1932838967 - Gravity.getAbsoluteGravity(0, 0), hasKeyHolder
                )
                // The first decoded key decides where the message sits. If the key is present, the
                // message is read directly from the top-level object; if not, it is read from a
                // nested object. A null slot makes the String cast throw, which also lands in the
                // catch.
                val errorMessage = if (json.has((hasKeyHolder[0] as String).intern())) {
                    val messageJson = JSONObject(response.getName() ?: "")
                    val messageKeyHolder = arrayOfNulls<Any>(1)
                    decryptName(
                        (ViewConfiguration.getEdgeSlop() shr 16).toChar(), "", "",
                        TextUtils.getCapsMode("", 0, 0) - 1932838967, messageKeyHolder
                    )
                    messageJson.getString((messageKeyHolder[0] as String).intern())
                } else {
                    val messageJson = JSONObject(response.getName() ?: "")
                    val objectKeyHolder = arrayOfNulls<Any>(1)
                    decryptName(
                        (SystemClock.elapsedRealtimeNanos().sign + 56606).toChar(), "", "",
                        ImageFormat.getBitsPerPixel(0) + 1, objectKeyHolder
                    )
                    // getJSONObject and the getString below both throw JSONException when their
                    // key is missing or has the wrong type, so a malformed error body falls
                    // through to the generic failure.
                    val nestedJson = messageJson.getJSONObject((objectKeyHolder[0] as String).intern())
                    val messageKeyHolder = arrayOfNulls<Any>(1)
                    decryptName(
                        (14687 - Color.green(0)).toChar(), "", "",
                        (ViewConfiguration.getScrollDefaultDelay() shr 16) - 1666320076, messageKeyHolder
                    )
                    nestedJson.getString((messageKeyHolder[0] as String).intern())
                }
                // On this path the server-supplied text becomes the message, while the code stays
                // the registration-failed enum name.
                val errorStatus = ErrorStatus(
                    MelErrorCode.MEL_REGISTRATION_FAILED.name,
                    errorMessage
                )
                collector.emit(ValueHolder.SourceHolder(errorStatus, null))
            }

        } catch (exception: Exception) {
            // The catch uses the enum's own message, so no server text reaches the collector when
            // anything above throws.
            val errorStatus = ErrorStatus(
                MelErrorCode.MEL_REGISTRATION_FAILED.name,
                MelErrorCode.MEL_REGISTRATION_FAILED.message
            )
            collector.emit(ValueHolder.SourceHolder(errorStatus, null))
        }
    }

    companion object {

        /**
         * keyLong, keyInt and keyChar are each XORed with XOR_MASK when an output char is built.
         * Only the low 16 bits of each result survive the final toChar.
         */
        private var keyLong: Long = 7441233431192825791L

        /**
         * init returns an empty array, so nameTable starts out non-null but zero-length.
         */
        private var nameTable: ByteArray? = init()

        private var keyInt: Int = -405281843

        /**
         * roundIndex and roundSeed are updated modulo 128, so after each update they stay in
         * 0..127. For example, on the first call roundIndex becomes (1 + 97) % 128 = 98, and
         * roundSeed then becomes (98 + 21) % 128 = 119.
         */
        private var roundIndex: Int = 0

        private var roundSeed: Int = 1

        private var keyChar: Char = '\ue3cd'

        private val XOR_MASK: Long = 0x8aa38227e7d7e3cdUL.toLong()

        @JvmStatic
        fun init(): ByteArray {
            return byteArrayOf()
        }

        // Decodes an obfuscated string and stores it in resultHolder[0].
        private fun decryptName(
            key: Char,
            encoded: String,
            noise: String,
            offset: Int,
            resultHolder: Array<Any?>
        ) {
            // The noise argument supplies the working chars (data), while encoded supplies the
            // chars that are XORed into the output, one per position.
            val encodedChars: CharArray = noise.toCharArray()
            val keyChars: CharArray = encoded.toCharArray()
            roundIndex = (roundSeed + 97) % 128
            roundSeed = (roundIndex + 21) % 128
            val dummy: CharArray = "".toCharArray()
            val iter = Token()
            // Fresh arrays are filled by arraycopy, so the writes below never touch the argument
            // arrays.
            val data = CharArray(encodedChars.size)
            val dummyData = CharArray(dummy.size)
            System.arraycopy(encodedChars, 0, data, 0, encodedChars.size)
            System.arraycopy(dummy, 0, dummyData, 0, dummy.size)
            // Writing index 0 of data and index 2 of dummyData needs data to be at least one char
            // long and dummyData at least three. Otherwise ArrayIndexOutOfBoundsException is
            // thrown.
            data.set(0, (data.get(0).code xor key.code).toChar())
            dummyData.set(2, dummyData.get(2) + offset)
            // The output has exactly one char per char of encoded, and iter.position is the loop
            // counter over it.
            val indices = CharArray(keyChars.size)
            iter.position = 0
            while (iter.position < keyChars.size) {
                roundIndex = (roundSeed + 59) % 128
                // Each reflective Method is resolved once, stored in ResourceLoader.methodCache
                // under a fixed int key, and then reused on later iterations and calls. The class
                // comes from ResourceLoader.loadClass, and the method name comes from decodeName.
                val cache = ResourceLoader.methodCache
                val first: Int = try {
                    var method = cache[868111226]
                    if (method == null) {
                        val length = PointF.length(0.0f, 0.0f)
                        val holderClass = ResourceLoader.loadClass(
                            713 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1),
                            18 - TextUtils.indexOf("", '0'),
                            (17964 - (ViewConfiguration.getPressedStateDuration() shr 16)).toChar()
                        ) as Class<*>
                        val flag: Byte = -1
                        val nameHolder = arrayOfNulls<Any>(1)
                        decodeName((flag.toInt() and 6).toByte(), 0, flag.toInt(), nameHolder)
                        method = holderClass.getMethod(nameHolder[0] as String, Any::class.java)
                        cache.put(868111226, method)
                    }
                    (method as Method).invoke(null, iter) as Int
                } catch (error: Throwable) {
                    // Method.invoke wraps thrown exceptions in InvocationTargetException, so
                    // rethrowing the cause surfaces the original exception to collect's catch.
                    throw error.cause ?: error
                }
                val second: Int = try {
                    var method = cache[-1543929734]
                    if (method == null) {
                        val holderClass = ResourceLoader.loadClass(
                            (KeyEvent.getMaxKeyCode() shr 16) + 1106,
                            20 - Color.red(0),
                            (ViewConfiguration.getPressedStateDuration() shr 16).toChar()
                        ) as Class<*>
                        val tableSize = nameTable!!.size.toByte()
                        val nameHolder = arrayOfNulls<Any>(1)
                        decodeName(tableSize, (tableSize - 4).toByte(), -1, nameHolder)
                        method = holderClass.getMethod(nameHolder[0] as String, Any::class.java)
                        cache.put(-1543929734, method)
                    }
                    (method as Method).invoke(null, iter) as Int
                } catch (error: Throwable) {
                    throw error.cause ?: error
                }
                // first indexes dummyData and second indexes data, so both returned ints must fall
                // inside those arrays.
                val scaledKey = data[iter.position % 4].code * 32718
                val stateChar = dummyData[first]
                try {
                    var method = cache[-706639657]
                    if (method == null) {
                        val holderClass = ResourceLoader.loadClass(
                            View.MeasureSpec.makeMeasureSpec(0, 0) + 1166,
                            66 - AndroidCharacter.getMirror('0').code,
                            TextUtils.getOffsetBefore("", 0).toChar()
                        ) as Class<*>
                        val flag: Byte = -1
                        val nameHolder = arrayOfNulls<Any>(1)
                        decodeName((flag.toInt() and 7).toByte(), 0, flag.toInt(), nameHolder)
                        // This call's return value is discarded; the loop afterwards reads
                        // iter.value, which is where its effect shows up.
                        method = holderClass.getMethod(
                            nameHolder[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache.put(-706639657, method)
                    }
                    (method as Method).invoke(null, iter, scaledKey, stateChar.code)
                } catch (error: Throwable) {
                    throw error.cause ?: error
                }
                val scaledSecond = data[second].code * 32718
                val secondStateChar = dummyData[first]
                val nextChar: Char = try {
                    var method = cache[882554922]
                    if (method == null) {
                        val holderClass = ResourceLoader.loadClass(
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 287,
                            View.MeasureSpec.getMode(0) + 26,
                            (TextUtils.lastIndexOf("", '0', 0, 0) + 37480).toChar()
                        ) as Class<*>
                        val flag: Byte = -1
                        val zero = (flag + 1).toByte()
                        val nameHolder = arrayOfNulls<Any>(1)
                        decodeName(zero, zero, flag.toInt(), nameHolder)
                        method = holderClass.getMethod(
                            nameHolder[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache.put(882554922, method)
                    }
                    (method as Method).invoke(null, scaledSecond, secondStateChar.code) as Char
                } catch (error: Throwable) {
                    throw error.cause ?: error
                }
                // Index second of both working arrays is overwritten in this step, so later
                // iterations read the updated chars.
                dummyData[second] = nextChar
                data[second] = iter.value
                val current = data[second]
                val position = iter.position
                // XOR is order-independent, so the output char is the current data char XORed with
                // the encoded char at this position and with the three masked companion values,
                // truncated to 16 bits.
                val mixed = current.code.toLong() xor keyChars[position].code.toLong() xor
                        (keyLong xor XOR_MASK) xor
                        (keyInt.toLong() xor XOR_MASK).toInt().toLong() xor
                        (keyChar.code.toLong() xor XOR_MASK).toInt().toChar().code.toLong()
                indices[position] = mixed.toInt().toChar()
                iter.position = position + 1
            }
            resultHolder.set(0, String(indices))
        }

        // Builds a reflective method name from nameTable and stores it in resultHolder[0].
        private fun decodeName(first: Byte, second: Byte, start: Int, resultHolder: Array<Any?>) {
            // Output length is 1 - second * 4. For example, second = 0 gives one byte, and second
            // = -4 gives 17.
            val length = 1 - second * 4
            // Each byte is a running sum: it starts at 72 - first, adds successive table entries,
            // and is truncated to a byte. With first = 6 and second = 0, the single byte is 66 and
            // the table is never read.
            var value = 72 - first
            val table = nameTable
            // index is incremented before each read, so the first table entry read is table[start
            // + 5].
            var index = start + 4
            val bytes = ByteArray(length)
            val last = length - 1
            if (table == null) {
                value = last + index
            }
            var position = 0
            while (true) {
                bytes[position] = value.toByte()
                index++
                if (position == last) {
                    // ISO-8859-1 maps each byte to exactly one char, so the returned name has one
                    // char per computed byte.
                    resultHolder[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                val next = table!![index]
                position++
                value = next + value
            }
        }

    }
}
