package app.logging

class IntSetting(int: Int) : BaseParams(
    settingsKind = FieldTypes.ErrorCode.INT_VALUE,
    params = arrayOf(intKeyName to int),
) {
    companion object {
        val intKeyName: String = StringDecoder.decodeWithThreeKeys(
            "",
            (KeySeedE746.seed() xor 0xe746d2aa.toInt()).toChar(),
            (KeySeed7F18.seed() xor 0x7f185ef4).toChar(),
            (KeySeed0756.seed() xor 0x7563f).toChar(),
        )
    }
}
