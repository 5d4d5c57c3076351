package app.logging

/**
 * Error parameters built from an exception and the current status text.
 */
class ExceptionDetails : BaseParams {

    /**
     * @param status      source of the status text.
     * @param ex          the adjacent exception.
     */
    constructor(status: CardTransceiver, ex: Exception) : super(
        FieldTypes.ErrorCode.EXCEPTION, arrayOf<Pair<String, Any>>(
            Pair(messageKey, ex.stackTraceToString()),
            Pair(statusKey, status.statusText())))

    companion object {
        private val messageKey = u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("",
            (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d211.toInt()).toChar(),
            (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee6).toChar())
        private val statusKey = u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("",
            (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d276.toInt()).toChar(),
            (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d249.toInt()).toChar())
    }
}
