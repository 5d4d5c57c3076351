/*
 * Listens for updates and, when invoked with a non-empty entry map, reads a Long from a static
 * no-argument method found by reflection and passes that Long to the callback. The class and
 * method names are assembled at runtime from character codes.
 */
package app.logging

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

class CallbackDispatcher<T>(
    val entries: Map<String, T>,
    callback: (Long) -> Unit
) : UpdateListener<Unit?> {
    val callback: (Long) -> Unit = callback

    fun fireLatest(unit: Unit?) {
        if (!entries.isEmpty()) {
            // The value passed to the callback comes from a static method looked up by reflection
            val clazz = Class.forName(u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("",
                (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75605).toChar(),
                (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185eb3).toChar(),
                (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7563f).toChar()))
            val method: Method = clazz.getMethod(u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("",
                (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x756fb).toChar(),
                (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d23b.toInt()).toChar(),
                (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699733.toInt()).toChar()))
            // Unwraps InvocationTargetException so the caller sees the exception the reflected
            // method itself threw.
            val latest = try {
                method.invoke(null)
            } catch (e: InvocationTargetException) {
                throw e.cause!!
            }
            // A null or non-Long result fails at this cast.
            val value = latest as Long
            callback(value)
        }
    }

    override fun invoke(p1: Unit?) {
        fireLatest(p1)
    }
}
