/*
 * Makes a new String holding the chars of the array.
 */
package text

object Chars {
    @JvmStatic
    fun asString(chars: CharArray): String = String(chars)
}
