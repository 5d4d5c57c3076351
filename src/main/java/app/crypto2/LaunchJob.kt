/*
 * Runs a delete-by-key against a repository's entity DAO inside a coroutine. LaunchJob is a
 * two-argument suspend lambda: create copies the name and stores the receiver scope, and
 * invokeSuspend launches a SuspendWorker in that scope with the name as its key. SuspendWorker is
 * a label-driven state machine that fetches the repository, suspends on deleteByKey and resumes to
 * finish with Unit. Methods of both classes update shared static counters modulo 128, and the
 * parity of those counters decides whether a call returns its result or throws.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.crypto2

import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import app.reflect.ResourceLoader
import com.d.cipher.LevelState
import analytics.sds.MelSdsDaoImpl2
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.internal.Intrinsics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import crypto.CharDecoder

/**
 * Suspend lambda taking a scope and a continuation; name is passed on unchanged to the worker it
 * launches.
 */
internal class LaunchJob(continuation: Continuation<Any?>?, @JvmField var name : String?): SuspendLambda(2, continuation), Function2<Any?, Any?, Any?> {

    /**
     * Holds the receiver given to create; invokeSuspend casts it to CoroutineScope, so any other
     * value fails there with ClassCastException.
     */
    @JvmField
    var scope : Any? = null

    /**
     * Builds a fresh instance via create and starts it with success(Unit), the way a new coroutine
     * is first resumed. Starting from sCounter 0 and sState 1, second is 123, which is odd, so
     * branch is 82 and nothing is thrown; sState becomes 123, third is 164, which is even, so the
     * outcome is returned.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val start = sCounter
        val first = start + 87
        sState = first % 128
        val scope = p1 as CoroutineScope
        val continuation = p2 as Continuation<*>
        val second = start + 123
        sState = second % 128
        val branch = if (second % 2 == 0) 48 else 82
        val outcome = (create(scope, continuation) as LaunchJob).invokeSuspend(Result.success(Unit))
        if (branch != 82) {
            throw ArithmeticException("/ by zero")
        }
        val third = sState + 41
        sCounter = third % 128
        if (third % 2 == 0) {
            return outcome
        }
        throw NullPointerException()
    }

    /**
     * Rethrows a failed resume result, then starts the worker as a child job of the stored scope;
     * the Job is returned only when sCounter plus 123 is odd, otherwise NullPointerException is
     * thrown.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        result.getOrThrow()
        val job = (scope as CoroutineScope).launch(block = SuspendWorker(null, name) as suspend CoroutineScope.() -> Unit)
        val exit = sCounter + 123
        sState = exit % 128
        if (exit % 2 != 0) {
            return job
        }
        throw NullPointerException()
    }

    /**
     * Coroutine that deletes the entry for key; label 0 is the first run, label 1 the resume after
     * deleteByKey suspended.
     */
    internal class SuspendWorker(cont: Continuation<Any?>?, @JvmField var key : String?) : SuspendLambda(2, cont), Function2<Any?, Any?, Any?> {

        /**
         * State of the suspend machine: 0 before the DAO call, 1 after it; any other value leads
         * to the thrown IllegalStateException below.
         */
        @JvmField
        var label: Int = 0

        /**
         * The whole body runs only when sCounterC plus 59 is odd; otherwise NullPointerException
         * is thrown at the end.
         */
        public override fun invokeSuspend(result: Result<Any?>): Any? {
            val entry = sCounterC + 59
            sCounterD = entry % 128
            if (entry % 2 != 0) {
                val coroutineSuspended = COROUTINE_SUSPENDED
                val label = this.label
                if (label != 0) {
                    if (label != 1) {
                        // 암호화된 오류 메시지를 복원해 예외로 던짐
                        val length = 47 - (Process.myPid() shr 22)
                        // length, shift and rotation come from platform values shifted right or
                        // reduced to a sign, so only their high bits or sign change them.
                        val shift = 259 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        // rotation is 10 minus the sign of degrees: 9, 10 or 11 for positive, zero
                        // or negative.
                        val rotation = 10 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
                        val counterE = sCounterE + 75
                        sCounterF = counterE % 128
                        val source = ""
                            .toCharArray()
                        val levelHandler = LevelState()
                        val charArray = CharArray(length)
                        // The loop reads its index from levelHandler.disabled and never increments
                        // it itself, so progress depends on the second reflected call, which
                        // receives levelHandler.
                        levelHandler.disabled = 0
                        while (true) {
                            val index = levelHandler.disabled
                            if (index >= length) {
                                // Once every index is filled, the array is rotated left by level
                                // positions before decoding: with length 47 and level 10,
                                // copy[0..9] lands at 37..46 and copy[10..46] at 0..36.
                                if (rotation > 0) {
                                    levelHandler.level = rotation
                                    val copy = CharArray(length)
                                    System.arraycopy(charArray, 0, copy, 0, length)
                                    System.arraycopy(copy, 0, charArray, length - levelHandler.level, levelHandler.level)
                                    System.arraycopy(copy, levelHandler.level, charArray, 0, length - levelHandler.level)
                                    val counterF = sCounterF + 99
                                    sCounterE = counterF % 128
                                }
                                throw IllegalStateException(CharDecoder.decode(charArray))
                            }
                            val counterStep = sCounterE + 107
                            sCounterF = counterStep % 128
                            levelHandler.lastChar = source[index]
                            val shifted = (levelHandler.lastChar.code + shift).toChar()
                            charArray[index] = shifted
                            // Reflected methods are looked up once per numeric key in the shared
                            // methodCache and reused on later iterations and calls.
                            val cache = ResourceLoader.methodCache
                            val charValue: Char = try {
                                val args = arrayOfNulls<Any>(2)
                                args[1] = sKey
                                // The first call is static (null receiver) and takes the shifted
                                // code and sKey; its returned char replaces the shifted one.
                                args[0] = shifted.code
                                var method = cache[740402885]
                                if (method == null) {
                                    val mode = View.MeasureSpec.getMode(0)
                                    val nameLength = (KeyEvent.getMaxKeyCode() shr 16) + 17
                                    val maxVolume = AudioTrack.getMaxVolume()
                                    val holder = ResourceLoader.loadClass(mode, nameLength,
                                        ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 14075).toChar()) as Class<*>
                                    method = holder.getMethod("", Int::class.java, Int::class.java)
                                    cache[740402885] = method
                                }
                                (method as Method).invoke(null, *args) as Char
                            } catch (e: Throwable) {
                                // Method.invoke wraps thrown exceptions in
                                // InvocationTargetException; rethrowing the cause passes the
                                // original exception to the caller.
                                throw e.cause ?: e
                            }
                            charArray[index] = charValue
                            try {
                                val args = arrayOfNulls<Any>(2)
                                // The second call receives the same levelHandler as both
                                // arguments, and its return value is discarded.
                                args[1] = levelHandler
                                args[0] = levelHandler
                                var method = cache[1847850377]
                                if (method == null) {
                                    val flingOffset = (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 479
                                    val timeout = ViewConfiguration.getZoomControlsTimeout()
                                    val holder = ResourceLoader.loadClass(flingOffset,
                                        28 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1),
                                        (43168 - Drawable.resolveOpacity(0, 0)).toChar()) as Class<*>
                                    // payload 바이트로 메서드 이름을 조립
                                    val encoded = payload
                                    val nameBytes = ByteArray(1)
                                    // With a one-byte buffer last is 0, so the loop stores the
                                    // start value and breaks before reading any payload byte; if
                                    // payload is null the start value is replaced by position plus
                                    // last.
                                    val last = nameBytes.size - 1
                                    var value = 120
                                    var position = 4
                                    var nameIndex = 0
                                    if (encoded == null) {
                                        value = position + last
                                        position++
                                    }
                                    while (true) {
                                        nameBytes[nameIndex] = value.toByte()
                                        if (nameIndex == last) {
                                            break
                                        }
                                        nameIndex++
                                        value += encoded!![position]
                                        position++
                                    }
                                    // Masking with 0xff reads each byte as an unsigned 0–255 code
                                    // point.
                                    val methodName = String(CharArray(nameBytes.size) { (nameBytes[it].toInt() and 0xff).toChar() })
                                    method = holder.getMethod(methodName, Any::class.java, Any::class.java)
                                    cache[1847850377] = method
                                }
                                (method as Method).invoke(null, *args)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        }
                    }
                    // Label 1: resumed after deleteByKey suspended; a failure from the DAO call is
                    // rethrown here, otherwise control falls through to return Unit.
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    val repository = SecurePrefs.getRepository()
                    if (repository == null) {
                        // A null repository ends the coroutine with
                        // UninitializedPropertyAccessException.
                        Intrinsics.throwUninitializedPropertyAccessException("")
                    }
                    val key = this.key
                    // label is set to 1 before the call, so a resume after suspension takes the
                    // label-1 branch.
                    this.label = 1
                    val daoEntry = MelSdsDaoImpl2.branchSeed + 5
                    MelSdsDaoImpl2.branchStep = daoEntry % 128
                    // An odd branchSeed plus 5 selects 69, which throws ArithmeticException after
                    // the DAO call has been made.
                    val daoBranch = if (daoEntry % 2 != 0) 69 else 61
                    var outcome = repository!!.entityDao.deleteByKey(this, key!!)
                    val daoSuspended = COROUTINE_SUSPENDED
                    if (daoBranch != 61) {
                        throw ArithmeticException("/ by zero")
                    }
                    // A non-suspended result is replaced by Unit, so only a real suspension
                    // reaches the early return below.
                    if (outcome !== daoSuspended) {
                        outcome = Unit
                    } else {
                        val daoExit = MelSdsDaoImpl2.branchStep + 91
                        MelSdsDaoImpl2.branchSeed = daoExit % 128
                    }
                    // Returning COROUTINE_SUSPENDED hands control back to the caller; this same
                    // instance is resumed later with the DAO result.
                    if (outcome === coroutineSuspended) {
                        val exit = sCounterD + 3
                        sCounterC = exit % 128
                        return coroutineSuspended
                    }
                }
                return Unit
            }
            throw NullPointerException()
        }

        /**
         * Creates a fresh worker and runs its first step synchronously, returning Unit or
         * COROUTINE_SUSPENDED.
         */
        fun launch(scope: CoroutineScope, cont: Continuation<*>) : Any? {
            val entry = sCounterD + 67
            sCounterC = entry % 128
            val worker = create(scope, cont) as SuspendWorker
            val outcome = worker.invokeSuspend(Result.success(Unit))
            val exit = sCounterC + 99
            sCounterD = exit % 128
            return outcome
        }

        /**
         * Each start gets a new worker carrying the same key, so label starts at 0; the scope
         * argument is not kept.
         */
        override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
            val worker = SuspendWorker(completion as Continuation<Any?>, key)
            val counter = sCounterC + 53
            sCounterD = counter % 128
            return worker as Continuation<Unit>
        }

        /**
         * Used as the launch block; the worker runs first, and the result is returned only when
         * sCounterC plus 123 is odd, otherwise ArithmeticException is thrown.
         */
        override fun invoke(p1: Any?, p2: Any?): Any? {
            val entry = sCounterC + 123
            sCounterD = entry % 128
            val branch = if (entry % 2 == 0) 0 else 1
            val outcome = launch(p1 as CoroutineScope, p2 as Continuation<*>)
            if (branch != 1) {
                throw ArithmeticException("/ by zero")
            }
            return outcome
        }

        companion object {
            /**
             * Supplies the bytes added while assembling the second reflected method name.
             */
            @JvmField
            var payload : ByteArray? = null
            @JvmField
            var sCounterE : Int = 0
            @JvmField
            var sCounterF : Int = 0
            @JvmField
            var sCounterC : Int = 0
            @JvmField
            var sCounterD : Int = 0
            @JvmField
            var sKey : Int = 0

            /**
             * initPayload runs before the counters are set; sKey becomes the second argument of
             * the first reflected call.
             */
            init {
                initPayload()
                sCounterE = 0
                sCounterF = 1
                sCounterC = 0
                sCounterD = 1
                sKey = 778793532
            }

            @JvmStatic
            fun initPayload() {
                payload = byteArrayOf()
            }
        }


    }

    /**
     * Counters shared by all LaunchJob instances; each write takes a sum modulo 128, so both stay
     * in 0–127.
     */
    companion object {
        @JvmField
        var sCounter: Int = 0
        @JvmField
        var sState: Int = 1
    }

    /**
     * Each launch gets its own instance: name is copied, and value, the receiver scope, is kept in
     * scope for invokeSuspend.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val continuation = LaunchJob(completion as Continuation<Any?>, this.name)
        continuation.scope = value
        val counter = sCounter + 33
        sState = counter % 128
        return continuation as Continuation<Unit>
    }


}
