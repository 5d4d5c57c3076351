package app.logging

/** The labels of KeyCrypto's levels 0 (verbose) to 4 (error), as written into each log line. */
object LogLevels {
    @JvmField
    val labels = arrayOf("V", "D", "I", "W", "E")
}
