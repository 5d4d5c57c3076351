/*
 * Stores the given list, by reference, as the only param with kind STRING_LIST. Its key is
 * computed on every construction from two chars, separately from the companion's keyName.
 */
package app.logging

class StringListSetting(list: List<String>) : BaseParams(
    settingsKind = FieldTypes.ErrorCode.STRING_LIST,
    params = arrayOf(
        u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
            "",
            (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c6997fc.toInt()).toChar(),
            (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d248.toInt()).toChar(),
        ) to list
    ),
) {
    companion object {
        /**
         * JvmField exposes this key to Java as a plain static field without a getter.
         */
        @JvmField
        val keyName: String = u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
            "",
            (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e38).toChar(),
            (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d24c.toInt()).toChar(),
        )
    }
}
