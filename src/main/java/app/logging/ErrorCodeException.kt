/*
 * Builds a log parameter set of kind FieldTypes.ErrorCode.CODE_NAME from an integer error code and
 * a name string, handed to BaseParams as two key/value pairs. Both keys are private strings built
 * once in the companion object and shared by every instance.
 */
package app.logging

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode

class ErrorCodeException : BaseParams {

    /**
     * Used when no InternalErrorCode is at hand. The name entry gets a fixed two-character string
     * that is built on each call. Nothing about it is derived from errorCode.
     */
    constructor(errorCode: Int) : super(
        FieldTypes.ErrorCode.CODE_NAME,
        arrayOf(
            codeKey to errorCode,
            nameKey to u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                "",
                (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x756a9).toChar(),
                (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699738.toInt()).toChar()
            )
        )
    )

    /**
     * The name entry is the enum constant's name, so the logged name follows whichever
     * InternalErrorCode is passed in.
     */
    constructor(errorCode: Int, code: InternalErrorCode) : super(
        FieldTypes.ErrorCode.CODE_NAME,
        arrayOf(
            codeKey to errorCode,
            nameKey to code.name
        )
    )

    companion object {

        // Each key is assembled from computed characters by a helper call. Both keys are used only
        // as pair keys here.
        private val codeKey: String = u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
            "",
            (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x756ba).toChar(),
            (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d288.toInt()).toChar(),
            (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699733.toInt()).toChar()
        )
        private val nameKey: String = u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
            "",
            (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c69970e.toInt()).toChar(),
            (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699706.toInt()).toChar(),
            (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7563f).toChar()
        )
    }
}
