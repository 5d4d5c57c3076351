package strings

/**
 * Decoder of the key metadata parser's charset and method names, and the keys its stream cipher
 * mixes in. Its tables are not in the tree, so it decodes nothing.
 */
object StringDecoder {
    @JvmField
    var firstKey = 0L
    @JvmField
    var secondKey = 0L
    @JvmField
    var thirdKey = 0L

    @JvmStatic
    fun decode(offset: Int, encoded: String, out: Array<Any?>) {
        out[0] = encoded
    }

    @JvmStatic
    fun decodeName(start: Byte, step: Byte, offset: Byte, out: Array<Any?>) {
        out[0] = ""
    }
}
