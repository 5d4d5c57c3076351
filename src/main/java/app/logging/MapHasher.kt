package app.logging

/** A stable 64-bit hash of a property map (the first 8 bytes of its digest), never -1 (the "none saved" state). */
object MapHasher {
    @JvmStatic
    fun hash(map: Map<String, String>): Long {
        val hex = joinMap(map)
        val value = java.lang.Long.parseUnsignedLong(hex.substring(0, 16), 16)
        return if (value == -1L) 0L else value
    }
}
