@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "DEPRECATION")

package app.crypto2

import android.graphics.Color
import android.graphics.ImageFormat
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.d.cipher.SboxState
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import app.reflect.ResourceLoader
import store.ValueSource

class SecurePrefs {
    companion object {
        lateinit var valueSource: ValueSource

        /**
         * An arity of 2 covers the receiver plus the continuation.
         */
        class DeferredLoader(completion: Continuation<Any?>?) :
            SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
            @JvmField
            var scopeValue: Any? = null

            fun startAsync(scope: CoroutineScope, completion: Continuation<Deferred<Int>>): Any? {
                // Every counter update is taken mod 128, so stateMarker and stateSeed stay within
                // 0 to 127.
                stateMarker = (stateSeed + 77) % 128
                // A fresh instance is created with the scope as its receiver and run directly with
                // Unit. invokeSuspend never suspends, so the result is the Deferred itself.
                val result = (create(scope, completion) as DeferredLoader).invokeSuspend(Result.success(Unit))
                val next = stateMarker + 13
                stateSeed = next % 128
                // This throws NullPointerException whenever next is even.
                if (next % 2 == 0) {
                    throw NullPointerException()
                }
                return result
            }

            override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
                val g1 = DeferredLoader(completion as Continuation<Any?>)
                // scopeValue keeps the receiver so invokeSuspend can start async on that scope.
                g1.scopeValue = value
                val next = stateMarker + 99
                stateSeed = next % 128
                if (next % 2 == 0) {
                    throw NullPointerException()
                }
                return g1 as Continuation<Unit>
            }

            override fun invoke(o: Any?, o1: Any?): Any? {
                val next = stateSeed + 51
                stateMarker = next % 128
                val result = startAsync(o as CoroutineScope, o1 as Continuation<Deferred<Int>>)
                // This throws ArithmeticException whenever next is odd, after startAsync has
                // already run.
                if (next % 2 != 0) {
                    throw ArithmeticException("/ by zero")
                }
                return result
            }

            public override fun invokeSuspend(result: Result<Any?>): Any? {
                // getOrThrow rethrows a failure passed in as the resume value before any work
                // starts.
                result.getOrThrow()
                // The task built with a null completion is the block handed to async. Starting it
                // goes through create, which builds the instance that actually runs.
                val deferred = (scopeValue as CoroutineScope).async(
                    block = ReflectiveCallTask(null) as suspend CoroutineScope.() -> Int
                )
                stateSeed = (stateMarker + 11) % 128
                return deferred
            }

            companion object {
                @JvmField
                var stateMarker = 0
                @JvmField
                var stateSeed = 1
            }

            class ReflectiveCallTask(completion: Continuation<Any?>?) :
                SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
                @JvmField
                var resumeState = 0

                override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
                    return ReflectiveCallTask(completion as Continuation<Any?>).also {
                        phaseIndex = (phaseCounter + 37) % 128
                    } as Continuation<Unit>
                }

                override fun invoke(o: Any?, o1: Any?): Any? {
                    val seed = phaseIndex
                    phaseCounter = (seed + 59) % 128
                    val scope = o as CoroutineScope
                    val completion = o1 as Continuation<*>
                    val step = seed + 109
                    phaseCounter = step % 128
                    val task = create(scope, completion) as ReflectiveCallTask
                    // The branch depends on step's parity. Both paths run invokeSuspend once on a
                    // newly created task.
                    if (step % 2 != 0) {
                        val outcome = task.invokeSuspend(Result.success(Unit))
                        phaseIndex = (phaseCounter + 77) % 128
                        val check = phaseIndex + 63
                        phaseCounter = check % 128
                        // The outcome is returned only when check is odd. Otherwise
                        // NullPointerException is thrown.
                        if (check % 2 != 0) {
                            return outcome
                        }
                        throw NullPointerException()
                    }
                    task.invokeSuspend(Result.success(Unit))
                    throw NullPointerException()
                }

                public override fun invokeSuspend(result: Result<Any?>): Any? {
                    val coroutineSuspended = COROUTINE_SUSPENDED
                    return when (resumeState) {
                        0 -> {
                            result.getOrThrow()
                            val source = valueSource
                            // resumeState must be set before the fetch starts, so a later resume
                            // lands in branch 1 and reads the fetched value from result.
                            resumeState = 1
                            val fetch: suspend ValueSource.() -> Int = ValueSource::fetch
                            // This uses this task as the continuation. If fetch suspends,
                            // COROUTINE_SUSPENDED is returned upward and the value arrives through
                            // invokeSuspend later.
                            val outcome = fetch.startCoroutineUninterceptedOrReturn(source, this as Continuation<Int>)
                            // This throws NullPointerException when step is odd, even though the
                            // fetch has suspended.
                            if (outcome === coroutineSuspended) {
                                val step = phaseCounter + 115
                                phaseIndex = step % 128
                                if (step % 2 != 0) {
                                    throw NullPointerException()
                                }
                                return coroutineSuspended
                            }
                            outcome
                        }

                        1 -> {
                            // getOrThrow rethrows a failure from fetch. Otherwise its Int is
                            // returned as the task's result.
                            val value = result.getOrThrow()
                            phaseIndex = (phaseCounter + 3) % 128
                            value
                        }

                        else -> {
                            // Decrypts the protected error message block by block, then throws it
                            val encryptedMessage = intArrayOf(
                                418025628, -835970954, -1112120517, 1614596009, -469925384, 814519704,
                                -1966295911, -234854499, -2050815629, 185358206, -2127515123, -2032166270,
                                -200392078, 912391988, -146501545, 1336497173, 97646030, 586537379,
                                1568983043, 1584090675, 1920049354, 1436931223, -1979312891, 1572367427
                            )
                            // For any fling velocity below 65536, the shift yields 0 and the
                            // length is 47.
                            val messageLength = 47 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                            val state = SboxState()
                            val block = CharArray(4)
                            val message = CharArray(48)

                            // Each stored word is passed through a reflectively loaded Int-to-Int
                            // method. The decoded copy replaces the stored array only for this
                            // call.
                            val storedKeys = encodedWords
                            var decodedKeys = storedKeys
                            if (storedKeys != null) {
                                val copy = IntArray(storedKeys.size)
                                for (index in storedKeys.indices) {
                                    copy[index] = try {
                                        val cache = ResourceLoader.methodCache
                                        // Methods are cached by int id, so the class load and name
                                        // decoding run once per id. All three key loops share this
                                        // id, so whichever runs first fills it.
                                        var method = cache[-1377888255]
                                        if (method == null) {
                                            val cls = ResourceLoader.loadClass(
                                                892 - View.MeasureSpec.getMode(0),
                                                Color.rgb(0, 0, 0) + 16777235,
                                                ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 26243).toChar()
                                            ) as Class<*>
                                            val nameSeed: Byte = -1
                                            val nameLength = (-nameSeed).toByte()
                                            val name = arrayOfNulls<Any>(1)
                                            decodeString(nameSeed.toInt(), nameLength, (nameLength - 1).toByte(), name)
                                            method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                            cache[-1377888255] = method
                                        }
                                        (method as Method).invoke(null, storedKeys[index]) as Int
                                    } catch (e: Throwable) {
                                        // Method.invoke wraps callee exceptions. Rethrowing the
                                        // cause lets the callee's own exception propagate.
                                        throw e.cause ?: e
                                    }
                                }
                                decodedKeys = copy
                            }
                            // keys must hold at least 18 words because keys[16] and keys[17] are
                            // read below. encodedWords supplies exactly 18.
                            val keyCount = decodedKeys!!.size
                            val keys = IntArray(keyCount)

                            var roundKeys = encodedWords
                            if (roundKeys != null) {
                                val decoded = IntArray(roundKeys.size)
                                phaseHigh = (phaseLow + 27) % 128
                                var index = 0
                                while (index < roundKeys.size) {
                                    val step = phaseHigh + 113
                                    phaseLow = step % 128
                                    if (step % 2 != 0) {
                                        decoded[index] = try {
                                            val cache = ResourceLoader.methodCache
                                            var method = cache[-1377888255]
                                            if (method == null) {
                                                val classId = TextUtils.indexOf("", '0', 0) + 893
                                                val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                                val cls = ResourceLoader.loadClass(
                                                    classId,
                                                    19 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
                                                    (26243 - TextUtils.getOffsetBefore("", 0)).toChar()
                                                ) as Class<*>
                                                val nameSeed: Byte = -1
                                                val nameLength = (-nameSeed).toByte()
                                                val name = arrayOfNulls<Any>(1)
                                                decodeString(nameSeed.toInt(), nameLength, (nameLength - 1).toByte(), name)
                                                method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                                cache[-1377888255] = method
                                            }
                                            (method as Method).invoke(null, roundKeys[index]) as Int
                                        } catch (e: Throwable) {
                                            throw e.cause ?: e
                                        }
                                        index = index shr 1
                                    } else {
                                        decoded[index] = try {
                                            val cache = ResourceLoader.methodCache
                                            var method = cache[-1377888255]
                                            if (method == null) {
                                                val cls = ResourceLoader.loadClass(
                                                    892 - View.MeasureSpec.makeMeasureSpec(0, 0),
                                                    18 - TextUtils.indexOf("", '0', 0),
                                                    (26243 - (ViewConfiguration.getTapTimeout() shr 16)).toChar()
                                                ) as Class<*>
                                                val nameSeed: Byte = -1
                                                val nameLength = (-nameSeed).toByte()
                                                val name = arrayOfNulls<Any>(1)
                                                decodeString(nameSeed.toInt(), nameLength, (nameLength - 1).toByte(), name)
                                                method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                                cache[-1377888255] = method
                                            }
                                            (method as Method).invoke(null, roundKeys[index]) as Int
                                        } catch (e: Throwable) {
                                            throw e.cause ?: e
                                        }
                                        index++
                                    }
                                    phaseLow = (phaseHigh + 91) % 128
                                }
                                roundKeys = decoded
                            }
                            // keyCount comes from the same encodedWords array, so the copy length
                            // matches roundKeys.
                            System.arraycopy(roundKeys, 0, keys, 0, keyCount)

                            state.index = 0
                            // Each pass reads words state.index and state.index + 1 and writes
                            // their four chars at offset state.index * 2. The 24 words, two chars
                            // each, exactly fill the 48-char message.
                            while (true) {
                                var wordIndex = state.index
                                if (wordIndex >= 24) {
                                    // The loop only ends by throwing. The thrown message is the
                                    // first messageLength chars of the decoded buffer.
                                    throw IllegalStateException(String(message, 0, messageLength).intern())
                                }
                                phaseHigh = (phaseLow + 119) % 128
                                val first = encryptedMessage[wordIndex]
                                // Each int is split into its high and low 16 bits as two chars.
                                // For example, 0x00410042 gives 0x0041 and 0x0042. toChar keeps
                                // only the low 16 bits, so the sign from shr does not matter.
                                block[0] = (first shr 16).toChar()
                                block[1] = first.toChar()
                                wordIndex++
                                val second = encryptedMessage[wordIndex]
                                block[2] = (second shr 16).toChar()
                                block[3] = second.toChar()
                                // This rebuilds the same 32-bit patterns from the char halves.
                                state.left = (block[0].code shl 16) + block[1].code
                                state.right = (block[2].code shl 16) + block[3].code
                                // This is paired with the call after the rounds, so every block
                                // applies the same number of reverseKeys calls to keys.
                                SboxState.reverseKeys(keys)
                                phaseHigh = (phaseLow + 21) % 128
                                // The 16 rounds use keys[0] to keys[15]. keys[16] and keys[17] are
                                // applied after the loop.
                                for (round in 0 until 16) {
                                    state.left = state.left xor keys[round]
                                    val mixed = SboxState.feistel(state.left)
                                    val output = try {
                                        val cache = ResourceLoader.methodCache
                                        var method = cache[-2061445437]
                                        if (method == null) {
                                            val cls = ResourceLoader.loadClass(
                                                210 - KeyEvent.getModifierMetaStateMask().toByte(),
                                                24 - TextUtils.lastIndexOf("", '0', 0),
                                                (View.MeasureSpec.getSize(0) + 39764).toChar()
                                            ) as Class<*>
                                            val nameSeed: Byte = -1
                                            val nameLength = (nameSeed + 1).toByte()
                                            val name = arrayOfNulls<Any>(1)
                                            decodeString(nameSeed.toInt(), nameLength, nameLength, name)
                                            method = cls.getMethod(
                                                name[0] as String,
                                                Any::class.java,
                                                Int::class.javaPrimitiveType,
                                                Any::class.java,
                                                Any::class.java
                                            )
                                            cache[-2061445437] = method
                                        }
                                        (method as Method).invoke(null, state, mixed, state, state) as Int
                                    } catch (e: Throwable) {
                                        throw e.cause ?: e
                                    }
                                    state.left = state.right
                                    state.right = output
                                }
                                val left = state.left
                                val right = state.right
                                // The halves are swapped back here, undoing the swap made in the
                                // final round.
                                val newRight = left xor keys[16]
                                state.right = newRight
                                val newLeft = right xor keys[17]
                                state.left = newLeft
                                block[0] = (newLeft ushr 16).toChar()
                                block[1] = newLeft.toChar()
                                block[2] = (newRight ushr 16).toChar()
                                block[3] = newRight.toChar()
                                SboxState.reverseKeys(keys)
                                val offset = state.index * 2
                                message[offset] = block[0]
                                message[offset + 1] = block[1]
                                message[offset + 2] = block[2]
                                message[offset + 3] = block[3]
                                try {
                                    val cache = ResourceLoader.methodCache
                                    var method = cache[1576711864]
                                    if (method == null) {
                                        val cls = ResourceLoader.loadClass(
                                            ImageFormat.getBitsPerPixel(0) + 752,
                                            19 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                                            (47902 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar()
                                        ) as Class<*>
                                        // keyBytes holds 4 bytes, so nameLength is 4 and the
                                        // lengthKey passed is 0. Changing the array size changes
                                        // this name's length.
                                        val nameLength = keyBytes!!.size.toByte()
                                        val name = arrayOfNulls<Any>(1)
                                        decodeString(-1, nameLength, (nameLength - 4).toByte(), name)
                                        method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                        cache[1576711864] = method
                                    }
                                    (method as Method).invoke(null, state, state)
                                } catch (e: Throwable) {
                                    throw e.cause ?: e
                                }
                            }
                        }
                    }
                }

                companion object {
                    @JvmField
                    var encodedWords: IntArray? = null
                    @JvmField
                    var keyBytes: ByteArray? = null
                    @JvmField
                    var phaseHigh = 1
                    @JvmField
                    var phaseLow = 0
                    @JvmField
                    var phaseCounter = 1
                    @JvmField
                    var phaseIndex = 0

                    /**
                     * initKeyBytes runs first so keyBytes is set before any decodeString call. The
                     * phase counters are then reset to their declared start values.
                     */
                    init {
                        initKeyBytes()
                        phaseLow = 0
                        phaseHigh = 1
                        phaseIndex = 0
                        phaseCounter = 1
                        encodedWords = intArrayOf(
                            1157413888,
                            -381504180,
                            -839955627,
                            -557525123,
                            -85332586,
                            1118725574,
                            2075334138,
                            -73070985,
                            -1821250839,
                            -820747894,
                            -269007657,
                            -1303237700,
                            1151715765,
                            -170339141,
                            -447227191,
                            -429732995,
                            1716871502,
                            -1397192188
                        )
                    }

                    // Decodes a reflective method name from keyBytes into out[0]
                    @JvmStatic
                    fun decodeString(offset: Int, seed: Byte, lengthKey: Byte, out: Array<Any?>) {
                        var index = offset + 4
                        var value = seed + 117
                        // Every call in this file passes a lengthKey of 0, which gives a length of
                        // 1. A lengthKey of -1 would give 4. A positive lengthKey gives a length
                        // below 1, and the ByteArray allocation then throws.
                        val length = 1 - lengthKey * 3
                        val key = keyBytes
                        val output = ByteArray(length)
                        val last = length - 1
                        if (key == null) {
                            value -= last
                        }
                        var pos = 0
                        // With a length of 1, the first byte is stored and returned before
                        // keyBytes is read. Each further byte subtracts one keyBytes entry,
                        // starting at index offset + 5.
                        while (true) {
                            index++
                            output[pos] = value.toByte()
                            if (pos == last) {
                                // ISO_8859_1 maps each byte to exactly one char, so the string
                                // length equals the byte count.
                                out[0] = String(output, Charsets.ISO_8859_1)
                                return
                            }
                            // If keyBytes is null this only throws when more than one byte is
                            // needed. The null branch above adjusts the start value instead.
                            value -= key!![index]
                            pos++
                        }
                    }

                    @JvmStatic
                    fun initKeyBytes() {
                        keyBytes = byteArrayOf(31, 2, 21, -84)
                    }
                }
            }
        }
    }
}
