package app.logging

import com.assaabloy.mobilekeys.common.tools.HexUtils
import digest.DigestState

// Digest of the map's entries, each entry taken as its key followed by its value.
fun <K, V> joinMap(map: Map<K, V>): String = digestMap(map)

// Feeds the bytes of every entry into a 32-byte digest and returns it encoded.
fun <K, V> digestMap(map: Map<K, V>,
                     transform: (Map.Entry<K, V>) -> ByteArray = { (k, v) -> "${k}${v}".toByteArray() }): String {
    val digest = DigestState()
    for (entry in map.entries) {
        val bytes = transform(entry)
        digest.update(bytes, 0, bytes.size)
    }
    val out = ByteArray(32)
    digest.finish(0, out)
    return HexUtils.toHex(out)
}

fun <T> joinSequence(sequence: CharSequence, list: Iterable<T>): String {
    return joinWith(sequence, list)
}

fun <T> joinWith(sequence: CharSequence,
                 list: Iterable<T>,
                 transform: ((T) -> String)? = { it.toString() }): String = list.joinToString(
    separator = sequence,
    transform = transform)
