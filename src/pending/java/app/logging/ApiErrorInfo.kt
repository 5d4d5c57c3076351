/*
 * Builds a two-entry error-code log parameter set from an integer error code plus a detail string.
 * Which constructor is used decides whether the detail is a fixed computed text or the name of an
 * InternalErrorCode.
 */
package app.logging

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode

class ApiErrorInfo : BaseParams {
    /**
     * Without an internal code, the detail entry gets a constant three-character string that is
     * the same for every error code.
     */
    constructor(errorCode: Int) : super(
        LogEvent.FieldTypes.ErrorCode,
        errorCodeKey to errorCode,
        detailKey to u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
            "",
            (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7560e).toChar(),
            (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x756ad).toChar(),
            (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699731.toInt()).toChar()
        )
    )

    /**
     * The detail is the enum constant's name, so the same integer code logs different details for
     * different internal codes.
     */
    constructor(errorCode: Int, internalErrorCode: InternalErrorCode) : super(
        LogEvent.FieldTypes.ErrorCode,
        errorCodeKey to errorCode,
        detailKey to internalErrorCode.name
    )

    companion object {
        private val errorCodeKey = u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
            "",
            (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d20f.toInt()).toChar(),
            (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c69979b.toInt()).toChar(),
            (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d24b.toInt()).toChar()
        )
        private val detailKey = u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
            "",
            (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e4c).toChar(),
            (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7563d).toChar(),
            (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d248.toInt()).toChar()
        )
    }
}
