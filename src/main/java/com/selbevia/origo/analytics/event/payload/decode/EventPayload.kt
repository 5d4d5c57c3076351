package com.selbevia.origo.analytics.event.payload.decode

/** The key names of a recorded event's JSON. Their table is blank: a token made from the arguments, nothing decoded. */
object EventPayload {
    @JvmStatic
    fun decodeKey(encoded: String, length: Int, out: Array<Any?>) {
        out[0] = "e$length$encoded"
    }

    @JvmStatic
    fun decodeShortKey(encoded: String, length: Int, out: Array<Any?>) {
        out[0] = "s$length$encoded"
    }
}
