package app.logging

/** How the phone keeps trying to reach a reader over GATT. */
class GattPolicy {
    /** How often a connection that failed before the session began is tried again. */
    class Retry(private val attempts: Int) {
        fun attempts(): Int = attempts
    }
}
