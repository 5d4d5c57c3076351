package app.logging

/** What the data-storage cipher gives for one encryption: the ciphertext, its IV and the key alias used. */
class CipherKeys(val ciphertext: ByteArray, val iv: ByteArray, val alias: String)
