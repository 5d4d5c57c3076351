/*
 * Renders a response as text: an opening label, the JSON data, a second label, the status code, a
 * third label, then the message and a closing parenthesis.
 */
package app.logging

import org.json.JSONObject

data class ApiResponse(

    val data: JSONObject,

    val code: Int,

    val message: String
) {

    override fun toString(): String {
        // Each label comes from the same helper, given an empty string and two characters, each
        // the XOR of a helper method's int with a constant.
        val builder = StringBuilder(
            u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                "",
                (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ebf).toChar(),
                (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699736.toInt()).toChar()
            )
        )

        // append(Any) calls JSONObject.toString(), so the data appears as compact JSON.
        builder.append(data)

        builder.append(
            u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                "",
                (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x756dc).toChar(),
                (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee6).toChar()
            )
        )

        // Appends the code as plain decimal digits.
        builder.append(code)

        builder.append(
            u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                "",
                (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d27b.toInt()).toChar(),
                (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee6).toChar()
            )
        )

        // Appends the message and the closing parenthesis, then builds the string
        return builder.append(message).append(')').toString()
    }
}
