/*
 * Exposes an enum array as a fixed list, and membership and index lookups use each constant's
 * ordinal, which works when every constant sits at the index equal to its ordinal.
 */
package app.enums

import kotlin.collections.AbstractList as BaseList
import java.io.Serializable

class EnumEntriesList<T : Enum<T>>(@JvmField val entries: Array<T>) : BaseList<T>(),
    EnumEntries<T>, Serializable {
    override val size: Int
        get() = entries.size

    override fun get(index: Int): T {
        val `length` = entries.size
        if (index !in 0 until `length`) {
            throw IndexOutOfBoundsException("index: ${index}, size: ${`length`}")
        }
        return entries[index]
    }

    override fun contains(element: T): Boolean {
        if (entries.getOrNull(element.ordinal) != element) return false
        return true
    }

    /**
     * For entries [A, B, C], C has ordinal 2 and entries[2] is C, so the result is 2; any mismatch
     * gives -1.
     */
    override fun indexOf(element: T): Int {
        val `ordinal` = element.ordinal
        if (entries.getOrNull(`ordinal`) != element) return -1
        return `ordinal`
    }

    override fun lastIndexOf(element: T): Int = indexOf(element)

}
