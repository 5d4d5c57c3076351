/*
 * Holds a status code and an optional message; success means the code is 200, 201, 202 or 204, and
 * a null or empty message counts as absent.
 */
package app.logging

class ResponseStatus(
    val code: Int = 0,
    val message: String?
) {
    fun isSuccess(): Boolean {
        return StatusChecker.isSuccessCode(code)
    }

    fun hasMessage(): Boolean {
        return !message.isNullOrEmpty()
    }

    companion object StatusChecker {
        fun isSuccessCode(code: Int): Boolean {
            return code == 200 || code == 201 ||
                    code == 202 || code == 204
        }
    }
}
