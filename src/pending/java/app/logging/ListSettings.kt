package app.logging

class ListSettings(list: List<String>, s: String) : BaseParams(
    FieldTypes.ErrorCode.LIST,
    arrayOf<Pair<String, Any>>(
        (StringDecoder.appendChars("",
            (CharKeyProviderA.codeD() xor 0xE746D255L.toInt()).toChar(),
            (CharKeyProviderA.codeD() xor 0xE746D24CL.toInt()).toChar()
        ) to list),
        (StringDecoder.appendChars("",
            (CharKeyProviderA.codeD() xor 0xE746D28AL.toInt()).toChar(),
            (CharKeyProviderD.codeA() xor 0x9C699737L.toInt()).toChar()
        ) to s)
    )
) {
    companion object {
        @JvmField
        val tag: String = StringDecoder.appendChars("",
            (CharKeyProviderA.codeD() xor 0xE746D2C0L.toInt()).toChar(),
            (KeyTableD.codeB() xor 0x75639L.toInt()).toChar()
        )
    }
}
