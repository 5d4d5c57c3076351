/*
 * Writes the Kakao login steps to logcat under one tag: log and debug at debug level, error at
 * error level.
 */
package auth

import android.util.Log

/** Logcat log of the Kakao login steps. */
object AuthLogger {
    private const val TAG = "KakaoAuth"

    fun log(message: String) {
        Log.d(TAG, message)
    }

    object LogConfiguration {
        fun debug(message: Any?) {
            Log.d(TAG, message.toString())
        }

        fun error(message: Any?) {
            Log.e(TAG, message.toString())
        }
    }
}
