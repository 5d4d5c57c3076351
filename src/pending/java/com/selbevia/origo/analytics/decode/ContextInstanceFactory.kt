package com.selbevia.origo.analytics.decode

import app.reflect.ResourceLoader

import android.content.Context
import android.graphics.Color
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Constructor

/**
 * Creates an instance of a reflectively resolved class, passing the context to its constructor.
 */
internal class ContextInstanceFactory(private val context: Context) : () -> Any {

    override fun invoke(): Any {
        val entry = flowCounter + 17
        flowCounterMirror = entry % 128
        val instance: Any = try {
            val args = arrayOf<Any?>(context)
            val cache = ResourceLoader.methodCache
            // The id 1776847679 is shared with ContextInstanceProvider, so both reuse one cached
            // constructor from ResourceLoader.
            var constructor = cache.get(1776847679)
            if (constructor == null) {
                val key = (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar()
                constructor = (ResourceLoader.loadClass(
                    33 - ExpandableListView.getPackedPositionType(0L),
                    Color.green(0) + 33,
                    key
                ) as Class<*>).getDeclaredConstructor(Context::class.java)
                cache.put(1776847679, constructor)
            }
            (constructor as Constructor<*>).newInstance(*args)
        } catch (e: Throwable) {
            // newInstance wraps constructor failures in InvocationTargetException; the cause is
            // rethrown.
            throw e.cause ?: e
        }
        val counter = flowCounterMirror
        val masked = counter and 0x45
        // merged equals counter or 0x45, so sum reduces to counter + 69. On the first call counter
        // is 17 and sum is 86.
        val merged = -(-((counter xor 0x45) or masked))
        val sum = ((masked or merged) shl 1) - (merged xor masked)
        var next = sum % 128
        flowCounter = next
        // An odd sum, meaning counter is even, throws ArithmeticException before returning.
        if (sum % 2 != 0) {
            70 / 0
        }
        next += 111
        flowCounterMirror = next % 128
        return instance
    }

    companion object {
        // Control-flow counters updated on every call.
        @JvmField
        var flowCounter: Int = 0

        @JvmField
        var flowCounterMirror: Int = 1
    }
}
