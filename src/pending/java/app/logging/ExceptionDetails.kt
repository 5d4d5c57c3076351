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
        LogEvents.ErrorCode.errorCode, arrayOf<Pair<String, Any>>(
            Pair(messageKey, StackTraces.stackTraceToString(ex)),
            Pair(statusKey, status.statusText())))

    companion object {
        private val messageKey = StringDecoder.Alpha("",
            (FirstSeed.seed() xor 0xe746d211.toInt()).toChar(),
            (SecondSeed.seed() xor 0x7f185ee6).toChar())
        private val statusKey = StringDecoder.Alpha("",
            (FirstSeed.seed() xor 0xe746d276.toInt()).toChar(),
            (FirstSeed.seed() xor 0xe746d249.toInt()).toChar())
    }
}
