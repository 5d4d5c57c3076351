/*
 * Builds an error record on BaseParams whose kind comes from formatCode(value) and whose
 * parameters are the number under CODE_KEY plus a name under NAME_KEY. The first constructor uses
 * a fixed name built from runtime-computed characters, and the second uses the name of the given
 * InternalErrorCode. Both pass value through the same companion helper, so the kind depends only
 * on value and never on number.
 */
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
                u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("",
                    (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xE746D2B5L.toInt()).toChar(),
                    (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7565FL.toInt()).toChar(),
                    (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xE746D24CL.toInt()).toChar()
                )
            )
        )
    )

    /**
     * Same as the first constructor, except that the NAME_KEY entry is errorCode.name.
     */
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
        private val CODE_KEY: String = u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("",
            (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7F185EA5L.toInt()).toChar(),
            (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xE746D24FL.toInt()).toChar()
        )
        private val NAME_KEY: String = u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("",
            (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7F185E3FL.toInt()).toChar(),
            (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7F185EE2L.toInt()).toChar()
        )
        // Values above this become LIMIT, while 2, 1, 0 and negative values go through ofMessage.
        private val limit: Int = 2

        // Picks the error kind. For i = 3 it returns LIMIT. For i = 2 it appends 2 to a prefix
        // built at runtime and passes that string to ErrorCode.ofMessage.
        private fun formatCode(i: Int): FieldTypes.ErrorCode {
            return if (i > limit) FieldTypes.ErrorCode.LIMIT else FieldTypes.ErrorCode.ofMessage(
                StringBuilder(
                    u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("",
                        (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9C6997CBL.toInt()).toChar(),
                        (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75653L.toInt()).toChar(),
                        (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xE746D248L.toInt()).toChar()
                    )
                ).append(i).toString()
            )
        }
    }
}
