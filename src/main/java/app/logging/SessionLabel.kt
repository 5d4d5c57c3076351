/*
 * Wraps a fixed label string that getLabel and toString both return unchanged.
 */
package app.logging

class SessionLabel(private val label: String) {
    fun getLabel(): String = label
    override fun toString(): String = label
}
