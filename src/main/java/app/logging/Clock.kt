package app.logging

/** A time source in milliseconds. */
fun interface Clock {
    fun now(): Long
}
