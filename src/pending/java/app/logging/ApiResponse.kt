package app.logging

import org.json.JSONObject
import text.TextBuilder

data class ApiResponse(

    val data: JSONObject,

    val code: Int,

    val message: String
) {

    override fun toString(): String {
        val builder = StringBuilder(
            StringDecoder.appendChars(
                "",
                (KeyTableC.codeC() xor 0x7f185ebf).toChar(),
                (CharKeyD.codeA() xor 0x9c699736.toInt()).toChar()
            )
        )

        builder.append(data)

        builder.append(
            StringDecoder.appendChars(
                "",
                (KeyTableD.codeB() xor 0x756dc).toChar(),
                (KeyTableC.codeC() xor 0x7f185ee6).toChar()
            )
        )

        builder.append(code)

        builder.append(
            StringDecoder.appendChars(
                "",
                (KeyTableA.codeD() xor 0xe746d27b.toInt()).toChar(),
                (KeyTableC.codeC() xor 0x7f185ee6).toChar()
            )
        )

        // Appends the message and the closing parenthesis, then builds the string
        return TextBuilder.appendAndClose(builder, message, ')')
    }
}
