/*
 * Holds one logging entry as a fixed kind plus a name-to-value map built from the constructor
 * pairs, with an empty numbers map that subclasses may override. The companion's resolveChar loads
 * a class by reflection on first use, stores the found method in ResourceLoader.methodCache under
 * a fixed key, and then invokes that cached method statically with two ints.
 */
package app.logging

import android.graphics.ImageFormat
import android.view.ViewConfiguration
import app.reflect.ResourceLoader
import java.lang.reflect.Method

open class BaseParams(
    override val settingsKind: FieldTypes.ErrorCode,
    params: Array<out Pair<String, Any?>> = emptyArray(),
) : FieldTypes {
    companion object {
        // Looks up the char-producing method reflectively once, caches it and invokes it.
        @JvmStatic
        fun resolveChar(i: Int, i1: Int): Char {
            // Failures thrown by the invoked method come back wrapped, so the cause is rethrown to
            // let callers see the underlying exception; with no cause the original throwable is
            // rethrown.
            try {
                val args = arrayOf<Any?>(i, i1)
                val cache = ResourceLoader.methodCache
                // The cache is checked first, so class loading and method lookup run only while no
                // entry exists under this key.
                var method: Any? = cache[740402885]
                if (method == null) {
                    val cls = ResourceLoader.loadClass(
                        ImageFormat.getBitsPerPixel(0) + 1,
                        17 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                        ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 14076).toChar(),
                    ) as Class<*>
                    method = cls.getMethod("", Int::class.java, Int::class.java)
                    cache[740402885] = method
                }
                // A null receiver means the cached method is invoked as a static method.
                return (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
        }
    }

    /**
     * Zero pairs give an empty map and one pair gives a single-entry map; more pairs are copied in
     * order into a mutable map, so a repeated key keeps its last value, e.g. ("a" to 1, "a" to 2)
     * gives {a=2}.
     */
    override val params: Map<String, Any?> = when (params.size) {
        0 -> emptyMap()
        1 -> mapOf(params[0])
        else -> params.toMap(mutableMapOf<String, Any?>())
    }
    /**
     * Empty unless a subclass overrides it, as NegativeOneSetting does.
     */
    override val numbers: Map<String, Number>
        get() = emptyMap()
}
