/*
 * Builds the kauth authorize URL from the SDK configuration and the caller's options. It then
 * starts an activity from an intent that StringFormatter builds around an AppHost holding the
 * callback. When a PKCE verifier is given, its S256 challenge is added, and generateCodeVerifier
 * produces such verifiers. It also checks whether an activity for the CAPRI_LOGGED_IN_ACTIVITY
 * action can be resolved. A single lazy instance is offered through the companion.
 */
package app.login

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Base64
import auth.AuthLogger
import auth.IntentResolveClient
import com.kakao.sdk.auth.model.Prompt
import com.kakao.sdk.common.KakaoSdk
import com.kakao.sdk.common.model.ApplicationInfo
import com.kakao.sdk.common.model.ApprovalType
import com.kakao.sdk.common.model.ContextInfo
import com.kakao.sdk.common.model.ServerHosts
import java.security.MessageDigest
import java.util.UUID

class KakaoLoginLauncher {
    val intentResolveClient: IntentResolveClient
    val applicationInfo: ApplicationInfo
    val contextInfo: ContextInfo
    val approvalType: ApprovalType

    init {
        intentResolveClient = IntentResolveClient.instance.value
        applicationInfo = KakaoSdk.applicationContextInfo
        contextInfo = KakaoSdk.applicationContextInfo
        approvalType = KakaoSdk.approvalType
    }

    fun authorize(
        context: Context,
        prompts: List<Prompt>? = null,
        scopes: List<String>? = null,
        nonce: String? = null,
        agt: String? = null,
        channelPublicIds: List<String>? = null,
        serviceTerms: List<String>? = null,
        loginHint: String? = null,
        codeVerifier: String? = null,
        callback: (String?, Throwable?) -> Unit
    ) {
        val hosts: ServerHosts = KakaoSdk.hosts
        val clientId: String = applicationInfo.appKey
        contextInfo.kaHeader
        val approvalTypeValue = approvalType.value

        // The challenge is the Base64url encoding of SHA-256 over the verifier's UTF-8 bytes, with
        // no padding or wrapping. The 32-byte digest gives 43 characters.
        val codeChallenge =
            codeVerifier?.let {
                Base64.encodeToString(
                    MessageDigest.getInstance("SHA-256").digest(it.toByteArray(Charsets.UTF_8)),
                    Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING
                )
            }
        // Both PKCE parameters depend on the same verifier, so they are added together or not at
        // all.
        val codeChallengeMethod = if (codeVerifier != null) "S256" else null
        val uriBuilder = Uri.Builder()
            .scheme("https")
            .authority(hosts.kauth)
            .path("oauth/authorize")
            .appendQueryParameter("client_id", clientId)
            .appendQueryParameter("redirect_uri", applicationInfo.redirectUri)
            .appendQueryParameter("response_type", "code")

        if (agt != null) {
            uriBuilder.appendQueryParameter("agt", agt)
        }
        // Only scope also skips an empty list; for example, scopes ["a","b"] give scope=a,b. The
        // channel_public_id, service_terms and prompt parameters are still appended, with an empty
        // value, when their list is empty.
        if (scopes != null && scopes.isNotEmpty()) {
            uriBuilder.appendQueryParameter("scope", scopes.joinToString(","))
        }
        if (channelPublicIds != null) {
            uriBuilder.appendQueryParameter("channel_public_id", channelPublicIds.joinToString(","))
        }
        if (serviceTerms != null) {
            uriBuilder.appendQueryParameter("service_terms", serviceTerms.joinToString(","))
        }
        if (prompts != null) {
            // Prompts are joined by their value strings, not their enum names.
            uriBuilder.appendQueryParameter("prompt", prompts.joinToString(",") { it.value })
        }
        if (loginHint != null) {
            uriBuilder.appendQueryParameter("login_hint", loginHint)
        }
        if (nonce != null) {
            uriBuilder.appendQueryParameter("nonce", nonce)
        }
        if (approvalTypeValue != null) {
            uriBuilder.appendQueryParameter("approval_type", approvalTypeValue)
        }

        if (codeChallenge != null) {
            uriBuilder.appendQueryParameter("code_challenge", codeChallenge)
        }
        if (codeChallengeMethod != null) {
            uriBuilder.appendQueryParameter("code_challenge_method", codeChallengeMethod)
        }

        if (KakaoSdk.b) {
            uriBuilder.appendQueryParameter("device_type", "car")
        }

        val build: Uri = uriBuilder.build()
        AuthLogger.LogConfiguration.debug(build)
        // Any failure while building or starting the intent is logged and sent to the callback
        // with a null code. On success the callback is not called here, because it travels inside
        // the AppHost.
        try {
            context.startActivity(StringFormatter.buildIntent(context, build, applicationInfo.redirectUri, AppHost().apply {
                this.callback = callback
            }))
        } catch (e: Throwable) {
            AuthLogger.LogConfiguration.error(e)
            callback(null, e)
        }
    }

    fun isLoginActivityAvailable(
        context: Context
    ): Boolean {
        // True only when IntentResolveClient finds an activity for this action in the DEFAULT
        // category.
        return intentResolveClient.resolveActivity(context, Intent("com.kakao.talk.intent.action.CAPRI_LOGGED_IN_ACTIVITY").addCategory("android.intent.category.DEFAULT")) != null
    }

    companion object {
        val instance: Lazy<KakaoLoginLauncher> = lazy { KakaoLoginLauncher() }

        // Code verifier: SHA-512 of a random UUID, Base64 without padding or line breaks
        fun generateCodeVerifier(): String {
            val digest = MessageDigest.getInstance("SHA-512")
            val uuid = UUID.randomUUID().toString()
            // The 64-byte SHA-512 digest encodes to 86 URL-safe characters, so each verifier has a
            // fixed length.
            return Base64.encodeToString(digest.digest(uuid.toByteArray(Charsets.UTF_8)), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        }
    }
}
