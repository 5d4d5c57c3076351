/*
 * Settings of LIST kind whose constructor hands BaseParams two key-value pairs, one holding the
 * given string list and one the string s. Both keys are built from characters computed at runtime.
 */
package app.logging

class ListSettings(list: List<String>, s: String) : BaseParams(
    FieldTypes.ErrorCode.LIST,
    arrayOf<Pair<String, Any>>(
        (u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("",
            (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xE746D255L.toInt()).toChar(),
            (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xE746D24CL.toInt()).toChar()
        ) to list),
        (u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("",
            (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xE746D28AL.toInt()).toChar(),
            (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9C699737L.toInt()).toChar()
        ) to s)
    )
) {
    companion object {
        @JvmField
        val tag: String = u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("",
            (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xE746D2C0L.toInt()).toChar(),
            (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75639L.toInt()).toChar()
        )
    }
}
