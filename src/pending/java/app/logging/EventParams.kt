package app.logging

class EventParams (
    private val name: String,
    private val value: String,
    private val timestamp: Long
) : BaseParams (
    FieldTypes.ErrorCode.EVENT,
    arrayOf(
        Pair(
            StringDecoder.decodeTwoKeys("",
                (CharMaskSource.sourceMask() xor 0x9c6997ad.toInt()).toChar(),
                (CharMaskSource.sourceMask() xor 0x9c699738.toInt()).toChar()),
            StringDecoder.decodeThreeKeys("",
                (CharMaskHolder.holderMask() xor 0x7f185e50).toChar(),
                (CharMaskSource.sourceMask() xor 0x9c6997da.toInt()).toChar(),
                (0x7563b xor CharMaskTable.tableMask()).toChar()) + name
        ),
        Pair(
            StringDecoder.decodeThreeKeys("",
                (CharMaskTable.tableMask() xor 0x756d7).toChar(),
                (CharMaskHolder.holderMask() xor 0x7f185e6e).toChar(),
                (CharMaskSource.sourceMask() xor 0x9c699733.toInt()).toChar()),
            value
        ),
        Pair(
            StringDecoder.decodeTwoKeys("",
                (CharMaskSource.sourceMask() xor 0x9c69970b.toInt()).toChar(),
                (CharMaskStore.storeMask() xor 0xe746d24e.toInt()).toChar()),
            timestamp
        )
    )
) {
    override fun toString(): String {
        return StringBuilder(StringDecoder.decodeThreeKeys("",
                (CharMaskStore.storeMask() xor 0xe746d235.toInt()).toChar(),
                (CharMaskStore.storeMask() xor 0xe746d259.toInt()).toChar(),
                (CharMaskSource.sourceMask() xor 0x9c699734.toInt()).toChar()))
            .append(name)
            .append(StringDecoder.decodeThreeKeys("",
                (CharMaskTable.tableMask() xor 0x7564c).toChar(),
                (CharMaskTable.tableMask() xor 0x75648).toChar(),
                (CharMaskStore.storeMask() xor 0xe746d24c.toInt()).toChar()))
            .append(value)
            .append(StringDecoder.decodeTwoKeys("",
                (CharMaskSource.sourceMask() xor 0x9c699722.toInt()).toChar(),
                (CharMaskTable.tableMask() xor 0x75637).toChar()))
            .append(timestamp)
            .toString()
    }

    companion object ParamBuilder {
        @JvmField
        val NAME_KEY: String = StringDecoder.decodeThreeKeys("",
            (CharMaskSource.sourceMask() xor 0x9c699760.toInt()).toChar(),
            (CharMaskTable.tableMask() xor 0x75664).toChar(),
            (CharMaskSource.sourceMask() xor 0x9c699730.toInt()).toChar())

        @JvmField
        val VALUE_KEY: String = StringDecoder.decodeTwoKeys("",
            (CharMaskStore.storeMask() xor 0xe746d2bd.toInt()).toChar(),
            (CharMaskStore.storeMask() xor 0xe746d24c.toInt()).toChar())

        @JvmField
        val TIMESTAMP_KEY: String = StringDecoder.decodeTwoKeys("",
            (CharMaskStore.storeMask() xor 0xe746d29b.toInt()).toChar(),
            (CharMaskStore.storeMask() xor 0xe746d249.toInt()).toChar())
    }
}
