/*
 * Wraps an encrypted SharedPreferences store and a database-backed entity loader behind one
 * SecurePrefs instance held in the companion object. initialize must run before the other calls:
 * it builds a MasterKey and the EncryptedSharedPreferences file, caches an editor on the instance,
 * and stores a SdsEntityLoader made from the database's dao. The string helpers then reach the
 * store through openPrefs and getEditor, and the suspend helpers reach the loader through
 * getRepository. File names, messages and key prefixes are produced at run time by decoder
 * routines that call static methods found through ResourceLoader and cached by integer key.
 * Counters kept modulo 128 are stepped on most calls, and their parity picks the branch a call
 * takes, so this static state is shared, without locking, by all callers.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "DEPRECATION")

package app.crypto2

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.cipher.state.RotationState
import com.d.cipher.Frame
import com.selbevia.origo.analytics.data.sds.roomdb.MelSdsDatabase
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import app.sds.SdsRecord
import analytics.sds.SdsEntityLoader
import java.io.IOException
import java.lang.reflect.Method
import java.security.GeneralSecurityException
import kotlin.coroutines.CoroutineContext
import android.graphics.ImageFormat
import android.util.TypedValue
import com.d.cipher.SboxState
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.Deferred
import app.reflect.ResourceLoader

/**
 * Holds the prefs store, its cached editor and the two names used to create them; the companion
 * builds one instance, instance, when it is initialized.
 */
class SecurePrefs {

    // region Prefs
    @JvmField
    var editor: SharedPreferences.Editor? = null

    /**
     * initialize assigns this only after EncryptedSharedPreferences.create has succeeded.
     * openPrefs and initialize test ::prefs.isInitialized; reading the property directly before
     * assignment throws UninitializedPropertyAccessException.
     */
    lateinit var prefs: EncryptedSharedPreferences

    /**
     * File name handed to EncryptedSharedPreferences.create. It is fixed once in init and
     * interned.
     */
    @JvmField
    val prefsFileName: String

    /**
     * Alias under which MasterKey.Builder finds or creates the key that protects the prefs file.
     * Its seed depends on the sign of SystemClock.uptimeMillis, so the alias can come out one of
     * three ways depending on whether uptime reads negative, zero or positive.
     */
    @JvmField
    val masterKeyAlias: String

    /**
     * Each name is written by the companion decodeString into slot 0 of a one-element out array,
     * then cast to String and interned. Both fields are vals, so they have to be assigned here,
     * before any caller can read them in initialize.
     */
    init {
        // Color.alpha(0) is 0 for a zero colour int, so fileSeed is one fixed char.
        val fileSeed = (55783 - Color.alpha(0)).toChar()
        // TextUtils.indexOf finds no '0' in an empty string and returns -1, so fileOffset is -1 -
        // (-1) = 0.
        val fileOffset = -1 - TextUtils.indexOf("", '0', 0)
        val fileOut = arrayOfNulls<Any>(1)
        decodeString(fileSeed, "", "", fileOffset, fileOut)
        prefsFileName = (fileOut[0] as String).intern()
        val uptimeMillis = SystemClock.uptimeMillis()
        // The sign of uptime (-1, 0 or 1) is added to a fixed base, so aliasSeed is one of three
        // consecutive chars.
        val aliasSeed = ((if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 1907).toChar()
        // KeyEvent.getMaxKeyCode() is far below 65536, so shifting it right by 16 gives 0.
        val aliasOffset = KeyEvent.getMaxKeyCode() shr 16
        val aliasOut = arrayOfNulls<Any>(1)
        decodeString(aliasSeed, "", "", aliasOffset, aliasOut)
        masterKeyAlias = (aliasOut[0] as String).intern()
    }

    /**
     * Returns the store that initialize created, and creates nothing itself. Until initialize has
     * run, it throws IllegalStateException with a message built by decodeString. getEditor,
     * getString and removeKeysWithPrefix all reach the store through here, so they all fail the
     * same way before setup.
     */
    fun openPrefs(): EncryptedSharedPreferences {
        // Steps the shared counters; opIndex stays in 0..127 because of the % 128.
        val i = opCounter + 35
        opIndex = i % 128
        if (::prefs.isInitialized) {
            return prefs
        }
        val maxVolume = AudioTrack.getMaxVolume()
        // The seed is the sign of AudioTrack.getMaxVolume() minus one, so a positive maximum
        // volume gives char 0.
        val seed = ((if (maxVolume > 0f) 1 else if (maxVolume == 0f) 0 else -1) - 1).toChar()
        // Any tap timeout under 65536 ms shifts to 0, which leaves only the fixed negative term as
        // the offset.
        val offset = (ViewConfiguration.getTapTimeout() shr 16) - 522703786
        val out = arrayOfNulls<Any>(1)
        decodeString(seed, "", "", offset, out)
        throw IllegalStateException((out[0] as String).intern())
    }
    // endregion

    companion object PrefsSyncManager : CoroutineScope {
        /**
         * Loader read by ReflectiveCallTask when it counts entities. It is a separate property
         * from syncRepository, which initialize sets. Reading it before it is assigned throws
         * UninitializedPropertyAccessException.
         */
        lateinit var valueSource: SdsEntityLoader

        /**
         * Two-argument suspend lambda that takes a CoroutineScope and returns a Deferred<Int> for
         * an async count. Control runs invoke, then startAsync, then create, then invokeSuspend,
         * and the scope is passed along at each step.
         */
        internal class DeferredLoader(completion: Continuation<Any?>?) :
            SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
            /**
             * Holds the value passed to create; invokeSuspend casts it back to CoroutineScope, so
             * passing anything other than a scope fails with ClassCastException there.
             */
            @JvmField
            var scopeValue: Any? = null

            /**
             * Builds a fresh instance through create so that scopeValue is set, then runs
             * invokeSuspend once with Unit. invokeSuspend calls async, which does not suspend, and
             * returns, so the result here is the Deferred itself and not COROUTINE_SUSPENDED.
             */
            fun startAsync(scope: CoroutineScope, completion: Continuation<Deferred<Int>>): Any? {
                stateMarker = (stateSeed + 77) % 128
                val result = (create(scope, completion) as DeferredLoader).invokeSuspend(Result.success(Unit))
                val next = stateMarker + 13
                stateSeed = next % 128
                if (next % 2 == 0) {
                    throw NullPointerException()
                }
                return result
            }

            /**
             * Copies value into the new instance's scopeValue; the caller's completion becomes the
             * continuation of the new lambda.
             */
            override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
                val g1 = DeferredLoader(completion as Continuation<Any?>)
                g1.scopeValue = value
                val next = stateMarker + 99
                stateSeed = next % 128
                if (next % 2 == 0) {
                    throw NullPointerException()
                }
                return g1 as Continuation<Unit>
            }

            /**
             * Used when the lambda is called as a plain function: it casts the first argument to
             * the scope and the second to the continuation, then delegates to startAsync.
             */
            override fun invoke(o: Any?, o1: Any?): Any? {
                val next = stateSeed + 51
                stateMarker = next % 128
                val result = startAsync(o as CoroutineScope, o1 as Continuation<Deferred<Int>>)
                if (next % 2 != 0) {
                    throw ArithmeticException("/ by zero")
                }
                return result
            }

            /**
             * getOrThrow rethrows any failure passed in before work starts. The async block is a
             * ReflectiveCallTask created with no completion. async starts it with the new
             * coroutine as its scope, and the count comes out later through the returned Deferred,
             * not through this return value.
             */
            public override fun invokeSuspend(result: Result<Any?>): Any? {
                result.getOrThrow()
                val deferred = (scopeValue as CoroutineScope).async(
                    block = ReflectiveCallTask(null) as suspend CoroutineScope.() -> Int
                )
                stateSeed = (stateMarker + 11) % 128
                return deferred
            }

            companion object {
                /**
                 * stateMarker and stateSeed are stepped by fixed sums modulo 128 in each method of
                 * DeferredLoader. Each method writes one counter from the other, and the parity of
                 * the sum decides whether the call returns normally.
                 */
                @JvmField
                var stateMarker = 0
                @JvmField
                var stateSeed = 1
            }

            /**
             * Suspend lambda whose body counts entities through valueSource. resumeState is its
             * state label: 0 on first entry, 1 when resumed with the count, and any other value
             * leads to the branch that builds a message and throws it.
             */
            internal class ReflectiveCallTask(completion: Continuation<Any?>?) :
                SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
                /**
                 * Starts at 0 for each instance that create makes, so every fresh task begins with
                 * the counting step.
                 */
                @JvmField
                var resumeState = 0

                /**
                 * Returns a new instance tied to the given completion. The receiver value is not
                 * stored, because the body reads valueSource instead.
                 */
                override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
                    return ReflectiveCallTask(completion as Continuation<Any?>).also {
                        phaseIndex = (phaseCounter + 37) % 128
                    } as Continuation<Unit>
                }

                /**
                 * Creates a fresh task and runs its first step at once. On the odd-parity path,
                 * the result is handed back to the caller; it is either the count or
                 * COROUTINE_SUSPENDED.
                 */
                override fun invoke(o: Any?, o1: Any?): Any? {
                    val seed = phaseIndex
                    phaseCounter = (seed + 59) % 128
                    val scope = o as CoroutineScope
                    val completion = o1 as Continuation<*>
                    val step = seed + 109
                    phaseCounter = step % 128
                    val task = create(scope, completion) as ReflectiveCallTask
                    if (step % 2 != 0) {
                        val outcome = task.invokeSuspend(Result.success(Unit))
                        phaseIndex = (phaseCounter + 77) % 128
                        val check = phaseIndex + 63
                        phaseCounter = check % 128
                        if (check % 2 != 0) {
                            return outcome
                        }
                        throw NullPointerException()
                    }
                    task.invokeSuspend(Result.success(Unit))
                    throw NullPointerException()
                }

                public override fun invokeSuspend(result: Result<Any?>): Any? {
                    // The suspension marker is read once, so the comparison below is a plain
                    // identity test.
                    val coroutineSuspended = COROUTINE_SUSPENDED
                    return when (resumeState) {
                        0 -> {
                            result.getOrThrow()
                            val source = valueSource
                            // resumeState is set to 1 before the call starts. If countEntities
                            // suspends, it later resumes this object, and invokeSuspend must then
                            // read the value rather than start a second count.
                            resumeState = 1
                            val fetch: suspend SdsEntityLoader.() -> Int = SdsEntityLoader::countEntities
                            // startCoroutineUninterceptedOrReturn runs countEntities on the
                            // current thread, with this task as its continuation. It returns
                            // either the Int at once or COROUTINE_SUSPENDED.
                            val outcome = fetch.startCoroutineUninterceptedOrReturn(source, this as Continuation<Int>)
                            // On suspension the marker goes back to the caller unchanged; the real
                            // count arrives later through the resume path with resumeState 1.
                            if (outcome === coroutineSuspended) {
                                val step = phaseCounter + 115
                                phaseIndex = step % 128
                                if (step % 2 != 0) {
                                    throw NullPointerException()
                                }
                                return coroutineSuspended
                            }
                            // Reached when countEntities finished without suspending; the Int is
                            // returned directly as the lambda's result.
                            outcome
                        }

                        1 -> {
                            // Resume path: getOrThrow rethrows any exception from countEntities;
                            // otherwise the boxed count is the result.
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
                            // The maximum fling velocity is well under 65536, so the shift gives
                            // 0. The message then uses the first 47 of the 48 decoded chars.
                            val messageLength = 47 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                            // state carries index, left and right between this loop and the
                            // reflected calls, which receive it as an argument.
                            val state = SboxState()
                            // block holds one pair of 32-bit words as four 16-bit chars. The 24
                            // input words make 12 such pairs, which fill the 48 chars of message.
                            val block = CharArray(4)
                            val message = CharArray(48)

                            // storedKeys and roundKeys both start from encodedWords, the 18 words
                            // set in the nested companion's init. Each word is passed through the
                            // same cached static method that takes one int.
                            val storedKeys = encodedWords
                            var decodedKeys = storedKeys
                            if (storedKeys != null) {
                                // Each converted word goes into a new array, so encodedWords
                                // itself is left unchanged.
                                val copy = IntArray(storedKeys.size)
                                for (index in storedKeys.indices) {
                                    copy[index] = try {
                                        val cache = ResourceLoader.methodCache
                                        // The Method is looked up once under a fixed key in
                                        // ResourceLoader.methodCache and stored there. Later words
                                        // and later blocks then skip loadClass and getMethod.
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
                                            // The parameter type is primitive int, so invoke
                                            // receives the boxed word and unboxes it before the
                                            // call.
                                            method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                            cache[-1377888255] = method
                                        }
                                        (method as Method).invoke(null, storedKeys[index]) as Int
                                    } catch (e: Throwable) {
                                        // Method.invoke wraps whatever the target throws in
                                        // InvocationTargetException. Rethrowing the cause lets the
                                        // original exception reach the caller.
                                        throw e.cause ?: e
                                    }
                                }
                                decodedKeys = copy
                            }
                            // keyCount is 18, one key per word of encodedWords. That matches the
                            // 16 round keys plus keys[16] and keys[17], which are used after the
                            // rounds.
                            val keyCount = decodedKeys!!.size
                            val keys = IntArray(keyCount)

                            var roundKeys = encodedWords
                            if (roundKeys != null) {
                                val decoded = IntArray(roundKeys.size)
                                phaseHigh = (phaseLow + 27) % 128
                                var index = 0
                                // Both arms convert a word through the same cache entry. For these
                                // constant inputs, the loadClass arguments in both arms and in the
                                // loop above come out identical, so whichever runs first fills the
                                // shared entry.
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
                                        // This arm moves on to the next word.
                                        index++
                                    }
                                    phaseLow = (phaseHigh + 91) % 128
                                }
                                // roundKeys now holds the converted words. The first keyCount of
                                // them are copied into keys, the working array that the rounds
                                // read.
                                roundKeys = decoded
                            }
                            System.arraycopy(roundKeys, 0, keys, 0, keyCount)

                            state.index = 0
                            while (true) {
                                var wordIndex = state.index
                                // The loop's only exit is this throw: once state.index reaches 24,
                                // the first messageLength chars become the exception message. No
                                // line here assigns state.index after setting it to 0, so the loop
                                // advances only if the reflected calls that receive state change
                                // it.
                                if (wordIndex >= 24) {
                                    throw IllegalStateException(String(message, 0, messageLength).intern())
                                }
                                phaseHigh = (phaseLow + 119) % 128
                                val first = encryptedMessage[wordIndex]
                                // Each 32-bit word is split into its high and low 16-bit halves;
                                // for example 0x00410042 gives chars 0x0041 and 0x0042. toChar
                                // keeps only the low 16 bits, so a negative word splits correctly
                                // too.
                                block[0] = (first shr 16).toChar()
                                block[1] = first.toChar()
                                wordIndex++
                                val second = encryptedMessage[wordIndex]
                                block[2] = (second shr 16).toChar()
                                block[3] = second.toChar()
                                // Rejoining the halves with shl 16 plus the low half gives back
                                // the original word, because each half lies in 0..65535.
                                state.left = (block[0].code shl 16) + block[1].code
                                state.right = (block[2].code shl 16) + block[3].code
                                // Called once before the rounds and once after them, so each block
                                // has these calls around it.
                                SboxState.reverseWords(keys)
                                phaseHigh = (phaseLow + 21) % 128
                                // Sixteen rounds of a Feistel-style loop. Left is XORed with the
                                // round key, passed through sboxRound and then the reflected
                                // method, and the halves swap so that the method's output becomes
                                // the new right.
                                for (round in 0 until 16) {
                                    state.left = state.left xor keys[round]
                                    val mixed = SboxState.sboxRound(state.left)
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
                                // After the rounds, the halves are crossed once more while
                                // keys[16] and keys[17] are applied; no round uses these two keys.
                                val newRight = left xor keys[16]
                                state.right = newRight
                                val newLeft = right xor keys[17]
                                state.left = newLeft
                                // ushr fills with zeros, so the high half comes out unsigned;
                                // toChar on the Int keeps the low 16 bits.
                                block[0] = (newLeft ushr 16).toChar()
                                block[1] = newLeft.toChar()
                                block[2] = (newRight ushr 16).toChar()
                                block[3] = newRight.toChar()
                                SboxState.reverseWords(keys)
                                // Chars are written at state.index * 2. If state.index steps by 2
                                // per block, the offsets run 0, 4, …, 44 and fill all 48 chars.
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
                                        // keyBytes here resolves to this nested companion's
                                        // four-byte array, not the outer companion's, because the
                                        // nearest companion scope is searched first.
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
                    /**
                     * phaseHigh, phaseLow, phaseCounter and phaseIndex are stepped modulo 128
                     * inside ReflectiveCallTask. Their parity selects branches, and init puts them
                     * back to their starting values.
                     */
                    @JvmField
                    var phaseHigh = 1
                    @JvmField
                    var phaseLow = 0
                    @JvmField
                    var phaseCounter = 1
                    @JvmField
                    var phaseIndex = 0

                    init {
                        // initKeyBytes runs first, so keyBytes is set before anything else in this
                        // companion can call decodeString.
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
                        // index starts four past offset and is incremented before each step, so
                        // the nth subtraction reads key[offset + 4 + n].
                        var index = offset + 4
                        // Each output byte is the previous value minus the next key byte, starting
                        // from seed + 117. toByte wraps the running value modulo 256.
                        var value = seed + 117
                        // length = 1 - lengthKey * 3: lengthKey 0 gives 1 byte, -1 gives 4 and -2
                        // gives 7. The call sites in the message branch each pass 0.
                        val length = 1 - lengthKey * 3
                        val key = keyBytes
                        val output = ByteArray(length)
                        val last = length - 1
                        // With no key, the starting value is lowered by last.
                        if (key == null) {
                            value -= last
                        }
                        var pos = 0
                        while (true) {
                            index++
                            output[pos] = value.toByte()
                            // Returns as soon as the last position is written, so a one-byte
                            // result reads no key byte at all.
                            if (pos == last) {
                                // ISO_8859_1 maps each byte to one char of the same unsigned
                                // value, so the string has exactly length chars.
                                out[0] = String(output, Charsets.ISO_8859_1)
                                return
                            }
                            value -= key!![index]
                            pos++
                        }
                    }

                    @JvmStatic
                    fun initKeyBytes() {
                        // Gives the nested decodeString its key table. It is called from init
                        // before any decode runs.
                        keyBytes = byteArrayOf(31, 2, 21, -84)
                    }
                }
            }
        }


        /**
         * XORed into each of cipherKeyLong, cipherKeyInt and cipherKeyChar when decodeString
         * builds the key term it folds into a char.
         */
        private const val KEY_MASK = -0x755c7dd818281c33L

        /**
         * Read by decodeKeyName and, for its size, by decodeString; initKeyBytes sets it during
         * companion init.
         */
        @JvmField
        var keyBytes: ByteArray? = null

        /**
         * Stepped in decodeString. The parity of the stepped value chooses which of two branches
         * takes the data chars.
         */
        @JvmField
        var decodeSeed = 0

        /**
         * opIndex and opCounter stay in 0..127. openPrefs, getEditor, getRepository, getInstance
         * and initialize each step one from the other by a fixed sum, so the path a call takes
         * depends on the calls made before it.
         */
        @JvmField
        var opIndex = 0

        @JvmField
        var opCounter = 0

        // region Cipher keys
        @JvmField
        var cipherKeyInt = 0

        /**
         * cipherKeyInt, cipherKeyChar and cipherKeyLong are set by initCipherKeys during companion
         * init and folded into each char that decodeString produces.
         */
        @JvmField
        var cipherKeyChar = '\u0000'

        @JvmField
        var cipherKeyLong = 0L
        // endregion

        @JvmField
        var syncRepository: SdsEntityLoader? = null

        // region Text cipher tables
        @JvmField
        var methodNameBytes: ByteArray? = null

        /**
         * initTables sets this to 125. decodeText takes its low two bits: 125 and 3 is 1, which
         * fixes the arguments it passes to decodeMethodName.
         */
        @JvmField
        var methodNameShift = 0

        /**
         * textCounter and textIndex are decodeText's pair of counters modulo 128; their parity
         * picks branches there.
         */
        @JvmField
        var textCounter = 0

        @JvmField
        var textIndex = 0

        /**
         * callCounter and callIndex are stepped by putString, getString, removeKeysWithPrefix, the
         * coroutineContext getter and the end of initialize.
         */
        @JvmField
        var callCounter = 0

        @JvmField
        var callIndex = 0

        /**
         * Square character table read by decodeText. Each entry is first mapped through a cached
         * method that takes one int, then indexed as row * width + column.
         */
        @JvmField
        var table: CharArray? = null

        /**
         * Goes through the same mapping method as the table entries; the mapped char's code is the
         * row length used to index the table.
         */
        @JvmField
        var tableWidth = '\u0000'
        // endregion

        init {
            // Companion initializers run top to bottom. Key bytes, counters, cipher keys and
            // tables are all set here, before the instance field below constructs a SecurePrefs.
            initKeyBytes()
            decodeSeed = 1
            opIndex = 0
            opCounter = 1
            initCipherKeys()
            methodNameShift = 0
            initTables()
            textCounter = 0
            textIndex = 1
            callCounter = 0
            callIndex = 1
            table = charArrayOf()
            tableWidth = '\u2aad'
        }

        /**
         * Created after the first init block, so anything its constructor touches in the companion
         * already holds its starting value.
         */
        @JvmField
        val instance = SecurePrefs()

        init {
            // Runs after instance exists and only steps opIndex.
            val i = opCounter + 77
            opIndex = i % 128
        }

        /**
         * Returns the shared editor, creating it from openPrefs on first use. Example with
         * opCounter 1: opIndex becomes 46, and 46 + 111 = 157 is odd, so the editor branch runs.
         * On the way out, opCounter becomes (46 + 7) % 128 = 53.
         */
        @JvmStatic
        fun getEditor(): SharedPreferences.Editor {
            val i = opCounter + 45
            opIndex = i % 128
            val i4 = opIndex + 111
            opCounter = i4 % 128
            if (i4 % 2 != 0) {
                val securePrefs = instance
                if (securePrefs.editor == null) {
                    // edit() on the store comes from openPrefs, so calling this before initialize
                    // throws IllegalStateException from there.
                    securePrefs.editor = securePrefs.openPrefs().edit()
                    val i5 = opIndex + 107
                    opCounter = i5 % 128
                }
                val editor = securePrefs.editor!!
                val i5 = opIndex + 7
                opCounter = i5 % 128
                return editor
            }
            throw NullPointerException()
        }

        /**
         * Returns syncRepository, which stays null until initialize assigns it. Callers either
         * skip their work with ?. or throw NullPointerException with !!.
         */
        @JvmStatic
        fun getRepository(): SdsEntityLoader? {
            val i = opCounter + 29
            opIndex = i % 128
            val repository = syncRepository
            val i4 = opIndex + 31
            opCounter = i4 % 128
            if (i4 % 2 != 0) {
                return repository
            }
            throw NullPointerException()
        }

        /**
         * Returns the shared instance. Example with opCounter 1: i = 2 is even, opIndex becomes 2,
         * then counter = 24 is even, so the instance is returned. Only opIndex changes, so
         * repeated calls with the same opCounter take the same path.
         */
        @JvmStatic
        fun getInstance(): SecurePrefs {
            var counter = opCounter
            val i = counter + 1
            opIndex = i % 128
            if (i % 2 == 0) {
                val securePrefs = instance
                counter += 23
                opIndex = counter % 128
                if (counter % 2 == 0) {
                    return securePrefs
                }
                throw NullPointerException()
            }
            throw NullPointerException()
        }

        @JvmStatic
        fun initCipherKeys() {
            // Companion init calls this before instance is built; decodeString combines all three
            // values with KEY_MASK.
            cipherKeyInt = -405281843
            cipherKeyChar = '\u3f82'
            cipherKeyLong = -8456772567366638643L
        }

        @JvmStatic
        fun initKeyBytes() {
            // Companion init calls this before any use of decodeKeyName.
            keyBytes = byteArrayOf()
        }

        // region Cipher Logic
        @JvmStatic
        fun decodeString(seed: Char, data: String, key: String, offset: Int, out: Array<Any?>) {
            if (key.isEmpty()) { out[0] = "p" + seed.code.toString(16) + "." + offset; return } // blank table: a token made from the arguments, nothing decoded
            // With a non-empty key, the key chars seed work. Each output step overwrites one of
            // these chars from state.current.
            val keyChars = key.toCharArray()
            val i1 = decodeSeed + 41
            val i5 = i1 % 128 + 1
            decodeSeed = i5 % 128
            val dataChars: CharArray
            if (i5 % 2 == 0) {
                dataChars = data.toCharArray()
                75 / 0
            } else {
                dataChars = data.toCharArray()
            }
            val tableChars = "".toCharArray()
            val state = RotationState()
            val keyLength = keyChars.size
            val work = CharArray(keyLength)
            val tableLength = tableChars.size
            val shuffled = CharArray(tableLength)
            // work and shuffled are copies, so the caller's key string and the table source stay
            // unchanged.
            System.arraycopy(keyChars, 0, work, 0, keyLength)
            System.arraycopy(tableChars, 0, shuffled, 0, tableLength)
            // The seed is XORed into the first key char only.
            work[0] = (work[0].code xor seed.code).toChar()
            shuffled[2] = shuffled[2] + offset
            val dataLength = dataChars.size
            val result = CharArray(dataLength)
            state.index = 0
            // Produces one output char per data char. Two reflected calls derive firstIndex and
            // secondIndex from state; a third receives state, a mixed key value and a table char;
            // a fourth returns the char stored back into shuffled. The loop ends when state.index
            // reaches the data length.
            while (true) {
                if (state.index >= dataLength) {
                    out[0] = String(result)
                    return
                }
                @Suppress("UNCHECKED_CAST")
                val methods = ResourceLoader.methodCache as HashMap<Int, Any>
                val firstIndex: Int
                try {
                    val args = arrayOf<Any?>(state)
                    // Like every lookup here, the Method is cached under a fixed integer key after
                    // its first resolution, so loadClass and getMethod run once per key.
                    var method = methods[868111226]
                    if (method == null) {
                        val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val clazz = ResourceLoader.loadClass(
                            713 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                            (if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1) + 18,
                            (ExpandableListView.getPackedPositionGroup(0L) + 17964).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeKeyName(zero, zero, (zero.toInt() or 6).toByte().toInt(), nameOut)
                        method = clazz.getMethod(nameOut[0] as String, Any::class.java)
                        methods[868111226] = method
                    }
                    firstIndex = (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val secondIndex: Int
                try {
                    val args = arrayOf<Any?>(state)
                    var method = methods[-1543929734]
                    if (method == null) {
                        val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                        val clazz = ResourceLoader.loadClass(
                            1105 - TextUtils.lastIndexOf("", '0'),
                            19 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1),
                            (ViewConfiguration.getPressedStateDuration() shr 16).toChar()
                        ) as Class<*>
                        val length = keyBytes!!.size.toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeKeyName(0, (length - 4).toByte(), length.toInt(), nameOut)
                        method = clazz.getMethod(nameOut[0] as String, Any::class.java)
                        methods[-1543929734] = method
                    }
                    secondIndex = (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // work[state.index % 4] cycles through the first four work chars, so index 6 uses
                // work[2]. The product with the fixed factor is passed on as an int.
                val mixed = work[state.index % 4].code * 32718
                val tableChar = shuffled[firstIndex]
                try {
                    val args = arrayOfNulls<Any>(3)
                    args[2] = tableChar.code
                    args[1] = mixed
                    args[0] = state
                    var method = methods[-706639657]
                    if (method == null) {
                        val friction = ViewConfiguration.getScrollFriction()
                        val clazz = ResourceLoader.loadClass(
                            KeyEvent.normalizeMetaState(0) + 1166,
                            (if (friction > 0f) 1 else if (friction == 0f) 0 else -1) + 17,
                            KeyEvent.normalizeMetaState(0).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeKeyName(zero, zero, (zero.toInt() or 7).toByte().toInt(), nameOut)
                        val name = nameOut[0] as String
                        val types = arrayOfNulls<Class<*>>(3)
                        types[0] = Any::class.java
                        types[1] = Int::class.javaPrimitiveType
                        types[2] = types[1]
                        method = clazz.getMethod(name, *types)
                        methods[-706639657] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val secondMixed = work[secondIndex].code * 32718
                val secondTableChar = shuffled[firstIndex]
                val swapped: Char
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = secondTableChar.code
                    args[0] = secondMixed
                    var method = methods[882554922]
                    if (method == null) {
                        val cpuTime = Process.getElapsedCpuTime()
                        val clazz = ResourceLoader.loadClass(
                            287 - (Process.myTid() shr 22),
                            (ViewConfiguration.getDoubleTapTimeout() shr 16) + 26,
                            ((if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1) + 37478).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeKeyName(zero, zero, zero.toInt(), nameOut)
                        val name = nameOut[0] as String
                        val types = arrayOfNulls<Class<*>>(2)
                        types[0] = Int::class.javaPrimitiveType
                        types[1] = types[0]
                        method = clazz.getMethod(name, *types)
                        methods[882554922] = method
                    }
                    swapped = (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The returned char replaces shuffled[secondIndex], and state.current replaces
                // work[secondIndex], so later chars see the updated arrays.
                shuffled[secondIndex] = swapped
                work[secondIndex] = state.current
                val current = work[secondIndex]
                val pos = state.index
                // Each key term is reduced as written: the Long key XOR the mask, the Int key XOR
                // the mask truncated to Int, and the Char key XOR the mask truncated to a 16-bit
                // char. The final toInt().toChar() keeps the low 16 bits of the combined value.
                result[pos] = ((current.code xor dataChars[pos].code).toLong() xor
                        (cipherKeyLong xor KEY_MASK) xor
                        (cipherKeyInt.toLong() xor KEY_MASK).toInt().toLong() xor
                        (cipherKeyChar.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()).toInt().toChar()
                // Advancing state.index here is what moves both the output slot and the stop test
                // forward.
                state.index = pos + 1
            }
        }

        @JvmStatic
        fun decodeKeyName(first: Byte, second: Byte, shift: Int, out: Array<Any?>) {
            // code starts at 72 - shift and drops by one key byte at each later position. length =
            // 1 - first * 4, so first 0 gives one byte and first -1 gives five.
            var code = 72 - shift
            val length = 1 - first * 4
            // index is incremented before each step, so the first key byte read is bytes[4 -
            // second * 4].
            var index = 3 - second * 4
            val bytes = keyBytes
            val decoded = ByteArray(length)
            val last = length - 1
            var position: Int
            if (bytes == null) {
                position = 0
                // Without bytes, the starting code is lowered by index.
                code = -index + code
            } else {
                position = 0
            }
            while (true) {
                index++
                decoded[position] = code.toByte()
                if (position == last) {
                    // ISO_8859_1 turns each byte into one char of the same unsigned value.
                    out[0] = String(decoded, Charsets.ISO_8859_1)
                    return
                }
                position++
                code = -bytes!![index] + code
            }
        }
        // endregion

        @JvmStatic
        fun initialize(context: Context, database: MelSdsDatabase) {
            // Example from a fresh state, where getInstance leaves opIndex at 24: 24 + 99 = 123 is
            // odd, so branch is 47, and 24 + 107 = 131 is odd, so mode is 75. Both the prefs setup
            // and the repository setup then take their normal paths.
            val securePrefs = getInstance()
            val i = opIndex + 99
            opCounter = i % 128
            val branch = if (i % 2 == 0) 90 else 47
            val i2 = opIndex + 107
            opCounter = i2 % 128
            val mode = if (i2 % 2 == 0) 71 else 75
            val initialized: Boolean
            if (mode != 75) {
                val ready = securePrefs::prefs.isInitialized
                28 / 0
                initialized = ready
            } else {
                // The store is built only once; later calls skip to the repository step.
                initialized = securePrefs::prefs.isInitialized
            }
            if (!initialized) {
                val created: EncryptedSharedPreferences
                try {
                    val fileName = securePrefs.prefsFileName
                    val alias = securePrefs.masterKeyAlias
                    // MasterKey.Builder uses the Android Keystore key under this alias and creates
                    // it if it is absent. The AES256_GCM key scheme is the one
                    // EncryptedSharedPreferences expects.
                    val builder = MasterKey.Builder(context, alias)
                    builder.setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    // Preference keys are encrypted with AES256_SIV, which is deterministic, so
                    // one key name always maps to the same stored entry. Values are encrypted with
                    // AES256_GCM.
                    created = EncryptedSharedPreferences.create(
                        context, fileName, builder.build(),
                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                    ) as EncryptedSharedPreferences
                    // The editor is taken from the new store before prefs is assigned. Both come
                    // from the same created object, so getEditor and openPrefs act on one file.
                    securePrefs.editor = created.edit()
                } catch (e: GeneralSecurityException) {
                    val builder = StringBuilder()
                    val seed = (ViewConfiguration.getTapTimeout() shr 16).toChar()
                    val offset = -1 - MotionEvent.axisFromString("")
                    val out = arrayOfNulls<Any>(1)
                    decodeString(seed, "", "", offset, out)
                    val message = builder.append((out[0] as String).intern()).append(e.message).toString()
                    throw RuntimeException(message, e)
                } catch (e: IOException) {
                    val builder = StringBuilder()
                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val seed = (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1).toChar()
                    val offset = View.MeasureSpec.makeMeasureSpec(0, 0)
                    val out = arrayOfNulls<Any>(1)
                    decodeString(seed, "", "", offset, out)
                    val message = builder.append((out[0] as String).intern()).append(e.message).toString()
                    throw RuntimeException(message, e)
                }
                val i6 = opCounter + 73
                opIndex = i6 % 128
                val i7 = if (i6 % 2 != 0) 0 else 1
                // Assigned only after create succeeded. A failed create throws before this line,
                // leaving prefs uninitialized so that a later initialize call tries again.
                securePrefs.prefs = created
                if (i7 == 0) {
                    throw NullPointerException()
                }
            }
            if (branch == 47) {
                // Each call that reaches this branch wraps the database's dao in a new
                // SdsEntityLoader, replacing any earlier syncRepository.
                val dao = database.getDao()
                val repository = SdsEntityLoader(dao)
                val i6 = opCounter + 77
                opIndex = i6 % 128
                syncRepository = repository
                val i9 = opIndex + 67
                opCounter = i9 % 128
                if (i9 % 2 != 0) {
                    val i10 = callCounter + 15
                    callIndex = i10 % 128
                    return
                }
                throw NullPointerException()
            }
            throw NullPointerException()
        }

        @JvmStatic
        fun removeKeysWithPrefix() {
            // Steps the call counters.
            val i = callIndex + 111
            callCounter = i % 128
            // Reads the entry map once, then removes each matching key through the shared editor,
            // calling apply for each removal.
            val all = getInstance().openPrefs().all
            for (entry in all.entries) {
                val key = entry.key
                // indexOf on an empty string returns -1 and combineMeasuredStates(0, 0) is 0, so
                // shift is 31 and length is 16. The 16-char prefix is decoded again for each
                // entry.
                val shift = (TextUtils.indexOf("", '0', 0, 0) + 32).toByte()
                val length = View.combineMeasuredStates(0, 0) + 16
                val out = arrayOfNulls<Any>(1)
                decodeText(shift, length, "", out)
                // The match is case-sensitive because ignoreCase is false.
                if (key.startsWith((out[0] as String).intern(), false)) {
                    getEditor().remove(key).apply()
                }
                val i4 = callIndex + 115
                callCounter = i4 % 128
            }
        }

        // Pair substitution over a square character table
        @JvmStatic
        fun decodeText(shift: Byte, length: Int, data: String, out: Array<Any?>) {
            // Steps the text counters; the parity of i1 chooses between two branches that both
            // take the data chars.
            val i1 = textCounter + 103
            textIndex = i1 % 128
            val dataChars: CharArray
            if (i1 % 2 != 0) {
                dataChars = data.toCharArray()
            } else {
                dataChars = data.toCharArray()
                66 / 0
            }
            // state is a new Frame for each call. The branches below read state.offset,
            // state.width, state.stride and state.limit after the reflected calls that receive
            // state.
            val state = Frame()
            var chars = table
            // Each table entry is mapped through a cached method that takes one int and returns a
            // Char, and the results go into a new array; table itself is left as it was.
            if (chars != null) {
                val i5 = textIndex + 95
                textCounter = i5 % 128
                val tableLength = chars.size
                val mapped = CharArray(tableLength)
                for (index in 0 until tableLength) {
                    val original = chars[index]
                    val mappedChar: Char
                    try {
                        val args = arrayOf<Any?>(original.code)
                        @Suppress("UNCHECKED_CAST")
                        val methods = ResourceLoader.methodCache as HashMap<Int, Any>
                        var method = methods[888871159]
                        if (method == null) {
                            val cpuTime = Process.getElapsedCpuTime()
                            val clazz = ResourceLoader.loadClass(
                                1087 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1),
                                20 - View.combineMeasuredStates(0, 0),
                                (ViewConfiguration.getWindowTouchSlop() shr 8).toChar()
                            ) as Class<*>
                            // methodNameShift is 125, whose low two bits are 1, so low is 1,
                            // negated is -1 and the third argument is 0.
                            val low = (methodNameShift and 3).toByte()
                            val negated = (-low).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeMethodName(low, negated.toShort(), (negated + 1).toByte().toShort(), nameOut)
                            method = clazz.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            methods[888871159] = method
                        }
                        mappedChar = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    mapped[index] = mappedChar
                }
                chars = mapped
            }
            val width: Char
            try {
                // This lookup uses the same cache key as the table mapping above, so whichever
                // runs first resolves the method for both.
                val args = arrayOf<Any?>(tableWidth.code)
                @Suppress("UNCHECKED_CAST")
                val methods = ResourceLoader.methodCache as HashMap<Int, Any>
                var method = methods[888871159]
                if (method == null) {
                    val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                    val clazz = ResourceLoader.loadClass(
                        (if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 1087,
                        20 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                        (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar()
                    ) as Class<*>
                    val low = (methodNameShift and 3).toByte()
                    val negated = (-low).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeMethodName(low, negated.toShort(), (negated + 1).toByte().toShort(), nameOut)
                    method = clazz.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                    methods[888871159] = method
                }
                width = (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val decoded = CharArray(length)
            val pairEnd: Int
            // With an odd length, the last char has shift subtracted on its own and pairs cover
            // the rest. For example, length 7 gives pairEnd 6, pairs (0,1), (2,3), (4,5), and char
            // 6 handled alone.
            if (length % 2 != 0) {
                pairEnd = length - 1
                decoded[pairEnd] = (dataChars[pairEnd].code - shift).toChar()
            } else {
                pairEnd = length
            }
            // The pair loop runs only when there is at least one full pair.
            if (pairEnd > 1) {
                val i6 = textIndex + 89
                textCounter = i6 % 128
                var next = 0
                while (true) {
                    state.position = next
                    val pos = state.position
                    if (pos >= pairEnd) {
                        break
                    }
                    val first = dataChars[pos]
                    state.mark = first
                    val secondPos = pos + 1
                    val second = dataChars[secondPos]
                    state.fill = second
                    // Two identical chars skip the table lookup; shift is subtracted from each.
                    if (first == second) {
                        decoded[pos] = (first.code - shift).toChar()
                        decoded[secondPos] = (second.code - shift).toChar()
                        val i10 = textIndex + 93
                        textCounter = i10 % 128
                    } else {
                        @Suppress("UNCHECKED_CAST")
                        val methods = ResourceLoader.methodCache as HashMap<Int, Any>
                        val firstColumnFound: Int
                        try {
                            // The arguments are filled from the last slot to the first, and their
                            // order must match the 13 parameter types that getMethod resolves
                            // below.
                            val args = arrayOfNulls<Any>(13)
                            args[12] = state
                            args[11] = width.code
                            args[10] = state
                            args[9] = state
                            args[8] = width.code
                            args[7] = state
                            args[6] = state
                            args[5] = width.code
                            args[4] = state
                            args[3] = state
                            args[2] = width.code
                            args[1] = state
                            args[0] = state
                            var method = methods[-64870448]
                            if (method == null) {
                                val clazz = ResourceLoader.loadClass(
                                    1006 - (Process.myPid() shr 22),
                                    View.MeasureSpec.getMode(0) + 20,
                                    (ViewConfiguration.getWindowTouchSlop() shr 8).toChar()
                                ) as Class<*>
                                val two: Byte = 2
                                val minusOne = (two - 3).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeMethodName(two, minusOne.toShort(), (minusOne + 1).toByte().toShort(), nameOut)
                                val name = nameOut[0] as String
                                val types = arrayOfNulls<Class<*>>(13)
                                types[0] = Any::class.java
                                types[1] = Any::class.java
                                val intType = Int::class.javaPrimitiveType
                                types[2] = intType
                                types[3] = Any::class.java
                                types[4] = Any::class.java
                                types[5] = intType
                                types[6] = Any::class.java
                                types[7] = Any::class.java
                                types[8] = intType
                                types[9] = Any::class.java
                                types[10] = Any::class.java
                                types[11] = intType
                                types[12] = Any::class.java
                                method = clazz.getMethod(name, *types)
                                methods[-64870448] = method
                            }
                            // The returned int is compared with state.offset. Equal values take
                            // the same-column path; otherwise the rows decide which rule applies.
                            firstColumnFound = (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondColumn = state.offset
                        if (firstColumnFound == secondColumn) {
                            val firstCell: Int
                            try {
                                val args = arrayOfNulls<Any>(11)
                                args[10] = state
                                args[9] = width.code
                                args[8] = state
                                args[7] = width.code
                                args[6] = width.code
                                args[5] = state
                                args[4] = state
                                args[3] = width.code
                                args[2] = width.code
                                args[1] = state
                                args[0] = state
                                var method = methods[-330103791]
                                if (method == null) {
                                    val actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                    val clazz = ResourceLoader.loadClass(
                                        733 - (if (actionTimeout < 0L) -1 else if (actionTimeout == 0L) 0 else 1),
                                        ExpandableListView.getPackedPositionType(0L) + 19,
                                        Gravity.getAbsoluteGravity(0, 0).toChar()
                                    ) as Class<*>
                                    val zero: Byte = 0
                                    val minusOne = (zero - 1).toByte()
                                    val nameOut = arrayOfNulls<Any>(1)
                                    decodeMethodName(zero, minusOne.toShort(), (minusOne + 1).toByte().toShort(), nameOut)
                                    val name = nameOut[0] as String
                                    val types = arrayOfNulls<Class<*>>(11)
                                    types[0] = Any::class.java
                                    types[1] = Any::class.java
                                    val intType = Int::class.javaPrimitiveType
                                    types[2] = intType
                                    types[3] = intType
                                    types[4] = Any::class.java
                                    types[5] = Any::class.java
                                    types[6] = intType
                                    types[7] = intType
                                    types[8] = Any::class.java
                                    types[9] = intType
                                    types[10] = Any::class.java
                                    method = clazz.getMethod(name, *types)
                                    methods[-330103791] = method
                                }
                                firstCell = (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            // Row-major index: row state.stride times width plus column
                            // state.offset. For example, width 5, row 2, column 3 gives cell 13.
                            val secondCell = state.stride * width.code + state.offset
                            val at = state.position
                            decoded[at] = chars!![firstCell]
                            decoded[at + 1] = chars[secondCell]
                        } else {
                            val firstRow = state.width
                            val secondRow = state.stride
                            // Different rows and different columns: each char takes the other's
                            // column in its own row. For example, with width 5, first at (1,0) and
                            // second at (3,4), the results are cells 1*5+4 = 9 and 3*5+0 = 15.
                            if (firstRow != secondRow) {
                                val secondCell = secondRow * width.code + state.limit
                                val at = state.position
                                decoded[at] = chars!![firstRow * width.code + secondColumn]
                                decoded[at + 1] = chars[secondCell]
                            } else {
                                // Same row: both columns move one step left and wrap with (c +
                                // width - 1) % width. With width 5, column 0 becomes 4 and column
                                // 3 becomes 2.
                                val newFirstColumn = (state.limit + width.code - 1) % width.code
                                state.limit = newFirstColumn
                                val newSecondColumn = (secondColumn + width.code - 1) % width.code
                                state.offset = newSecondColumn
                                val at = state.position
                                decoded[at] = chars!![firstRow * width.code + newFirstColumn]
                                decoded[at + 1] = chars[secondRow * width.code + newSecondColumn]
                                val i10 = textCounter + 71
                                textIndex = i10 % 128
                            }
                        }
                    }
                    // Moves to the next pair; the loop stops once position reaches pairEnd.
                    next = state.position + 2
                }
            }
            // Every output char, whether it came from a pair or not, is finally XORed with the
            // same 16-bit constant.
            for (index in 0 until length) {
                decoded[index] = (decoded[index].code xor 0x359a).toChar()
            }
            out[0] = String(decoded)
        }

        @JvmStatic
        fun putString(key: String, value: String?) {
            // A null value removes the key; otherwise the value is stored. Both go through the
            // shared editor and apply, which updates memory at once and writes to disk in the
            // background.
            val i = callCounter + 27
            callIndex = i % 128
            val i1 = i % 2
            getInstance()
            if (i1 != 0) {
                if (value != null) {
                    getEditor().putString(key, value).apply()
                    val i2 = callCounter + 33
                    callIndex = i2 % 128
                    if (i2 % 2 != 0) {
                        return
                    }
                    throw NullPointerException()
                }
                getEditor().remove(key).apply()
                return
            }
            throw NullPointerException()
        }

        @JvmStatic
        fun getString(key: String): String? {
            // Delegates with an empty default, so an absent key yields an empty string rather than
            // null.
            val i = callCounter + 9
            callIndex = i % 128
            val value = getString(key, "")
            val i2 = callCounter + 39
            callIndex = i2 % 128
            return value
        }

        @JvmStatic
        fun getString(key: String, defaultValue: String): String? {
            // Reads straight from the store. If initialize has not run, openPrefs throws
            // IllegalStateException.
            val i = callCounter + 105
            callIndex = i % 128
            val value = getInstance().openPrefs().getString(key, defaultValue)
            val i2 = callCounter + 121
            callIndex = i2 % 128
            return value
        }

        @JvmStatic
        fun decodeMethodName(first: Byte, second: Short, third: Short, out: Array<Any?>) {
            // index = second + 4 and is incremented before each step, so the nth subtraction reads
            // bytes[second + 4 + n]. length = 1 - third * 3, and the starting code is 71 - first.
            var index = second + 4
            val length = 1 - third * 3
            val bytes = methodNameBytes
            var code = 71 - first
            val decoded = ByteArray(length)
            val last = length - 1
            var position: Int
            if (bytes == null) {
                // Without bytes, the starting code becomes index minus code.
                code = -code + index
                position = 0
            } else {
                position = 0
            }
            while (true) {
                index++
                decoded[position] = code.toByte()
                if (position == last) {
                    // ISO_8859_1 gives one char per decoded byte.
                    out[0] = String(decoded, Charsets.ISO_8859_1)
                    return
                }
                position++
                code = -bytes!![index] + code
            }
        }

        /**
         * Companion init calls this, setting the name bytes and the shift that decodeText reads.
         */
        @JvmStatic
        fun initTables() {
            methodNameBytes = byteArrayOf()
            methodNameShift = 125
        }

        /**
         * coroutineScope returns only after the launched child finishes, so the deletion is done
         * before join, and a failure inside it propagates out of coroutineScope. The work runs in
         * the caller's context, not in this companion's Dispatchers.IO, and does nothing while
         * getRepository returns null.
         */
        suspend fun deleteOlderThan(timestamp: Long) {
            val job = coroutineScope {
                launch { getRepository()?.deleteOlderThan(timestamp) }
            }
            job.join()
        }

        /**
         * Same pattern as deleteOlderThan: it completes before returning and skips the call while
         * no repository is set.
         */
        suspend fun delete(key: String) {
            val job = coroutineScope {
                launch { getRepository()?.delete(key) }
            }
            job.join()
        }

        /**
         * coroutineScope also waits for async children, so await returns the loaded record at
         * once. getRepository()!! throws NullPointerException if initialize has not run.
         */
        suspend fun getRecord(id: Int): SdsRecord {
            val deferred = coroutineScope {
                async { getRepository()!!.loadEntities(id) }
            }
            return deferred.await()
        }

        /**
         * Dispatchers.IO applies to coroutines launched directly on PrefsSyncManager. The suspend
         * helpers here build their own scopes and run in the caller's context instead.
         */
        override val coroutineContext: CoroutineContext
            get() {
                val i = callCounter + 101
                callIndex = i % 128
                val io: CoroutineDispatcher
                if (i % 2 == 0) {
                    io = Dispatchers.IO
                    73 / 0
                } else {
                    io = Dispatchers.IO
                }
                val i1 = callIndex + 49
                callCounter = i1 % 128
                return io
            }

        /**
         * EntityStoreLauncher gets the name, payload, timestamp, tag and the inner scope. Its
         * returned job is joined after coroutineScope has waited for any children started in that
         * scope.
         */
        suspend fun insert(name: String, payload: JSONObject, timestamp: Long, tag: String) {
            val job = coroutineScope {
                EntityStoreLauncher(name, payload, timestamp, tag).start(this)
            }
            job.join()
        }

        /**
         * Deletes all the given keys in one repository call, and does nothing while no repository
         * is set.
         */
        suspend fun delete(keys: List<String>) {
            val job = coroutineScope {
                launch { getRepository()?.delete(keys) }
            }
            job.join()
        }

        /**
         * Like getRecord: the count is ready when coroutineScope returns, and a null repository
         * throws NullPointerException.
         */
        suspend fun count(): Int {
            val deferred = coroutineScope {
                async { getRepository()!!.countEntities() }
            }
            return deferred.await()
        }
    }
}
