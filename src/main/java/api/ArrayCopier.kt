package api

object ArrayCopier {
    /** Rotates [source] left by [rotation] through [buffer]: copies it whole, then writes the two parts back swapped. */
    @JvmStatic
    fun copy(
        source: CharArray, sourcePos: Int, buffer: CharArray, bufferPos: Int, count: Int, length: Int, rotation: Int,
        tailFrom: CharArray, tailFromPos: Int, tailTo: CharArray, tailCount: Int,
        headFrom: CharArray, headFromPos: Int, headTo: CharArray, headToPos: Int,
    ) {
        System.arraycopy(source, sourcePos, buffer, bufferPos, count)
        System.arraycopy(tailFrom, tailFromPos, tailTo, length - tailCount, tailCount)
        System.arraycopy(headFrom, headFromPos, headTo, headToPos, length - rotation)
    }
}
