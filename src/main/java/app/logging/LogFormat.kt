package app.logging

/** Short forms of values for log lines. */
object LogFormat {
    @JvmStatic
    fun format(value: Int): String = Integer.toHexString(value)
}
