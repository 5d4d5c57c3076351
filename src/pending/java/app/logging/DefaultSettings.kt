package app.logging

import app.logging.CollectionHelper

class DefaultSettings : BaseParams(FieldTypes.ErrorCode.DEFAULT) {
    override val defaults: Map<String, Number>
        get() = CollectionHelper.singletonMap(
            Pair(key, 1)
        )

    companion object Holder {
        private val key: String = StringDecoder.appendCharsLong("",
            (KeyTableD.codeB() xor 0x75624L.toInt()).toChar(),
            (CharKeyProviderD.codeA() xor 0x9C69970DL.toInt()).toChar(),
            (CharKeyProviderD.codeA() xor 0x9C699731L.toInt()).toChar()
        )

        val keyName: String
            get() = key
    }
}
