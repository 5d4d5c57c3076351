/*
 * Wraps a string so that toString returns it unchanged.
 */
package app.log

class TextHolder(val text: String) {
    override fun toString(): String = text
}
