package app.text

import okio.Buffer as ByteBuffer2
import java.io.EOFException

/**
 * Heuristic check whether this buffer holds readable text.
 *
 * Reads at most the first 64 bytes and returns false if any of the first 16 code points
 * is a control character other than whitespace, or if the sample ends inside a code point.
 */
fun ByteBuffer2.isProbablyUtf8(): Boolean {
    try {
        val prefix = ByteBuffer2()
        val byteCount = size
        copyTo(prefix, 0, if (byteCount > 64L) 64L else byteCount)
        for (i in 0 until 16) {
            if (prefix.exhausted()) {
                break
            }
            val codePoint = prefix.readUtf8CodePoint()
            if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                return false
            }
        }
        return true
    } catch (e: EOFException) {
        return false // Truncated UTF-8 sequence.
    }
}
