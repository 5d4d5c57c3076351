/*
 * Describes default-kind settings: it passes ErrorCode.DEFAULT to BaseParams and reports one
 * number, 1, under a key the companion builds once from characters computed at runtime.
 */
package app.logging


class DefaultSettings : BaseParams(FieldTypes.ErrorCode.DEFAULT) {
    /**
     * Each read builds a new single-entry map.
     */
    override val numbers: Map<String, Number>
        get() = mapOf(
            Pair(key, 1)
        )

    companion object Holder {
        private val key: String = u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("",
            (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75624L.toInt()).toChar(),
            (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9C69970DL.toInt()).toChar(),
            (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9C699731L.toInt()).toChar()
        )

        val keyName: String
            get() = key
    }
}
