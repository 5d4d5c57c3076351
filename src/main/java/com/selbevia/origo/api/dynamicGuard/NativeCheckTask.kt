/*
 * Runs a native integrity check through a method found by reflection, and ends the process when
 * that check does not return 1. runWithScope advances the flow counters and calls runChecks.
 * runChecks resolves the native method once, caches it under a fixed id, invokes it with the
 * argument 1 and logs any other status. Missing native code and class-loading errors are logged
 * and leave the status at -1, so they also lead to the kill. The flow counters here and in
 * DynamicGuards.Decoder are shared statics that are rewritten as the methods run.
 */
package com.selbevia.origo.api.dynamicGuard

import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.reflect.ResourceLoader
import kotlinx.coroutines.CoroutineScope
import java.lang.reflect.Method

/**
 * Runs the native integrity check and kills the process when it does not report success.
 */
class NativeCheckTask(@JvmField val guard: TimeoutGuard) {

    suspend fun runWithScope(scope: CoroutineScope) {
        // While flowOffset keeps its initial 1, the sum is 46, which is even, so runChecks runs
        // and the method returns normally.
        val i = flowOffset + 45
        flowIndex = i % 128
        val odd = if (i % 2 != 0) 1 else 0
        if (odd != 1) {
            runChecks()
            return
        }
        runChecks()
        throw NullPointerException()
    }

    private fun runChecks() {
        val start = DynamicGuards.Decoder.flowIndex + 15
        DynamicGuards.Decoder.flowOffset = start % 128
        // The status stays -1 when the invoke fails with a tolerated error, so that path counts as
        // a failed check.
        var status = -1
        run nativeCheck@{
            try {
                val args = arrayOf<Any?>(1)
                // The native check method is resolved reflectively and cached by id.
                val cache = ResourceLoader.methodCache
                // Because of the cache, class loading and name decoding happen only on the first
                // call, and later calls reuse the same Method.
                var method = cache.get(-110226019)
                if (method == null) {
                    val type = ResourceLoader.loadClass(
                        67 - (ViewConfiguration.getEdgeSlop() shr 16),
                        18 - ExpandableListView.getPackedPositionChild(0L),
                        ExpandableListView.getPackedPositionType(0L).toChar()
                    ) as Class<*>
                    val zero: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    DynamicGuards.Decoder.decodeName((zero + 3).toByte(), zero, zero, name)
                    method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    cache.put(-110226019, method)
                }
                // The method is static, hence the null receiver, and the result must be a boxed
                // Int or the cast throws.
                status = (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                // Reflection wraps an exception thrown by the target in InvocationTargetException,
                // so the cause is examined in place of the wrapper.
                val failure = e.cause ?: e
                if (failure is UnsatisfiedLinkError || failure is NoClassDefFoundError || failure is ExceptionInInitializerError) {
                    DynamicGuards.logger.debug(failure.toString())
                    return@nativeCheck
                }
                // Any other failure propagates out of runChecks and runWithScope.
                throw failure
            }
            val next = DynamicGuards.Decoder.flowOffset + 31
            DynamicGuards.Decoder.flowIndex = next % 128
        }
        val failed: Int
        // Only a status of exactly 1 passes, and the log line appends the status to a decoded
        // prefix.
        if (status != 1) {
            val builder = StringBuilder(37)
            val key = ((ViewConfiguration.getEdgeSlop() shr 16) + 23319).toChar()
            val offset = ViewConfiguration.getScrollBarSize() shr 8
            val text = arrayOfNulls<Any>(1)
            DynamicGuards.Decoder.decodeText(key, "", "", offset, text)
            DynamicGuards.logger.debug(builder.append((text[0] as String).intern()).append(status).toString())
            failed = 1
        } else {
            failed = 0
        }
        val check = DynamicGuards.Decoder.flowOffset + 15
        DynamicGuards.Decoder.flowIndex = check % 128
        if ((if (check % 2 == 0) 46 else 27) != 27) {
            throw ArithmeticException("/ by zero")
        }
        // failed is 0 or 1, so failed xor 1 differs from 1 only when failed is 1, which is the
        // kill path.
        if ((failed xor 1) != 1) {
            val kill = flowOffset + 27
            flowIndex = kill % 128
            val marker = if (kill % 2 != 0) 51 else 47
            TimeoutGuard.killApp()
            if (marker != 47) {
                throw ArithmeticException("/ by zero")
            }
        }
        val end = flowOffset + 57
        flowIndex = end % 128
    }

    companion object {
        // Flow counters used by the control-flow checks.
        @JvmField
        var flowIndex = 0

        @JvmField
        var flowOffset = 1
    }
}
