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
            val clazz = Class.forName(StringCipher.decodeTriple("",
                (CharSeedSource.seed() xor 0x75605).toChar(),
                (CharShiftSource.shift() xor 0x7f185eb3).toChar(),
                (CharSeedSource.seed() xor 0x7563f).toChar()))
            val method: Method = clazz.getMethod(StringCipher.decodeTriple("",
                (CharSeedSource.seed() xor 0x756fb).toChar(),
                (CharOffsetSource.offset() xor 0xe746d23b.toInt()).toChar(),
                (CharMaskSource.mask() xor 0x9c699733.toInt()).toChar()))
            val latest = try {
                method.invoke(null)
            } catch (e: InvocationTargetException) {
                throw e.cause!!
            }
            val value = latest as Long
            callback(value)
        }
    }

    override fun invoke(p1: Unit?) {
        fireLatest(p1)
    }
}
