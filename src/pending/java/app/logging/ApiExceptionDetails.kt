package app.logging

import com.assaabloy.mobilekeys.api.internal.util.ApiException
import java.util.Collections

class ApiExceptionDetails : BaseParams {
    constructor(details: ApiException?) : this(details, null)

    constructor(details: ApiException?, exitCode: Int?) : super(
        LogEvent.FieldTypes.ExceptionDetails,
        messageKey to buildString {
            val exitCodeInfo = exitCode?.let {
                "${
                    StringDecoder.decodeShort(
                        "",
                        (CharMaskE746.value() xor 0xe746d2c5.toInt()).toChar(),
                        (CharMask0756.value() xor 0x75636).toChar()
                    )
                }$it${
                    StringDecoder.decode(
                        "",
                        (CharMask0756.value() xor 0x75637).toChar(),
                        (CharMask9C69.value() xor 0x9c6997d3.toInt()).toChar(),
                        (CharMask9C69.value() xor 0x9c699730.toInt()).toChar()
                    )
                }"
            } ?: ""
            val exceptionStackTrace = details?.let { ExceptionFormatter.stackTraceToString(it) } ?: ""
            append(exitCodeInfo)
            append(exceptionStackTrace)
        },
        errorCodeKey to (details?.errorCode?.name ?: "")
    )

    override fun getMetadata(): Map<String, Number> {
        return Collections.singletonMap(singleKey, 1)
    }

    companion object {
        private val errorCodeKey = StringDecoder.decodeShort(
            "",
            (CharMask0756.value() xor 0x7565b).toChar(),
            (CharMask0756.value() xor 0x7563c).toChar()
        )
        private val messageKey = StringDecoder.decode(
            "",
            (CharMaskE746.value() xor 0xe746d258.toInt()).toChar(),
            (CharMaskE746.value() xor 0xe746d2c0.toInt()).toChar(),
            (CharMaskE746.value() xor 0xe746d24d.toInt()).toChar()
        )
        private val singleKey = StringDecoder.decode(
            "",
            (CharMask0756.value() xor 0x756cd).toChar(),
            (CharMask0756.value() xor 0x756dd).toChar(),
            (CharMask0756.value() xor 0x7563f).toChar()
        )
    }
}
