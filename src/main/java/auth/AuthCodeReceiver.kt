package auth

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver

/**
 * Receives the result of an auth code request on the main thread and dispatches it by result code.
 */
abstract class AuthCodeReceiver<T> : ResultReceiver(Handler(Looper.getMainLooper())) {
    val label: String = "Auth Code"
    var pendingResult: T? = null

    final override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        AuthLogger.log("***** $label Status: $resultData")

        when (resultCode) {
            0 -> onSuccess(resultData)
            -1 -> onFailure(resultData)
            else -> onUnexpectedResult()
        }
        pendingResult = null
    }

    abstract fun onSuccess(data: Bundle?)
    abstract fun onFailure(data: Bundle?)
    abstract fun onUnexpectedResult()
}
