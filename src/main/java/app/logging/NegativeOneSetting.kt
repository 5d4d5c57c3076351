/*
 * Carries no params and reports one number instead: numbers maps keyName to -1, building a new map
 * on every read in place of the base class's empty map.
 */
package app.logging

class NegativeOneSetting : BaseParams(
    settingsKind = FieldTypes.ErrorCode.NEGATIVE_ONE,
) {
    companion object {
        val keyName: String = u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
            "",
            (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e3d).toChar(),
            (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699755.toInt()).toChar(),
            (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee3).toChar(),
        )
    }

    override val numbers: Map<String, Number>
        get() = mapOf(keyName to -1)
}
