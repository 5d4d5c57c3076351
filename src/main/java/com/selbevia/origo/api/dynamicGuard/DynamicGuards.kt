package com.selbevia.origo.api.dynamicGuard

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/** Base of the SDK's integrity guards: their logger and the decoder of their hidden names. */
abstract class DynamicGuards {
    companion object {
        @JvmField
        val logger: Logger = LoggerFactory.getLogger(DynamicGuards::class.java)
    }

    /** Decoder of the guards' method names and log text; its tables are not in the tree, so it decodes nothing. */
    object Decoder {
        @JvmField
        var flowIndex = 0
        @JvmField
        var flowOffset = 0

        @JvmStatic
        fun decodeName(length: Byte, shift: Byte, offset: Byte, out: Array<Any?>) {
            out[0] = ""
        }

        @JvmStatic
        fun decodeText(key: Char, encoded: String, extra: String, offset: Int, out: Array<Any?>) {
            out[0] = encoded
        }
    }
}
