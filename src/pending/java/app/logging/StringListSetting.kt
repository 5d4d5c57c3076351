package app.logging

class StringListSetting(list: List<String>) : BaseParams(
    settingsKind = FieldTypes.ErrorCode.STRING_LIST,
    params = arrayOf(
        StringDecoder.decodeWithTwoKeys(
            "",
            (KeySeed9C69.seed() xor 0x9c6997fc.toInt()).toChar(),
            (KeySeedE746.seed() xor 0xe746d248.toInt()).toChar(),
        ) to list
    ),
) {
    companion object {
        @JvmField
        val keyName: String = StringDecoder.decodeWithTwoKeys(
            "",
            (KeySeed7F18.seed() xor 0x7f185e38).toChar(),
            (KeySeedE746.seed() xor 0xe746d24c.toInt()).toChar(),
        )
    }
}
