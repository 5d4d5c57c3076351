package app.logging

import org.bouncycastle.util.encoders.Base64

/**
 * The SDK's data-storage cipher (AbstractKeyStore): encrypts under a key alias, decrypts what it
 * gave, rotates an alias and drops its keys. Chunked data travels as one byte string.
 */
interface CryptoConstants {
    /** The key aliases the store encrypts under; a rotation moves from one to the other. */
    enum class CipherMode {
        PRIMARY, SECONDARY;

        fun inverse(): CipherMode = if (this == PRIMARY) SECONDARY else PRIMARY

        companion object {
            val defaultName: String = PRIMARY.name

            /** The mode named [name], else the one named [fallback]. */
            fun parse(name: String?, fallback: String): CipherMode =
                entries.firstOrNull { it.name == name } ?: valueOf(fallback)
        }
    }

    fun reset()

    fun isInitialized(): Boolean

    fun encrypt(dados: ByteArray, chaveDados: String?): CipherKeys

    fun decrypt(chaves: CipherKeys): ByteArray

    fun decryptString(data: String): String

    /** The chunks, each in Base64, one a line, as UTF-8 bytes. */
    fun toBytes(chunks: Array<ByteArray>): ByteArray =
        chunks.joinToString("\n") { Base64.toBase64String(it) }.toByteArray(charset("UTF-8"))

    /** The chunks [toBytes] joined. */
    fun toChunkArray(bytes: ByteArray): Array<ByteArray> {
        val text = String(bytes, charset("UTF-8"))
        return if (text.isEmpty()) emptyArray() else text.split("\n").map { Base64.decode(it) }.toTypedArray()
    }
}
