package digest

import java.security.MessageDigest

/** A running 32-byte (SHA-256) digest: bytes are fed in, [finish] writes the digest into out at offset. */
class DigestState {
    private val digest = MessageDigest.getInstance("SHA-256")

    fun update(bytes: ByteArray, offset: Int, length: Int) = digest.update(bytes, offset, length)

    fun finish(offset: Int, out: ByteArray) {
        digest.digest(out, offset, 32)
    }
}
