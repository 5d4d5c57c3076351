package app.logging

class NegativeOneSetting : BaseParams(
    settingsKind = FieldTypes.ErrorCode.NEGATIVE_ONE,
) {
    companion object {
        val keyName: String = StringDecoder.decodeWithThreeKeys(
            "",
            (KeySeed7F18.seed() xor 0x7f185e3d).toChar(),
            (KeySeed9C69.seed() xor 0x9c699755.toInt()).toChar(),
            (KeySeed7F18.seed() xor 0x7f185ee3).toChar(),
        )
    }

    override val numbers: Map<String, Number>
        get() = mapOf(keyName to -1)
}
