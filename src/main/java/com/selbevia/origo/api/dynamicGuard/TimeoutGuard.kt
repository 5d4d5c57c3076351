/*
 * Limits a native integrity check to one run every two seconds and ends the process when that
 * check fails. launchCheck starts a coroutine on GlobalScope that asks checkGuard whether more
 * than 2000 ms have passed since lastCheckTime. If so, it records the time, invokes a reflectively
 * resolved native method with the context and two 1 arguments, and calls killApp unless the status
 * is 1. lastCheckTime is the state shared between isTimedOut and the coroutine, and the companion
 * flow counters are rewritten by arithmetic in every method.
 */
package com.selbevia.origo.api.dynamicGuard

import android.content.Context
import android.text.TextUtils
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.reflect.ResourceLoader
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.lang.reflect.Method

/**
 * Runs the native integrity check at most once every two seconds and kills the process when it fails.
 */
class TimeoutGuard(@JvmField val context: Context) : DynamicGuards() {

    /**
     * Holds a System.currentTimeMillis value, so the initial 0 makes the first call time out.
     */
    @JvmField
    var lastCheckTime = 0L

    fun isTimedOut(): Boolean {
        val current = flowOffset
        // The mix computes current + 0x3b, because (a xor b or a and b) is a or b and 2(a or b) -
        // (a xor b) is a + b. With flowOffset at 109 after init, the sum is 168, which is even, so
        // the subtraction branch runs and flowIndex becomes 40.
        val common = current and 0x3b
        val merged = -(-(current xor 0x3b or common))
        val sum = ((common or merged) shl 1) - (merged xor common)
        flowIndex = sum % 128
        val timedOut = if (sum % 2 == 0) {
            System.currentTimeMillis() - lastCheckTime > 2000L
        } else {
            System.currentTimeMillis() xor lastCheckTime > 2000L
        }
        if (timedOut) {
            val index = flowIndex
            // (a and b) + (a or b) is a + b, so flowOffset becomes flowIndex + 45 modulo 128.
            val step = (index and 0x2d) + (index or 0x2d)
            flowOffset = step % 128
            return true
        }
        val offset = flowOffset
        val shared = offset and 0x2d
        // The expression reduces to offset + 0x2d, and only an even sum returns false; an odd one
        // reaches the throw.
        val next = ((offset xor 0x2d or shared) shl 1) - (-((offset or 0x2d) and shared.inv())).inv() - 1
        flowIndex = next % 128
        if (next % 2 == 0) {
            return false
        }
        throw NullPointerException()
    }

    fun launchCheck() {
        GlobalScope.launch {
            if (checkGuard(this@TimeoutGuard)) {
                val now = System.currentTimeMillis()
                val current = flowIndex
                // Both steps are plain additions written bitwise, so flowOffset becomes flowIndex
                // + 10 and flowIndex becomes that value + 0x49, each modulo 128.
                val sum = (current and 0xa) + (current or 0xa)
                val next = sum % 128
                flowOffset = next
                // The time is stored before the native call, so the two-second window starts when
                // the check begins, whatever its outcome.
                lastCheckTime = now
                val step = (next xor 0x49) + ((next and 0x49) shl 1)
                flowIndex = step % 128
                val check = flowOffset + 60 - 1
                flowIndex = check % 128
                val marker = if (check % 2 != 0) 51 else 30
                val appContext = context
                if (marker != 30) {
                    throw NullPointerException()
                }
                val decoderStep = DynamicGuards.Decoder.flowIndex + 71
                DynamicGuards.Decoder.flowOffset = decoderStep % 128
                var failed = 0
                var status = -1
                run nativeCheck@{
                    try {
                        // The native method takes a Context and two ints, and both ints are passed
                        // as 1.
                        val args = arrayOf<Any?>(appContext, 1, 1)
                        // The native check method is resolved reflectively and cached by id.
                        val cache = ResourceLoader.methodCache
                        var method = cache.get(1326651758)
                        if (method == null) {
                            val type = ResourceLoader.loadClass(
                                103 - ExpandableListView.getPackedPositionChild(0L),
                                18 - TextUtils.indexOf("", '0'),
                                (ViewConfiguration.getJumpTapTimeout() shr 16).toChar()
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            DynamicGuards.Decoder.decodeName((zero + 3).toByte(), zero, zero, name)
                            method = type.getMethod(
                                name[0] as String,
                                Context::class.java,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache.put(1326651758, method)
                        }
                        status = (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        val failure = e.cause ?: e
                        // Unlike NativeCheckTask, ExceptionInInitializerError is not tolerated
                        // here and is rethrown.
                        if (failure is UnsatisfiedLinkError || failure is NoClassDefFoundError) {
                            DynamicGuards.logger.debug(failure.toString())
                            return@nativeCheck
                        }
                        throw failure
                    }
                    val after = DynamicGuards.Decoder.flowOffset + 83
                    DynamicGuards.Decoder.flowIndex = after % 128
                }
                if (status != 1) {
                    val builder = StringBuilder(31)
                    val key = (ViewConfiguration.getLongPressTimeout() shr 16).toChar()
                    val offset = ViewConfiguration.getScrollDefaultDelay() shr 16
                    val text = arrayOfNulls<Any>(1)
                    DynamicGuards.Decoder.decodeText(key, "", "", offset, text)
                    DynamicGuards.logger.debug(builder.append((text[0] as String).intern()).append(status).toString())
                    failed = 1
                }
                // failed is 1 only when the status was not 1.
                if ((failed xor 1) != 1) {
                    killApp()
                }
            }
        }
        // This update runs as soon as launch returns, without waiting for the coroutine.
        val offset = flowOffset
        val step = (offset and 0x23) + (offset or 0x23)
        flowIndex = step % 128
    }

    companion object {
        // Flow counters used by the control-flow checks.
        @JvmField
        var flowIndex = 0

        @JvmField
        var flowOffset = 1

        init {
            // (0x6d shl 1) - 0x6d is 218 - 109 = 109, so flowOffset starts at 109, which is odd
            // and skips the throw.
            val start = ((0 or 0x6d) shl 1) - (0 xor 0x6d)
            flowOffset = start % 128
            if ((if (start % 2 == 0) 73 else 76) != 76) {
                throw NullPointerException()
            }
        }

        @JvmStatic
        fun checkGuard(guard: TimeoutGuard): Boolean {
            val current = flowOffset
            val sum = (current xor 0x18) + ((current and 0x18) shl 1)
            // ((sum or -1) shl 1) - sum.inv() is sum - 1, so prev is current + 23. From 109 that
            // gives 132, which is even, so the marker is 17 and no exception is thrown.
            val prev = ((sum or -1) shl 1) - sum.inv()
            flowIndex = prev % 128
            val marker = if (prev % 2 != 0) 46 else 17
            // isTimedOut runs before the marker test, so its counter updates and timing check
            // happen even on the throwing path.
            val timedOut = guard.isTimedOut()
            if (marker == 46) {
                throw ArithmeticException("/ by zero")
            }
            return timedOut
        }

        @JvmStatic
        fun killApp() {
            val current = flowIndex
            val common = current and 0x25
            // These steps are additions written bitwise: flowOffset becomes flowIndex + 0x25, then
            // flowIndex becomes that value + 7, each modulo 128.
            val sum = ((current xor 0x25 or common) shl 1) - ((current or 0x25) and common.inv())
            val next = sum % 128
            flowOffset = next
            val low = next and 7
            val step = ((next xor 7 or low) shl 1) - ((next or 7) and low.inv())
            flowIndex = step % 128
            // This kills the calling process by its own pid, so the statements after it matter
            // only if the process outlives the call.
            android.os.Process.killProcess(android.os.Process.myPid())
            var after = flowIndex
            val check = after + 22 - 1
            flowOffset = check % 128
            if (check % 2 != 0) {
                after += 5
                val prev = after - 1
                // ((prev or -1) shl 1) - prev.inv() is prev - 1, so flowOffset ends at the
                // original flowIndex + 3 modulo 128.
                val result = ((prev or -1) shl 1) - prev.inv()
                flowOffset = result % 128
                return
            }
            throw NullPointerException()
        }
    }
}
