package app.logging

/** An SDK record (a setting, an event or an error): its kind, its named values and its numeric values. */
interface FieldTypes {
    val settingsKind: ErrorCode
    val params: Map<String, Any?>
    val numbers: Map<String, Number>

    enum class ErrorCode {
        DEFAULT, EVENT, INT_VALUE, LIST, STRING_LIST, NEGATIVE_ONE, LIMIT, CODE_NAME, CODE_NAME_SUBCODE, EXCEPTION, UNKNOWN;

        companion object {
            /** The kind whose name is [message], else [UNKNOWN]. */
            @JvmStatic
            fun ofMessage(message: String): ErrorCode = entries.firstOrNull { it.name == message } ?: UNKNOWN
        }
    }
}
