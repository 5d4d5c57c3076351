package app.logging

/** What a reader session over GATT waited for in vain. */
enum class TimeoutReason {
    /** The next fragment of a command the reader had begun. */
    FRAGMENT
}
