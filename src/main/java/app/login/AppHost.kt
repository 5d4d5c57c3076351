/*
 * Turns the sign-in page's answer into one (code, error) call on callback, which is stored as the
 * base receiver's pending result.
 */
package app.login

import android.net.Uri
import android.os.Bundle
import auth.AuthCodeReceiver
import com.kakao.sdk.common.model.ClientError
import com.kakao.sdk.common.model.ClientErrorCause

/** Receives the sign-in page's redirect and hands its code (or the error) to callback once. */
class AppHost : AuthCodeReceiver<(String?, Throwable?) -> Unit>() {
    var callback: ((String?, Throwable?) -> Unit)?
        get() = pendingResult
        set(value) { pendingResult = value }

    override fun onSuccess(data: Bundle?) {
        val url = data?.getParcelable<Uri>(StringFormatter.KEY_URL)
        val code = url?.getQueryParameter("code")
        // Exactly one of the two is non-null: a redirect without a code gets an Unknown
        // ClientError carrying its error parameter.
        callback?.invoke(code, if (code == null) ClientError(ClientErrorCause.Unknown, url?.getQueryParameter("error")) else null)
    }

    override fun onFailure(data: Bundle?) {
        // A failed page result counts as cancellation.
        callback?.invoke(null, ClientError(ClientErrorCause.Cancelled))
    }

    override fun onUnexpectedResult() {
        callback?.invoke(null, ClientError(ClientErrorCause.Unknown))
    }
}
