/*
 * Encrypts and decrypts strings with a symmetric key held in an Android KeyStore, using a stored
 * IV and Base64 text on the wire. Construction ensures that EncryptedPrefs holds an alias token
 * and an IV token, creating each with StringDecryptor.generateToken when empty. It then loads the
 * key for that alias from a KeyStore that KeyStoreHolder creates lazily, or generates a 128-bit
 * key when none exists. The preference names, algorithm names and charset names are rebuilt at
 * runtime by the decoder methods. Those decoders call helpers found by reflection through
 * ResourceLoader, caching each Method in ResourceLoader.methodCache under a fixed integer key. All
 * of them read the companion's static keys, seeds and tables, so the companion's init block must
 * have run first.
 */
package app.crypto2

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.Base64
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.reflect.ResourceLoader
import com.d.cipher.Counter
import com.runtime.cipher.StreamState
import com.d.cipher.TableEntry
import com.selbevia.origo.analytics.crypto.StringDecryptor
import com.selbevia.origo.analytics.data.sds.common.MelLorvoTorException
import com.selbevia.origo.analytics.data.sds.common.MelSecuredStorageErrorCode
import com.selbevia.origo.api.sds.internal.EncryptedPrefs
import java.io.IOException
import java.lang.reflect.Method
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.security.GeneralSecurityException
import java.security.InvalidKeyException
import java.security.Key
import java.security.KeyStore
import java.util.HashMap
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.IvParameterSpec
import kotlin.Lazy
import kotlin.text.Charsets

/**
 * Every instance carries its own alias, IV text and key, fixed by the constructor; the decoders
 * and the KeyStore access are static and shared across instances.
 */
class KeystoreCipher {

    /**
     * The init block runs before the keyStoreLazy initializer because Kotlin runs companion
     * initializers in textual order, so tables and seeds are set before anything reads them.
     */
    companion object {

        /**
         * Byte table that decodeMethodName adds from when it builds names longer than one char;
         * initEmptyTable assigns it.
         */
        @JvmField
        var emptyTable: ByteArray? = null

        /**
         * charKeyA and charKeyC feed the shifted terms of each decodeBlockString round; charKeyB
         * and charKeyD go to the reflective round helper as its last argument.
         */
        @JvmField
        var charKeyA = '\u0000'
        @JvmField
        var charKeyB = '\u0000'
        @JvmField
        var charKeyC = '\u0000'
        @JvmField
        var charKeyD = '\u0000'

        /**
         * offsetSeed is passed with lengthCode to the length helper in decodeTableString and is
         * added to a table byte when the length comes from the table.
         */
        @JvmField
        var offsetSeed = 0
        /**
         * lengthSeed is passed with start to the index helper and, after an xor with a 64-bit
         * constant, shifts the backward read position in decodeTableString.
         */
        @JvmField
        var lengthSeed = 0
        /**
         * rotateSeed is handed unchanged to the helper that emits the first char in
         * decodeTableString.
         */
        @JvmField
        var rotateSeed = 0

        /**
         * decodeTableString reads this table from a computed position toward lower indices, one
         * byte per output char after the first.
         */
        @JvmField
        var stringTable: ByteArray? = null

        /**
         * initEmptyTable must run before initConstants finishes only in the sense that both must
         * be done before any decoder call; the two never read each other's fields.
         */
        init {
            initEmptyTable()
            initConstants()
        }

        /**
         * Kotlin's default lazy is synchronized, so createKeyStore runs once on success; if it
         * throws, the exception reaches the caller and the next access tries again.
         */
        @JvmField
        val keyStoreLazy: Lazy<KeyStore> = lazy { KeyStoreHolder.createKeyStore() }

        /**
         * Sets emptyTable to a fresh empty array, replacing the null default.
         */
        @JvmStatic
        fun initEmptyTable() {
            emptyTable = byteArrayOf()
        }

        /**
         * Replaces the zero defaults of the four char keys, the three seeds and stringTable with
         * fixed values; every decoder depends on these exact values.
         */
        @JvmStatic
        fun initConstants() {
            charKeyA = '\u2351'
            charKeyB = '\u976b'
            charKeyC = '\u3a8c'
            charKeyD = '\u3fd9'
            offsetSeed = 773219516
            lengthSeed = -1086204787
            stringTable = byteArrayOf()
            rotateSeed = 337104969
        }

        /**
         * Base64-decodes the input with Base64.DEFAULT, decrypts it with the given key and IV, and
         * reads the plaintext bytes as UTF-8.
         */
        @JvmStatic
        fun decryptWithKey(encodedString: String?, key: Key?, iv: IvParameterSpec?): String {
            try {
                // A new Cipher is created per call, so concurrent callers never share one Cipher's
                // state.
                val encryptCipher = createCipher()
                encryptCipher.init(Cipher.DECRYPT_MODE, key, iv)
                // A malformed Base64 input throws IllegalArgumentException, which neither catch
                // clause handles, so it reaches the caller unwrapped.
                val decodedString = Base64.decode(encodedString, Base64.DEFAULT)
                val decodedBytes = encryptCipher.doFinal(decodedString)
                return String(decodedBytes, StandardCharsets.UTF_8)
            } catch (e: GeneralSecurityException) {
                // The message comes from the exception's cause, not from the exception itself, and
                // is null when there is no cause.
                throw MelLorvoTorException(MelSecuredStorageErrorCode.MEL_SDS_DECRYPTION_ERROR, e.cause?.localizedMessage)
            } catch (e: IOException) {
                throw MelLorvoTorException(MelSecuredStorageErrorCode.MEL_SDS_DECRYPTION_ERROR, e.cause?.localizedMessage)
            }
        }

        /**
         * Builds a new Cipher each time from a transformation name that decodeBlockString
         * produces.
         */
        @JvmStatic
        fun createCipher(): Cipher {
            // Single-slot array used as an out-parameter; every decoder writes its result into
            // slot 0.
            val out = arrayOfNulls<Any>(1)
            decodeBlockString(
                "",
                ExpandableListView.getPackedPositionForChild(0, 0).let { if (it < 0L) -1 else if (it == 0L) 0 else 1 } + 21,
                out
            )
            // The decoded name is interned before Cipher.getInstance, which throws
            // NoSuchAlgorithmException or NoSuchPaddingException if the provider lacks it.
            return Cipher.getInstance((out[0] as String).intern())
        }

        // Decodes an obfuscated string two chars at a time over 16 mixing rounds.
        @JvmStatic
        fun decodeBlockString(s: String, length: Int, out: Array<Any?>) {
            // Chars are consumed in pairs, so the input length must be even; otherwise the read of
            // the second char runs past the array end.
            val chars = s.toCharArray()
            // Counter holds the loop index. Nothing in this method increments it, so the loop ends
            // only because the helper called at the end of each pair advances it.
            val counter = Counter()
            val result = CharArray(chars.size)
            counter.index = 0
            val pair = CharArray(2)
            while (counter.index < chars.size) {
                var position = counter.index
                pair[0] = chars[position]
                position++
                pair[1] = chars[position]
                // sum starts at 58224 and drops by 40503 after each of the 16 rounds, giving 17721
                // after round one and -22782 after round two.
                var sum = 58224
                for (round in 0 until 16) {
                    val high = pair[1]
                    val low = pair[0]
                    // Converting the xor result to Char keeps only its low 16 bits, so the added
                    // term lies in 0..65535 whatever the 64-bit constant holds.
                    val mixLow = (low.code + sum) xor
                            ((low.code shl 4) + (charKeyA.code.toLong() xor 0x2c78b07c27c0edfaL).toInt().toChar().code)
                    val shiftLow = low.code ushr 5
                    val newHigh = try {
                        // On the first call the helper class is loaded and its four-int method is
                        // resolved and stored under 759755869. Later lookups, including the one in
                        // the second half of the round, reuse the cached Method.
                        val cache = ResourceLoader.methodCache as HashMap<Any, Any>
                        var method = cache[759755869]
                        if (method == null) {
                            val cls = ResourceLoader.loadClass(
                                ExpandableListView.getPackedPositionForChild(0, 0).let { if (it < 0L) -1 else if (it == 0L) 0 else 1 } + 874,
                                19 - (Process.myPid() shr 22),
                                CdmaCellLocation.convertQuartSecToDecDegrees(0).let { if (it > 0.0) 1 else if (it == 0.0) 0 else -1 }.toChar()
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeMethodName(0, 0x37.toShort(), 0.toShort(), nameOut)
                            method = cls.getMethod(
                                nameOut[0] as String,
                                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                            )
                            cache[759755869] = method
                        }
                        (method as Method).invoke(null, high.code, mixLow, shiftLow, charKeyD.code) as Char
                    } catch (t: Throwable) {
                        // Method.invoke wraps a helper's exception in InvocationTargetException;
                        // rethrowing the cause passes on the helper's own exception, and the
                        // wrapper itself is rethrown when it has no cause.
                        throw t.cause ?: t
                    }
                    // The high char is replaced before mixHigh is computed, so the second half of
                    // the round mixes the new high value; swapping these steps gives different
                    // output.
                    pair[1] = newHigh
                    val lowValue = pair[0]
                    // Same shape as mixLow but built from the new high char and charKeyC.
                    val mixHigh = (newHigh.code + sum) xor
                            ((newHigh.code shl 4) + (charKeyC.code.toLong() xor 0x2c78b07c27c0edfaL).toInt().toChar().code)
                    val shiftHigh = newHigh.code ushr 5
                    val newLow = try {
                        val cache = ResourceLoader.methodCache as HashMap<Any, Any>
                        var method = cache[759755869]
                        if (method == null) {
                            val cls = ResourceLoader.loadClass(
                                873 - KeyEvent.getDeadChar(0, 0),
                                (Process.myTid() shr 22) + 19,
                                (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar()
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeMethodName(0, 0x37.toShort(), 0.toShort(), nameOut)
                            method = cls.getMethod(
                                nameOut[0] as String,
                                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                            )
                            cache[759755869] = method
                        }
                        (method as Method).invoke(null, lowValue.code, mixHigh, shiftHigh, charKeyB.code) as Char
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                    // The low char is replaced only after both halves, completing one round on the
                    // pair.
                    pair[0] = newLow
                    sum -= 40503
                }
                // The pair is stored at the current index before the helper moves the counter on
                // to the next pair.
                val index = counter.index
                result[index] = pair[0]
                result[index + 1] = pair[1]
                try {
                    // Helper cached under -470179232 receives the counter as both arguments and is
                    // the only step that advances counter.index.
                    val cache = ResourceLoader.methodCache as HashMap<Any, Any>
                    var method = cache[-470179232]
                    if (method == null) {
                        val cls = ResourceLoader.loadClass(
                            1165 - Process.getGidForName(""),
                            19 - SystemClock.elapsedRealtimeNanos().let { if (it < 0L) -1 else if (it == 0L) 0 else 1 },
                            (1 - SystemClock.elapsedRealtime().let { if (it < 0L) -1 else if (it == 0L) 0 else 1 }).toChar()
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeMethodName(0, 0.toShort(), 0.toShort(), nameOut)
                        method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        cache[-470179232] = method
                    }
                    (method as Method).invoke(null, counter, counter)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }
            // Only the first length chars are kept; a length above the decoded size throws
            // StringIndexOutOfBoundsException.
            out[0] = String(result, 0, length)
        }

        // Decodes an obfuscated string by walking the byte table backwards from a computed position.
        @JvmStatic
        fun decodeTableString(rotateKey: Int, shift: Short, start: Int, lengthCode: Int, mask: Byte, out: Array<Any?>) {
            // StreamState carries position, current, previous and count between this method and
            // the helper that emits the first char.
            val state = StreamState()
            val builder = StringBuilder()
            val seed = offsetSeed
            // Helper -1118461677 maps lengthCode and offsetSeed to a length; a result of -1 means
            // the length must be read from stringTable instead.
            var length = try {
                val cache = ResourceLoader.methodCache as HashMap<Any, Any>
                var method = cache[-1118461677]
                if (method == null) {
                    val cls = ResourceLoader.loadClass(
                        1166 - PointF.length(0f, 0f).let { if (it > 0f) 1 else if (it == 0f) 0 else -1 },
                        18 - Color.blue(0),
                        (1 - ViewConfiguration.getScrollFriction().let { if (it > 0f) 1 else if (it == 0f) 0 else -1 }).toChar()
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeMethodName(0, 0xd.toShort(), 0.toShort(), nameOut)
                    method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache[-1118461677] = method
                }
                (method as Method).invoke(null, lengthCode, seed) as Int
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
            val fromTable = if (length == -1) 1 else 0
            // Every table byte is passed through helper -297201932 into a new array; a null
            // stringTable skips this and reaches the NullPointerException below.
            if (fromTable != 0) {
                var table = stringTable
                if (table != null) {
                    val converted = ByteArray(table.size)
                    for (index in table.indices) {
                        val value = table[index]
                        converted[index] = try {
                            val cache = ResourceLoader.methodCache as HashMap<Any, Any>
                            var method = cache[-297201932]
                            if (method == null) {
                                val cls = ResourceLoader.loadClass(
                                    1046 - (ViewConfiguration.getScrollBarSize() shr 8),
                                    PointF.length(0f, 0f).let { if (it > 0f) 1 else if (it == 0f) 0 else -1 } + 20,
                                    (1684 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar()
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeMethodName(0, 0xa.toShort(), 0.toShort(), nameOut)
                                method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                cache[-297201932] = method
                            }
                            (method as Method).invoke(null, value.toInt()) as Byte
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                    }
                    table = converted
                }
                if (table == null) {
                    throw NullPointerException()
                }
                val currentTable = stringTable
                val lengthSeedValue = lengthSeed
                // The same two-int helper, cached under the same key, now maps start and
                // lengthSeed to the index of the byte that holds the length.
                val tableIndex = try {
                    val cache = ResourceLoader.methodCache as HashMap<Any, Any>
                    var method = cache[-1118461677]
                    if (method == null) {
                        val cls = ResourceLoader.loadClass(
                            1167 - SystemClock.elapsedRealtime().let { if (it < 0L) -1 else if (it == 0L) 0 else 1 },
                            ExpandableListView.getPackedPositionForGroup(0).let { if (it < 0L) -1 else if (it == 0L) 0 else 1 } + 18,
                            (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar()
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeMethodName(0, 0xd.toShort(), 0.toShort(), nameOut)
                        method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache[-1118461677] = method
                    }
                    (method as Method).invoke(null, start, lengthSeedValue) as Int
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
                // The sum is truncated to a byte, so a length read from the table lies in
                // -128..127 and anything not above zero yields an empty string.
                length = ((currentTable!![tableIndex].toLong() xor 0x81efa1212e1664d6uL.toLong()).toInt().toByte() +
                        (offsetSeed.toLong() xor 0x81efa1212e1664d6uL.toLong()).toInt()).toByte().toInt()
            }
            // Lengths of zero or below skip decoding, and out receives the empty builder's text.
            if (length > 0) {
                // Reading starts near start + length and moves toward lower indices; one extra
                // step is added when the length came from the table.
                state.position = start + length - 2 + (lengthSeed.toLong() xor 0x81efa1212e1664d6uL.toLong()).toInt() +
                        (if (fromTable != 1) 0 else 1)
                val rotateSeedValue = rotateSeed
                // Helper -26226656 gets the state, rotateKey, rotateSeed and the builder, and
                // returns the builder; the next line appends whatever state.current holds after it
                // returns.
                val appended = try {
                    val cache = ResourceLoader.methodCache as HashMap<Any, Any>
                    var method = cache[-26226656]
                    if (method == null) {
                        val cls = ResourceLoader.loadClass(
                            947 - KeyEvent.getModifierMetaStateMask().toByte(),
                            18 - Process.getGidForName(""),
                            (SystemClock.uptimeMillis().let { if (it < 0L) -1 else if (it == 0L) 0 else 1 } + 9441).toChar()
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeMethodName(0, 6.toShort(), 0.toShort(), nameOut)
                        method = cls.getMethod(
                            nameOut[0] as String,
                            Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Any::class.java
                        )
                        cache[-26226656] = method
                    }
                    (method as Method).invoke(null, state, rotateKey, rotateSeedValue, builder)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
                (appended as StringBuilder).append(state.current)
                // previous is seeded with the first char because every later char is stored as a
                // delta from the one before it.
                state.previous = state.current
                var table = stringTable
                if (table != null) {
                    val converted = ByteArray(table.size)
                    for (index in table.indices) {
                        converted[index] = (table[index].toLong() xor 0x81efa1212e1664d6uL.toLong()).toInt().toByte()
                    }
                    table = converted
                }
                // When stringTable is null the loop below decrements position and throws
                // NullPointerException on its first pass, so only lengths of 1 survive a null
                // table.
                val tableReady = table != null
                state.count = 1
                // count starts at 1 since the first char is already appended; the loop adds length
                // - 1 more chars.
                while (state.count < length) {
                    if (!tableReady) {
                        state.position--
                        throw NullPointerException()
                    }
                    // Reads the byte at position and then steps position down by one.
                    val value = (stringTable!![state.position--].toLong() xor 0x81efa1212e1664d6uL.toLong()).toInt().toByte()
                    // Each char is the previous char plus the xor of (value + shift) as a signed
                    // byte with mask; with previous 97, (value + shift) of 3 and mask 0, the new
                    // char code is 100.
                    state.current = (state.previous.code + ((value + shift).toByte().toInt() xor mask.toInt())).toChar()
                    builder.append(state.current)
                    state.previous = state.current
                    state.count++
                }
            }
            out[0] = builder.toString()
        }

        // Builds a short name used for reflective method lookups.
        @JvmStatic
        fun decodeMethodName(lengthCode: Int, base: Short, offset: Short, out: Array<Any?>) {
            // With lengthCode 0, as every caller passes, size is 1, so a single char built from
            // 122 - base is produced and the table is never read.
            var index = 4 - offset * 2
            val size = 1 - lengthCode * 2
            var value = 122 - base
            val table = emptyTable
            val bytes = ByteArray(size)
            var position = 0
            // A null table changes value and index before the loop; a size above 1 would then
            // throw NullPointerException at the first table read.
            if (table == null) {
                value += index
                index++
            }
            while (true) {
                bytes[position] = value.toByte()
                if (++position == size) {
                    // Masking with 0xFF maps each byte to 0..255, so negative bytes become chars
                    // 128..255 instead of sign-extended codes.
                    out[0] = String(CharArray(size) { (bytes[it].toInt() and 0xFF).toChar() })
                    return
                }
                value += table!![index]
                index++
            }
        }
    }

    /**
     * Holds the process-wide KeyStore access and the char decoder used to build the KeyStore type
     * name. Its fields initialize in textual order: tableBytes via initTable, then charTable and
     * seed1.
     */
    object KeyStoreHolder {

        /**
         * Byte table that decodeLookupName adds from when it builds names longer than one char.
         */
        @JvmField
        var tableBytes: ByteArray? = null

        init {
            initTable()
        }

        /**
         * decodeCharString reads chars at start + index, so start + length must not exceed this
         * array's size.
         */
        @JvmField
        var charTable = CharArray(0)

        /**
         * Passed unchanged to the per-char mixing helper in decodeCharString.
         */
        @JvmField
        var seed1: Long = -8270747549353780472L

        /**
         * Reading the lazy value triggers createKeyStore on first access; later calls return the
         * same KeyStore object.
         */
        @JvmStatic
        fun loadKeyStore(): KeyStore = KeystoreCipher.keyStoreLazy.value

        @JvmStatic
        fun getKeyStore(): KeyStore = loadKeyStore()

        /**
         * Decodes the KeyStore type name, obtains that KeyStore and loads it with a null
         * parameter. Any failure becomes a MelLorvoTorException with
         * MEL_SDS_KEYSTORE_INITIALIZATION_ERROR and the original message.
         */
        @JvmStatic
        fun createKeyStore(): KeyStore {
            return try {
                val out = arrayOfNulls<Any>(1)
                decodeCharString(
                    Color.red(0) + 15,
                    (52149 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                    Gravity.getAbsoluteGravity(0, 0),
                    out
                )
                val instance = KeyStore.getInstance((out[0] as String).intern())
                // A KeyStore must be loaded before getKey or containsAlias; otherwise those calls
                // throw KeyStoreException.
                instance.load(null)
                instance
            } catch (e: Exception) {
                throw MelLorvoTorException(MelSecuredStorageErrorCode.MEL_SDS_KEYSTORE_INITIALIZATION_ERROR, e.message)
            }
        }

        // Decodes an obfuscated string from the char table, one reflective mixing step per char.
        @JvmStatic
        fun decodeCharString(length: Int, key: Char, start: Int, out: Array<Any?>) {
            val entry = TableEntry()
            // Two passes: the first computes a Long per position through reflective helpers, and
            // the second narrows each Long to a char.
            val values = LongArray(length)
            entry.index = 0
            while (entry.index < length) {
                val index = entry.index
                val tableChar = charTable[start + index]
                // Helper -1596305679 maps the table char's code to a Long; its name comes from
                // decodeLookupName.
                val mixed = try {
                    val cache = ResourceLoader.methodCache as HashMap<Any, Any>
                    var method = cache[-1596305679]
                    if (method == null) {
                        val cls = ResourceLoader.loadClass(
                            (ViewConfiguration.getEdgeSlop() shr 16) + 1026,
                            20 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                            ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 4204).toChar()
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeLookupName(0, 2, 0.toShort(), nameOut)
                        method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        cache[-1596305679] = method
                    }
                    (method as Method).invoke(null, tableChar.code) as Long
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
                val position = entry.index.toLong()
                val seed = seed1
                // Helper -748119529 combines the mapped value, the position, seed1 and the key
                // char's code into the final value for this position.
                val value = try {
                    val cache = ResourceLoader.methodCache as HashMap<Any, Any>
                    var method = cache[-748119529]
                    if (method == null) {
                        val cls = ResourceLoader.loadClass(
                            TextUtils.getTrimmedLength("") + 713,
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 19,
                            (17964 - TextUtils.indexOf("", "")).toChar()
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeLookupName(0, 0, 0.toShort(), nameOut)
                        method = cls.getMethod(
                            nameOut[0] as String,
                            Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType, Int::class.javaPrimitiveType
                        )
                        cache[-748119529] = method
                    }
                    (method as Method).invoke(null, mixed, position, seed, key.code) as Long
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
                values[index] = value
                // Helper -651387255 receives the entry twice and is the only step that advances
                // entry.index, in both passes.
                try {
                    val cache = ResourceLoader.methodCache as HashMap<Any, Any>
                    var method = cache[-651387255]
                    if (method == null) {
                        val cls = ResourceLoader.loadClass(
                            86 - View.combineMeasuredStates(0, 0),
                            18 - TextUtils.indexOf("", ""),
                            View.getDefaultSize(0, 0).toChar()
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeLookupName(0, 1, 0.toShort(), nameOut)
                        method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        cache[-651387255] = method
                    }
                    (method as Method).invoke(null, entry, entry)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }
            val chars = CharArray(length)
            entry.index = 0
            while (entry.index < length) {
                val index = entry.index
                // toInt().toChar() keeps only the low 16 bits of each Long.
                chars[index] = values[index].toInt().toChar()
                try {
                    val cache = ResourceLoader.methodCache as HashMap<Any, Any>
                    var method = cache[-651387255]
                    if (method == null) {
                        val cls = ResourceLoader.loadClass(
                            (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 86,
                            19 - ViewConfiguration.getZoomControlsTimeout().let { if (it < 0L) -1 else if (it == 0L) 0 else 1 },
                            Color.green(0).toChar()
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeLookupName(0, 1, 0.toShort(), nameOut)
                        method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        cache[-651387255] = method
                    }
                    (method as Method).invoke(null, entry, entry)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }
            out[0] = String(chars)
        }

        // Builds a short name used for reflective method lookups.
        @JvmStatic
        fun decodeLookupName(offset: Int, base: Int, lengthCode: Short, out: Array<Any?>) {
            val table = tableBytes
            var index = offset * 2 + 4
            // With lengthCode 0, as every caller passes, size is 1 and last is 0, so the loop
            // returns on its first pass with a char built from 110 - base * 2.
            val size = lengthCode * 2 + 1
            var value = 110 - base * 2
            val bytes = ByteArray(size)
            val last = size - 1
            var position = 0
            // A null table shifts index and value before the loop; any longer name would then
            // throw NullPointerException at the table read.
            if (table == null) {
                index++
                value += last
            }
            while (true) {
                bytes[position] = value.toByte()
                if (position == last) {
                    out[0] = String(CharArray(size) { (bytes[it].toInt() and 0xFF).toChar() })
                    return
                }
                // Each later char is the previous value plus the next table byte, truncated to a
                // byte when stored.
                val next = table!![index]
                position++
                index++
                value = next + value
            }
        }

        @JvmStatic
        fun initTable() {
            // Assigns an empty array to tableBytes; it runs from KeyStoreHolder's init block.
            tableBytes = byteArrayOf()
        }
    }

    /**
     * IV text read from EncryptedPrefs; its bytes in the decoded charset become the IV for both
     * directions, and cipher.init rejects it if that length does not suit the transformation.
     */
    lateinit var ivText: String
    /**
     * Either the existing KeyStore entry for alias or a newly generated key; both encryptString's
     * callers and decryptString rely on it being set.
     */
    lateinit var secretKey: Key

    /**
     * The order matters: the alias preference is ensured and read first, then the IV preference,
     * and only then is alias used to look up or create the key.
     */
    constructor() {

        // One out slot serves every decode call below; each call overwrites slot 0.
        val out = arrayOfNulls<Any>(1)

        // Produces the preference name under which the alias token is stored.
        decodeTableString(
            KeyEvent.getModifierMetaStateMask().toByte() - 973190191, View.MeasureSpec.getMode(0).toShort(),
            (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 1856524225, Color.alpha(0) - 107,
            (SystemClock.elapsedRealtime().let { if (it < 0L) -1 else if (it == 0L) 0 else 1 } - 1).toByte(), out
        )

        // Store a generated alias on first use.
        if (TextUtils.isEmpty(EncryptedPrefs.getString((out[0] as String).intern()))) {
            // Produces the preference name to write when no alias token is stored yet.
            decodeTableString(
                -973190192 - Drawable.resolveOpacity(0, 0),
                (1 - SystemClock.elapsedRealtimeNanos().let { if (it < 0L) -1 else if (it == 0L) 0 else 1 }).toShort(),
                Color.rgb(0, 0, 0) + 1873301441, ExpandableListView.getPackedPositionGroup(0L) - 107,
                (SystemClock.elapsedRealtimeNanos().let { if (it < 0L) -1 else if (it == 0L) 0 else 1 } - 1).toByte(), out
            )

            // The generated token becomes the KeyStore alias for this key from now on.
            EncryptedPrefs.putString((out[0] as String).intern(), StringDecryptor.generateToken())
        }

        decodeTableString(
            KeyEvent.getModifierMetaStateMask().toByte() - 973190191, TextUtils.indexOf("", "").toShort(),
            1856524225 - TextUtils.getOffsetAfter("", 0), (ViewConfiguration.getKeyRepeatTimeout() shr 16) - 107,
            (SystemClock.uptimeMillis().let { if (it < 0L) -1 else if (it == 0L) 0 else 1 } - 1).toByte(), out
        )
        // !! throws NullPointerException if no value is stored under the decoded name.
        alias = EncryptedPrefs.getString((out[0] as String).intern())!!

        // Produces the preference name under which the IV token is stored.
        decodeTableString(
            -973190200 - (Process.myPid() shr 22), (ExpandableListView.getPackedPositionType(0L) + 7).toShort(),
            View.getDefaultSize(0, 0) + 1856524241,
            SystemClock.uptimeMillis().let { if (it < 0L) -1 else if (it == 0L) 0 else 1 } - 108,
            (1 - SystemClock.elapsedRealtime().let { if (it < 0L) -1 else if (it == 0L) 0 else 1 }).toByte(), out
        )

        // Store a generated IV on first use.
        if (TextUtils.isEmpty(EncryptedPrefs.getString((out[0] as String).intern()))) {
            decodeTableString(
                -973190200 - (ViewConfiguration.getEdgeSlop() shr 16),
                (8 - ViewConfiguration.getGlobalActionKeyTimeout().let { if (it < 0L) -1 else if (it == 0L) 0 else 1 }).toShort(),
                1839747025 - Color.rgb(0, 0, 0),
                TypedValue.complexToFraction(0, 0F, 0F).let { if (it > 0f) 1 else if (it == 0f) 0 else -1 } - 107,
                (-1 - TextUtils.indexOf("", '0', 0)).toByte(), out
            )
            // A generated token becomes the IV text; once stored, later constructions reuse it.
            EncryptedPrefs.putString((out[0] as String).intern(), StringDecryptor.generateToken())
        }

        decodeTableString(
            -973190200 - Gravity.getAbsoluteGravity(0, 0), (TextUtils.indexOf("", '0') + 8).toShort(),
            TextUtils.lastIndexOf("", '0') + 1856524242, -107 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
            (ViewConfiguration.getWindowTouchSlop() shr 8).toByte(), out
        )
        // !! throws NullPointerException if no value is stored under the decoded name.
        ivText = EncryptedPrefs.getString((out[0] as String).intern())!!

        // The entry is read with a null password, and the key is reused only when getKey returns
        // one and containsAlias confirms the alias.
        val key = KeyStoreHolder.getKeyStore().getKey(alias, null)
        if (key != null && KeyStoreHolder.getKeyStore().containsAlias(alias)) {
            secretKey = key
        } else {
            // Decoded key algorithm name for KeyGenerator.
            decodeBlockString("", (ViewConfiguration.getEdgeSlop() shr 16) + 3, out)
            val algorithm = (out[0] as String).intern()
            decodeTableString(
                -973190238 - View.getDefaultSize(0, 0), (TextUtils.indexOf("", '0', 0) - 7).toShort(),
                View.combineMeasuredStates(0, 0) + 1856524197, -107 - TextUtils.indexOf("", "", 0, 0),
                (ViewConfiguration.getTouchSlop() shr 8).toByte(), out
            )
            // The second argument names the provider, so the key is created by that provider under
            // alias.
            val keyGenerator = KeyGenerator.getInstance(algorithm, (out[0] as String).intern())

            // Allowing both purposes lets one key serve encryptString and decryptString.
            val parameterSpecBuilder = KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
            val arr2 = arrayOfNulls<String>(1)
            decodeTableString(
                CdmaCellLocation.convertQuartSecToDecDegrees(0).let { if (it > 0.0) 1 else if (it == 0.0) 0 else -1 } - 973190236,
                ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 20).toShort(),
                (ViewConfiguration.getFadingEdgeLength() shr 16) + 1856524212, Gravity.getAbsoluteGravity(0, 0) - 107,
                TypedValue.complexToFloat(0).let { if (it > 0f) 1 else if (it == 0f) 0 else -1 }.toByte(), out
            )

            // The decoded block mode becomes the only mode the key permits.
            arr2[0] = (out[0] as String).intern()
            parameterSpecBuilder.setBlockModes(*arr2)
            val arr = arrayOfNulls<String>(1)

            // The decoded padding becomes the only padding the key permits.
            decodeBlockString("", 12 - TextUtils.getOffsetBefore("", 0), out)
            arr[0] = (out[0] as String).intern()
            parameterSpecBuilder.setEncryptionPaddings(*arr)
            // The key can be used without any user authentication step.
            parameterSpecBuilder.setUserAuthenticationRequired(false)
            // Turning this off lets cipher.init in ENCRYPT_MODE accept the caller-supplied IV; the
            // Android KeyStore otherwise rejects an explicit IV for encryption.
            parameterSpecBuilder.setRandomizedEncryptionRequired(false)
            // A 128-bit key.
            parameterSpecBuilder.setKeySize(128)
            keyGenerator.init(parameterSpecBuilder.build())
            // generateKey also stores the key under alias, so later constructions find it at the
            // getKey step.
            secretKey = keyGenerator.generateKey()
        }
    }

    /**
     * Decrypts with this instance's key and IV text by delegating to decryptWithKey.
     */
    @Throws(MelLorvoTorException::class)
    fun decryptString(encodedString: String): String {
        return try {
            val key = this.secretKey
            val iv: String = ivText
            val out = arrayOfNulls<Any>(1)
            decodeBlockString(
                "",
                ExpandableListView.getPackedPositionForGroup(0).let { if (it < 0L) -1 else if (it == 0L) 0 else 1 } + 5,
                out
            )
            // Charset.forName throws for an unknown name, and the catch below wraps that as well.
            val spec = IvParameterSpec(iv.toByteArray(Charset.forName((out[0] as String).intern())))
            decryptWithKey(encodedString, key, spec)
        } catch (e: Exception) {
            // Every failure leaves as MEL_SDS_DECRYPTION_ERROR; an incoming MelLorvoTorException
            // keeps its causeMessage, and others keep their own message.
            throw MelLorvoTorException(
                MelSecuredStorageErrorCode.MEL_SDS_DECRYPTION_ERROR,
                if (e is MelLorvoTorException) e.causeMessage else e.message
            )
        }
    }

    /**
     * Encrypts with the key passed in, not secretKey, and the IV from ivText; alias is used only
     * in the error message.
     */
    fun encryptString(str: String, key: Key, alias: String?): String {
        return try {
            val cipher = createCipher()
            val localIV = this.ivText
            val out = arrayOfNulls<Any>(1)
            decodeBlockString("", 5 - View.resolveSize(0, 0), out)
            cipher.init(
                Cipher.ENCRYPT_MODE,
                key,
                IvParameterSpec(localIV.toByteArray(Charset.forName((out[0] as String).intern())))
            )
            // Plaintext is encoded as UTF-8, which matches the UTF-8 decoding in decryptWithKey.
            val inputBytes = str.toByteArray(Charsets.UTF_8)
            val encryptedBytes = cipher.doFinal(inputBytes)
            // Base64.DEFAULT breaks long output into lines; Base64.decode with DEFAULT in
            // decryptWithKey accepts that text.
            Base64.encodeToString(encryptedBytes, Base64.DEFAULT)
        } catch (e: InvalidKeyException) {
            // The error message joins decoded labels with the alias, the key's algorithm, its
            // format and its encoded length.
            val out = arrayOfNulls<Any>(1)
            decodeBlockString("", (ViewConfiguration.getDoubleTapTimeout() shr 16) + 16, out)
            val builder = StringBuilder().append((out[0] as String).intern()).append(alias)
            decodeBlockString("", (ViewConfiguration.getDoubleTapTimeout() shr 16) + 7, out)
            builder.append((out[0] as String).intern()).append(key.algorithm)
            decodeBlockString(
                "",
                ViewConfiguration.getGlobalActionKeyTimeout().let { if (it < 0L) -1 else if (it == 0L) 0 else 1 } + 8,
                out
            )
            builder.append((out[0] as String).intern()).append(key.format)
            decodeTableString(
                (ViewConfiguration.getScrollBarSize() shr 8) - 973190259, (Color.rgb(0, 0, 0) + 16777318).toShort(),
                TextUtils.getCapsMode("", 0, 0) + 1856524215, KeyEvent.keyCodeFromString("") - 107,
                (ExpandableListView.getPackedPositionChild(0L) + 1).toByte(), out
            )
            builder.append((out[0] as String).intern())
            // key.encoded may be null, and a decoded placeholder text is used in that case.
            val encodedSize = key.encoded?.size?.toString() ?: run {
                decodeTableString(
                    -973190255 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                    (23 - (ViewConfiguration.getScrollBarSize() shr 8)).toShort(),
                    Process.getElapsedCpuTime().let { if (it < 0L) -1 else if (it == 0L) 0 else 1 } + 1856524223,
                    -107 - ExpandableListView.getPackedPositionGroup(0L),
                    (-1 - ExpandableListView.getPackedPositionChild(0L)).toByte(), out
                )
                (out[0] as String).intern()
            }
            // The InvalidKeyException stays attached as the cause of the RuntimeException.
            throw RuntimeException(builder.append(encodedSize).toString(), e)
        } catch (e: GeneralSecurityException) {
            throw RuntimeException(e)
        } catch (e: IOException) {
            throw RuntimeException(e)
        }
    }

    /**
     * lateinit with no initializer, so reading it before the constructor assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var alias: String
}
