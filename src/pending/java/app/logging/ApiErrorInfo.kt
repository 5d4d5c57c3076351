package app.logging

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode

class ApiErrorInfo : BaseParams {
    constructor(errorCode: Int) : super(
        LogEvent.FieldTypes.ErrorCode,
        errorCodeKey to errorCode,
        detailKey to StringDecoder.decode(
            "",
            (CharMask0756.value() xor 0x7560e).toChar(),
            (CharMask0756.value() xor 0x756ad).toChar(),
            (CharMask9C69.value() xor 0x9c699731.toInt()).toChar()
        )
    )

    constructor(errorCode: Int, internalErrorCode: InternalErrorCode) : super(
        LogEvent.FieldTypes.ErrorCode,
        errorCodeKey to errorCode,
        detailKey to internalErrorCode.name
    )

    companion object {
        private val errorCodeKey = StringDecoder.decode(
            "",
            (CharMaskE746.value() xor 0xe746d20f.toInt()).toChar(),
            (CharMask9C69.value() xor 0x9c69979b.toInt()).toChar(),
            (CharMaskE746.value() xor 0xe746d24b.toInt()).toChar()
        )
        private val detailKey = StringDecoder.decode(
            "",
            (CharMask7F18.value() xor 0x7f185e4c).toChar(),
            (CharMask0756.value() xor 0x7563d).toChar(),
            (CharMaskE746.value() xor 0xe746d248.toInt()).toChar()
        )
    }
}
