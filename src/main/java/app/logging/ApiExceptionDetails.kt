/*
 * Turns an optional ApiException and an optional exit code into an exception-type log parameter
 * set with two string entries, a message and the error-code name. Both constructors reach one
 * super call, and numbers reports a single count of 1.
 */
package app.logging

import com.assaabloy.mobilekeys.api.internal.util.ApiException
import java.util.Collections

class ApiExceptionDetails : BaseParams {
    /**
     * Same as the two-argument form with no exit code, so the message holds only the stack trace.
     */
    constructor(details: ApiException?) : this(details, null)

    constructor(details: ApiException?, exitCode: Int?) : super(
        FieldTypes.ErrorCode.EXCEPTION, arrayOf(
        messageKey to buildString {
            // With an exit code such as 3, this is a fixed prefix, then "3", then a fixed suffix;
            // with null it is empty.
            val exitCodeInfo = exitCode?.let {
                "${
                    u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                        "",
                        (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d2c5.toInt()).toChar(),
                        (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75636).toChar()
                    )
                }$it${
                    u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                        "",
                        (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75637).toChar(),
                        (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c6997d3.toInt()).toChar(),
                        (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699730.toInt()).toChar()
                    )
                }"
            } ?: ""
            // A null exception adds nothing, so if both arguments are null the message and the
            // error-code entry are both empty strings.
            val exceptionStackTrace = details?.let { it.stackTraceToString() } ?: ""
            append(exitCodeInfo)
            append(exceptionStackTrace)
        },
        errorCodeKey to (details?.errorCode?.name ?: ""))
    )

    /**
     * Builds a new immutable one-entry map on each read; the value is 1 whatever the exception.
     */
    override val numbers: Map<String, Number>
        get() = Collections.singletonMap(singleKey, 1)

    companion object {
        private val errorCodeKey = u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
            "",
            (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7565b).toChar(),
            (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7563c).toChar()
        )
        private val messageKey = u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
            "",
            (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d258.toInt()).toChar(),
            (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d2c0.toInt()).toChar(),
            (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d24d.toInt()).toChar()
        )
        private val singleKey = u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
            "",
            (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x756cd).toChar(),
            (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x756dd).toChar(),
            (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7563f).toChar()
        )
    }
}
