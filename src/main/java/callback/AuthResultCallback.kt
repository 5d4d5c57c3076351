package callback

import androidx.activity.result.ActivityResultCallback
import com.selbevia.origo.api.internal.OrigoSSOErrorCode
import com.selbevia.origo.sso.browser.BrowserAuthActivity
import com.selbevia.origo.sso.response.AuthResponse

/**
 * Gets the browser tab's result. When the tab closes without the redirect having come back
 * (the user left the sign-on), the sign-on failed; the activity finishes either way.
 */
class AuthResultCallback(private val activity: BrowserAuthActivity) : ActivityResultCallback<Int> {
    override fun onActivityResult(result: Int) {
        if (!activity.isResultReceivedFromIntent) {
            activity.authListener?.onAuthorizationFailed(AuthResponse(OrigoSSOErrorCode.UNKNOWN_ERROR))
        }
        activity.finish()
    }
}
