package app.logging

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode

class LorvoTorError : BaseParams {
    constructor(number: Int, value: Int) : super(
        formatCode(value),
        arrayOf<Pair<String, Any>>(
            Pair(
                CODE_KEY,
                number
            ),
            Pair(
                NAME_KEY,
                StringDecoder.appendCharsLong("",
                    (CharKeyProviderA.codeD() xor 0xE746D2B5L.toInt()).toChar(),
                    (KeyTableD.codeB() xor 0x7565FL.toInt()).toChar(),
                    (CharKeyProviderA.codeD() xor 0xE746D24CL.toInt()).toChar()
                )
            )
        )
    )

    constructor(number: Int, value: Int, errorCode: InternalErrorCode) : super(
        formatCode(value),
        arrayOf(
            Pair(
                CODE_KEY,
                number
            ),
            Pair(
                NAME_KEY,
                errorCode.name
            )
        )
    )

    companion object {
        private val CODE_KEY: String = StringDecoder.appendChars("",
            (CharKeyProviderB.codeC() xor 0x7F185EA5L.toInt()).toChar(),
            (CharKeyProviderA.codeD() xor 0xE746D24FL.toInt()).toChar()
        )
        private val NAME_KEY: String = StringDecoder.appendChars("",
            (CharKeyProviderB.codeC() xor 0x7F185E3FL.toInt()).toChar(),
            (CharKeyProviderB.codeC() xor 0x7F185EE2L.toInt()).toChar()
        )
        private val limit: Int = 2

        private fun formatCode(i: Int): FieldTypes.ErrorCode {
            return if (i > limit) FieldTypes.ErrorCode.LIMIT else FieldTypes.ErrorCode.ofMessage(
                StringBuilder(
                    StringDecoder.appendCharsLong("",
                        (CharKeyProviderD.codeA() xor 0x9C6997CBL.toInt()).toChar(),
                        (KeyTableD.codeB() xor 0x75653L.toInt()).toChar(),
                        (CharKeyProviderA.codeD() xor 0xE746D248L.toInt()).toChar()
                    )
                ).append(i).toString()
            )
        }
    }
}
