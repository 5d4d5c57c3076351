/*
 * Runs a coroutine body that asks the service held in `source` to delete an entry through its
 * sdsStore, then queries entries, stores the size of the returned list on the service, calls
 * refreshState and writes the service's current time to EncryptedPrefs. Each key string is built
 * at runtime by decodeString, which resolves static helper methods through ResourceLoader and
 * caches each resolved Method in ResourceLoader.methodCache under a fixed integer key. decodeChunk
 * supplies the method names for those lookups from the `encoded` bytes. `state` records where the
 * coroutine resumes, and `repository` keeps the service across the query suspension. The companion
 * counters are shared static fields that every call updates.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "UNCHECKED_CAST", "DEPRECATION")

package app.sync

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.reflect.ResourceLoader
import com.d.cipher.TableEntry
import com.selbevia.origo.api.sds.internal.EncryptedPrefs
import kotlinx.coroutines.CoroutineScope
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * The arity 2 passed to SuspendLambda matches invoke(scope, continuation), and `source` is the
 * service every step reads from and writes to.
 */
class DeviceSyncJob(@JvmField var source: OrigoSyncService, continuation: Continuation<in DeviceSyncJob>?) :
    SuspendLambda(2, continuation as Continuation<Any?>?), Function2<Any?, Any?, Any?> {

    /**
     * Resume point: 0 before the delete call, 1 after the delete suspended, 2 after the query
     * suspended. Any other value makes invokeSuspend throw IllegalStateException.
     */
    @JvmField
    var state = 0

    /**
     * Set just before the query call, so that a resumption in state 2 can read the service back
     * with !!. It stays null until then.
     */
    @JvmField
    var repository: OrigoSyncService? = null

    companion object {

        /**
         * Byte source that decodeChunk reads after the first byte of each name. The static init
         * replaces it through initEncoded.
         */
        @JvmField
        var encoded: ByteArray? = null

        init {
            initEncoded()
        }

        @JvmStatic
        fun initEncoded() {
            encoded = ByteArray(0)
        }

        @JvmStatic
        fun decodeString(i: Int, s: Short, i1: Int, i2: Int, b1: Byte, os: Array<Any?>) {
            val f = TableEntry()
            val builder = StringBuilder()
            val c = keyC
            var intValue: Int
            try {
                val os1 = arrayOfNulls<Any?>(2)
                os1[1] = c
                os1[0] = i2
                // reflective targets are cached by key
                val cache = ResourceLoader.methodCache
                // On a cache miss the class comes from ResourceLoader.loadClass with three
                // computed arguments. The method name comes from decodeChunk, and the (int, int)
                // signature is then stored under the same key that later lookups use.
                var o = cache[-1118461677]
                if (o == null) {
                    val c1 = ResourceLoader.loadClass(
                        (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 1166,
                        17 - TextUtils.lastIndexOf("", '0'),
                        (ViewConfiguration.getWindowTouchSlop() shr 8).toChar()
                    ) as Class<*>
                    val b2: Byte = 0
                    val b3: Byte = b2
                    val os2 = arrayOfNulls<Any?>(1)
                    decodeChunk(b2, (b3.toInt() or 7).toByte(), b3.toInt(), os2)
                    val s1 = os2[0] as String
                    val cs = arrayOf<Class<*>?>(Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!)
                    o = c1.getMethod(s1, *cs)
                    cache[-1118461677] = o
                }
                // Invoked as a static method (null receiver) with the arguments (i2, keyC), giving
                // the char count.
                intValue = (o as Method).invoke(null, *os1) as Int
            } catch (e: Throwable) {
                // Reflection wraps the callee's exception, so the cause is rethrown when there is
                // one and callers see the original error.
                throw if (e.cause != null) e.cause!! else e
            }
            // i4 marks the case where the count came back as -1. It later adds 1 to the start
            // index.
            val i4 = if (intValue == -1) 1 else 0
            if (i4 != 0) {
                // Maps every byte of `table` through a reflective one-int helper that returns a
                // Byte, filling a new array of the same length.
                var a = table
                if (a != null) {
                    val length = a.size
                    val bs = ByteArray(length)
                    val i5 = counterA + 31
                    counterB = i5 % 128
                    for (i7 in 0 until length) {
                        val i8 = counterB + 101
                        counterA = i8 % 128
                        val b2 = a[i7]
                        val byteValue: Byte
                        try {
                            val os1 = arrayOf<Any?>(b2.toInt())
                            val cache = ResourceLoader.methodCache
                            var o = cache[-297201932]
                            if (o == null) {
                                val i10 = 1046 - TextUtils.getTrimmedLength("")
                                val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                                val c1 = ResourceLoader.loadClass(
                                    i10,
                                    20 - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1),
                                    (1684 - Color.red(0)).toChar()
                                ) as Class<*>
                                val b3: Byte = 0
                                val b4 = encoded!!.size.toByte()
                                val os2 = arrayOfNulls<Any?>(1)
                                decodeChunk(b3, b4, b3.toInt(), os2)
                                o = c1.getMethod(os2[0] as String, Int::class.javaPrimitiveType!!)
                                cache[-297201932] = o
                            }
                            byteValue = (o as Method).invoke(null, *os1) as Byte
                        } catch (e: Throwable) {
                            throw if (e.cause != null) e.cause!! else e
                        }
                        bs[i7] = byteValue
                    }
                    val i7 = counterA + 17
                    counterB = i7 % 128
                    a = bs
                }
                val i5 = counterB + 7
                counterA = i5 % 128
                val i6: Int
                // Chooses between two formulas by the parity of counterB + 7. For example,
                // counterB = 1 gives 8, which is even, so the first branch runs. Both branches
                // read `table` at an index returned by the reflective (i1, keyB) call.
                if (i5 % 2 == 0) {
                    val a1 = table
                    val intValue1: Int
                    try {
                        val os1 = arrayOfNulls<Any?>(2)
                        os1[1] = keyB
                        os1[0] = i1
                        val cache = ResourceLoader.methodCache
                        var o = cache[-1118461677]
                        if (o == null) {
                            val c2 = ResourceLoader.loadClass(
                                View.MeasureSpec.getMode(0) + 1166,
                                18 - ((android.os.Process.getThreadPriority(0) + 20) shr 6),
                                (-16777216 - Color.rgb(0, 0, 0)).toChar()
                            ) as Class<*>
                            val b2: Byte = 0
                            val b3: Byte = b2
                            val os2 = arrayOfNulls<Any?>(1)
                            decodeChunk(b2, (b3.toInt() or 7).toByte(), b3.toInt(), os2)
                            val s1 = os2[0] as String
                            val cs = arrayOf<Class<*>?>(Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!)
                            o = c2.getMethod(s1, *cs)
                            cache[-1118461677] = o
                        }
                        intValue1 = (o as Method).invoke(null, *os1) as Int
                    } catch (e: Throwable) {
                        throw if (e.cause != null) e.cause!! else e
                    }
                    i6 = (a1!![intValue1].toInt() xor 0x2e1664d6).toByte() + (keyC xor 0x2e1664d6)
                } else {
                    val a1 = table
                    val intValue1: Int
                    try {
                        val os1 = arrayOfNulls<Any?>(2)
                        os1[1] = keyB
                        os1[0] = i1
                        val cache = ResourceLoader.methodCache
                        var o = cache[-1118461677]
                        if (o == null) {
                            val c2 = ResourceLoader.loadClass(
                                ExpandableListView.getPackedPositionGroup(0L) + 1166,
                                TextUtils.lastIndexOf("", '0', 0, 0) + 19,
                                (-1 - ExpandableListView.getPackedPositionChild(0L)).toChar()
                            ) as Class<*>
                            val b2: Byte = 0
                            val b3: Byte = b2
                            val os2 = arrayOfNulls<Any?>(1)
                            decodeChunk(b2, (b3.toInt() or 7).toByte(), b3.toInt(), os2)
                            val s1 = os2[0] as String
                            val cs = arrayOf<Class<*>?>(Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!)
                            o = c2.getMethod(s1, *cs)
                            cache[-1118461677] = o
                        }
                        intValue1 = (o as Method).invoke(null, *os1) as Int
                    } catch (e: Throwable) {
                        throw if (e.cause != null) e.cause!! else e
                    }
                    i6 = (a1!![intValue1] / -9083864759503788842L).toInt().toByte().toInt() shl (keyC and 0x2e1664d6)
                }
                // Truncated to a byte, so the count lies between -128 and 127. Only a positive
                // value builds any chars.
                intValue = i6.toByte().toInt()
            }
            if (intValue > 0) {
                // Start position in `table` for the backward read. It combines i1, the count and
                // keyB, and adds 1 when the count was recomputed.
                f.index = i1 + intValue - 2 + (keyB xor 0x2e1664d6) + if (i4 == 1) 1 else 0
                val d1 = keyD
                val o: Any?
                try {
                    val os1 = arrayOfNulls<Any?>(4)
                    os1[3] = builder
                    os1[2] = d1
                    os1[1] = i
                    os1[0] = f
                    val cache = ResourceLoader.methodCache
                    // The four-argument helper receives the TableEntry, i, keyD and the builder.
                    // Its result is used as a StringBuilder, and the entry's `second` char is
                    // appended to it as the first char.
                    var o1 = cache[-26226656]
                    if (o1 == null) {
                        val c1 = ResourceLoader.loadClass(
                            947 - TextUtils.lastIndexOf("", '0', 0, 0),
                            19 - Color.red(0),
                            (View.MeasureSpec.getSize(0) + 9442).toChar()
                        ) as Class<*>
                        val b2: Byte = 0
                        val b3: Byte = b2
                        val os2 = arrayOfNulls<Any?>(1)
                        decodeChunk(b2, b3, b3.toInt(), os2)
                        val s1 = os2[0] as String
                        val cs = arrayOf<Class<*>?>(
                            Any::class.java,
                            Int::class.javaPrimitiveType!!,
                            Int::class.javaPrimitiveType!!,
                            Any::class.java
                        )
                        o1 = c1.getMethod(s1, *cs)
                        cache[-26226656] = o1
                    }
                    o = (o1 as Method).invoke(null, *os1)
                } catch (e: Throwable) {
                    throw if (e.cause != null) e.cause!! else e
                }
                (o as StringBuilder).append(f.second)
                // The char just appended becomes the base that the next char is derived from.
                f.first = f.second
                // The XOR copy only decides i5: i5 is 1 whenever `table` is non-null.
                var a = table
                if (a != null) {
                    val length = a.size
                    val bs = ByteArray(length)
                    for (i5 in 0 until length) {
                        bs[i5] = (a[i5].toInt() xor 0x2e1664d6).toByte()
                    }
                    a = bs
                }
                val i5: Int
                if (a != null) {
                    val i6 = counterB + 15
                    counterA = i6 % 128
                    i5 = 1
                } else {
                    i5 = 0
                }

                // `flag` counts the chars already produced. The first one is already in the
                // builder, so a count of 3 runs the loop twice.
                f.flag = 1
                while (f.flag < intValue) {
                    val i6 = counterB + 121
                    var i7 = i6 % 128
                    counterA = i7
                    // With no table, any count above 1 ends here in a NullPointerException after
                    // one decrement of the index.
                    if (i5 == 0) {
                        f.index--
                        throw NullPointerException()
                    }
                    i7 += 3
                    counterB = i7 % 128
                    // Reads `table` backwards, and the post-decrement moves the index one step
                    // down after each char.
                    val b3: Byte = (table!![f.index--].toInt() xor 0x2e1664d6).toByte()
                    // Each char is the previous char plus ((byte + s) as a byte) XOR b1. For
                    // example, a previous char of 65, a byte of 2 and s = b1 = 0 give 65 + 2 = 67.
                    f.second = (f.first + ((b3 + s).toByte().toInt() xor b1.toInt())).toChar()
                    builder.append(f.second)
                    f.first = f.second
                    f.flag++
                }
            }
            // With a count of zero or below, the builder was never filled.
            os[0] = builder.toString()
        }

        /**
         * All four counters are kept below 128 by the % 128 steps in every update, and their
         * parity picks branches in decodeString, invoke and invokeSuspend.
         */
        @JvmField
        var counterA = 0

        @JvmField
        var counterB = 1

        @JvmField
        var stateA = 0

        @JvmField
        var stateB = 1

        @JvmField
        var keyC = 773219484

        @JvmField
        var keyB = -2070446501

        @JvmField
        var table: ByteArray? = ByteArray(0)

        @JvmField
        var keyD = -895803719

        @JvmStatic
        fun decodeChunk(b1: Byte, b2: Byte, i: Int, os: Array<Any?>) {
            val i1 = 116 - b2
            val i2 = 1 - b1 * 2
            var i4 = 4 - i * 4
            val b3 = encoded
            // A positive b1 makes this length zero or negative, which the array constructor
            // rejects or which breaks the first store.
            val bs = ByteArray(i2)
            val i5 = i2 - 1
            var i3 = 0
            var index = if (b3 == null) {
                i4++
                i5 + i4 - 1
            } else {
                i1
            }
            while (true) {
                bs[i3] = index.toByte()
                // The exit check comes before the read, so n bytes use only n - 1 entries of
                // `encoded`. With b1 = 0 the loop ends before reading any entry.
                if (i3 == i5) break
                i3++
                val b4 = b3!![i4]
                i4++
                index = b4 + index
            }
            // each byte becomes the low half of a char, with a zero high byte
            os[0] = String(CharArray(bs.size) { (bs[it].toInt() and 0xff).toChar() })
        }

    }

    /**
     * Builds a fresh instance through create and runs its first step with Unit. It returns either
     * COROUTINE_SUSPENDED or Unit from invokeSuspend.
     */
    fun launchIn(scope: CoroutineScope, continuation: Continuation<in Unit>): Any? {
        val i = stateB + 77
        stateA = i % 128
        val o = (create(scope, continuation) as DeviceSyncJob).invokeSuspend(Result.success(Unit))
        val i2 = stateB + 117
        stateA = i2 % 128
        return o
    }

    /**
     * The value argument is ignored. The copy shares `source` and reports to the given completion,
     * starting at state 0.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val job = DeviceSyncJob(
                source,
                completion as Continuation<in DeviceSyncJob>)
        val i = stateA + 75
        stateB = i % 128
        return job as Continuation<Unit>
    }

    /**
     * The parity of stateA + 51 picks the path. For example, stateA = 0 gives 51, which is odd, so
     * i1 is 0 and the launchIn result is returned. With an even sum launchIn still runs, and then
     * a NullPointerException is thrown.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val i = stateA + 51
        stateB = i % 128
        val i1 = if (i % 2 == 0) 1 else 0
        val scope = p1 as CoroutineScope
        val continuation = p2 as Continuation<in Unit>
        if (i1 != 1) {
            val o2 = launchIn(scope, continuation)
            val i2 = stateA + 43
            stateB = i2 % 128
            return o2
        }
        launchIn(scope, continuation)
        throw NullPointerException()
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // For example, stateA = 0 gives 17, which is odd, so the state dispatch below runs.
        val i = stateA + 17
        stateB = i % 128
        val suspended = COROUTINE_SUSPENDED
        val repo: OrigoSyncService

        val o1: Any?

        // an even counter takes a path that always fails
        if (i % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        // Branches on the resume point. Every branch that goes on rethrows a failed result through
        // getOrThrow before using it.
        val current = state
        if (current == 2) {
            repo = repository!!
            result.getOrThrow()
            o1 = result.getOrThrow()
        } else {
            if (current == 0) {
                result.getOrThrow()
                // The key for the delete call is built from constants and platform calls passed
                // through decodeString, then interned.
                val b = source.sdsStore
                val i1 = View.resolveSizeAndState(0, 0, 0) + 460490246
                val s = (ViewConfiguration.getKeyRepeatTimeout() shr 16).toShort()
                val i2 = MotionEvent.axisFromString("") + 1434379636
                val i4 = TextUtils.indexOf("", '0', 0, 0) - 74
                val b1 = (ViewConfiguration.getMaximumFlingVelocity() shr 16).toByte()
                val os = arrayOfNulls<Any?>(1)
                decodeString(i1, s, i2, i4, b1, os)
                val s1 = (os[0] as String).intern()
                // The state is advanced before the call, so a suspended delete resumes in the
                // state-1 branch and goes on to the query.
                state = 1

                // If the delete completes without suspending, the code falls straight through to
                // the query step in the same call.
                if (b.`deleteEntry$prm_products_sds_release`(this, s1) === suspended) {
                    return suspended
                }
            } else if (current == 1) {
                result.getOrThrow()
            } else {
                // A state other than 0, 1 or 2 builds its message with decodeString and throws, so
                // a finished or corrupted instance cannot be resumed.
                val i1 = 460490227 - MotionEvent.axisFromString("")
                val s = (-1 - TextUtils.lastIndexOf("", '0', 0)).toShort()
                val elapsedRealtime = SystemClock.elapsedRealtime()
                val i2 = (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 1434379666
                val i4 = TextUtils.lastIndexOf("", '0', 0, 0) - 74
                val b1 = Gravity.getAbsoluteGravity(0, 0).toByte()
                val os = arrayOfNulls<Any?>(1)
                decodeString(i1, s, i2, i4, b1, os)
                throw IllegalStateException((os[0] as String).intern())
            }

            // Reached both from a delete that did not suspend and from a resumption in state 1.
            repo = source
            val b = repo.sdsStore
            val i1 = TextUtils.lastIndexOf("", '0') + 460490247
            val s = (android.os.Process.myTid() shr 22).toShort()
            val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
            val i2 = (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1) + 1434379634
            val i4 = -75 - KeyEvent.normalizeMetaState(0)
            val b1 = (ViewConfiguration.getScrollBarSize() shr 8).toByte()
            val os = arrayOfNulls<Any?>(1)
            decodeString(i1, s, i2, i4, b1, os)
            val s1 = (os[0] as String).intern()
            // Both fields are saved before the query. A suspended query later resumes in the
            // state-2 branch, which takes the service from `repository` and the list from the
            // result.
            repository = repo
            state = 2

            // Returns either COROUTINE_SUSPENDED or the entries directly. In the direct case it
            // goes on without suspending.
            o1 = b.`queryEntries$prm_products_sds_release`(this, s1)

            if (o1 === suspended) {
                return suspended
            }
        }

        // The query result is expected to be a List. Its size becomes the service's remainingCount
        // before refreshState runs.
        repo.remainingCount = (o1 as List<*>).size
        source.refreshState()
                val i1 = 460490248 - android.os.Process.getGidForName("")
        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        val s = ((if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) - 1).toShort()
        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        val i2 = (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 1434379650
        val i4 = (ViewConfiguration.getTouchSlop() shr 8) - 75
        val b1 = KeyEvent.normalizeMetaState(0).toByte()
        val os = arrayOfNulls<Any?>(1)
        decodeString(i1, s, i2, i4, b1, os)
        // Stores the service's current time in EncryptedPrefs under a key built by decodeString,
        // after the count has been refreshed.
        EncryptedPrefs.putLong((os[0] as String).intern(), source.currentTimeMillis())
        val i5 = stateA + 121
        stateB = i5 % 128
        // Unit is the completion value, which the caller gets from launchIn or through the
        // continuation.
        return Unit
    }
}
