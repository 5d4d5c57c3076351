package com.selbevia.origo.analytics.decode

import app.reflect.ResourceLoader

import android.content.Context
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import java.lang.reflect.Constructor

/**
 * Returns an instance of a reflectively resolved class built from the context.
 */
internal class ContextInstanceProvider(private val context: Context) : () -> Any {

    /**
     * Constructs the instance via reflection and returns it.
     */
    fun createInstance(): Any {
        val instance: Any = try {
            val args = arrayOf<Any?>(context)
            val cache = ResourceLoader.methodCache
            // Same cache id as ContextInstanceFactory, so whichever runs first stores the
            // constructor for both.
            var constructor = cache.get(1776847679)
            if (constructor == null) {
                val key = (TextUtils.lastIndexOf("", '0', 0) + 1).toChar()
                constructor = (ResourceLoader.loadClass(
                    33 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                    (KeyEvent.getMaxKeyCode() shr 16) + 33,
                    key
                ) as Class<*>).getDeclaredConstructor(Context::class.java)
                cache.put(1776847679, constructor)
            }
            (constructor as Constructor<*>).newInstance(*args)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val counter = flowCounter
        // sum is counter + 94, and next is ~sum + 2 * sum, which is sum - 1. flowCounterMirror
        // therefore becomes (counter + 93) % 128.
        val sum = (counter and 0x5e) + (counter or 0x5e)
        val next = sum.inv() + ((sum and 0.inv()) shl 1)
        flowCounterMirror = next % 128
        return instance
    }

    override fun invoke(): Any {
        val counter = flowCounterMirror
        // step reduces to counter + 47. From the initial mirror 1 it is 48, which is even, so the
        // instance is returned.
        val step = ((counter or 0x2f) shl 1) - (counter xor 0x2f)
        flowCounter = step % 128
        if (step % 2 == 0) {
            val instance = createInstance()
            val current = flowCounter
            val masked = current and 0x79
            val merged = -(-((current xor 0x79) or masked))
            // sum reduces to current + 121. current is even here, so sum is odd and the return is
            // taken, for example 48 + 121 = 169.
            val sum = (masked and merged) + (merged or masked)
            flowCounterMirror = sum % 128
            if (sum % 2 != 0) {
                return instance
            }
            throw NullPointerException()
        }
        // With an odd step the instance is still constructed before the NullPointerException.
        createInstance()
        throw NullPointerException()
    }

    companion object {
        // Control-flow counters updated on every call.
        @JvmField
        var flowCounter: Int = 0

        @JvmField
        var flowCounterMirror: Int = 1
    }
}
