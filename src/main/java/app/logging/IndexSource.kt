package app.logging

/** The event server's settings: the upload address, the batch size a JSON progress record counts against, and
 * when queued events are sent (at once from refreshThreshold() queued events, else after refreshDelay() ms). */
interface IndexSource {
    fun count(): Int

    fun endpointUrl(): String

    fun refreshDelay(): Int

    fun refreshThreshold(): Int
}
