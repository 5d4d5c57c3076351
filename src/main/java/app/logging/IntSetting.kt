/*
 * Logs a single int under intKeyName with kind INT_VALUE; the key is computed once when the
 * companion is initialized and shared by all instances.
 */
package app.logging

class IntSetting(int: Int) : BaseParams(
    settingsKind = FieldTypes.ErrorCode.INT_VALUE,
    params = arrayOf(intKeyName to int),
) {
    companion object {
        val intKeyName: String = u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
            "",
            (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d2aa.toInt()).toChar(),
            (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ef4).toChar(),
            (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7563f).toChar(),
        )
    }
}
