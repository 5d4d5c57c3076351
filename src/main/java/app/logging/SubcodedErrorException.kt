/*
 * Builds a log parameter set of kind FieldTypes.ErrorCode.CODE_NAME_SUBCODE holding three pairs:
 * error code, name and subcode, handed to BaseParams in that order. It matches the two-pair error
 * record but adds a subcode entry. The three keys live in the companion object and are built once,
 * so every instance shares them.
 */
package app.logging

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode

class SubcodedErrorException : BaseParams {

    /**
     * Each key is assembled by a helper from two or three computed characters. The resulting
     * strings serve only as the first element of the pairs below.
     */
    companion object {
        private val codeKey: String = u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
            "",
            (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d25b.toInt()).toChar(),
            (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee5).toChar()
        )
        private val nameKey: String = u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
            "",
            (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699700.toInt()).toChar(),
            (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d298.toInt()).toChar(),
            (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7563b).toChar()
        )
        private val subCodeKey: String = u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
            "",
            (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75628).toChar(),
            (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699739.toInt()).toChar()
        )
    }

    /**
     * Without an InternalErrorCode, the name entry is a fixed two-character string computed on
     * each call. errorCode and subCode are stored unchanged.
     */
    constructor(
        errorCode: Int,
        subCode: Int
    ) : super(
        FieldTypes.ErrorCode.CODE_NAME_SUBCODE,
        arrayOf(
            codeKey to errorCode,
            nameKey to u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                "",
                (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699783.toInt()).toChar(),
                (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699736.toInt()).toChar()
            ),
            subCodeKey to subCode
        )
    )

    /**
     * Same three pairs in the same order, but the name comes from code.name, so it tracks the enum
     * constant given.
     */
    constructor(
        errorCode: Int,
        code: InternalErrorCode,
        subCode: Int
    ) : super(
        FieldTypes.ErrorCode.CODE_NAME_SUBCODE,
        arrayOf(
            codeKey to errorCode,
            nameKey to code.name,
            subCodeKey to subCode
        )
    )
}
