// Stand-in for the Kakao SDK's common model types (the Kakao sign-in service is not served by any
// registry): only the members the app's login code calls, plain values.
package com.kakao.sdk.common.model

import com.google.gson.annotations.SerializedName

interface ApplicationInfo {
    /** Redirect URI. */
    val redirectUri: String
    /** Client id (the app key). */
    val appKey: String
}

interface ContextInfo {
    /** Client description sent along with requests. */
    val kaHeader: String
    /** Android key hash. */
    val keyHash: String
}

class AppContextInfo(override val appKey: String, override val keyHash: String) : ApplicationInfo, ContextInfo {
    override val redirectUri get() = "kakao$appKey://oauth"
    override val kaHeader get() = "os/android"
}

class ApprovalType(val value: String?)

/** Where the auth and API hosts are; scheme "http" for a loopback stand-in server. */
class ServerHosts(val scheme: String = "http", val kauth: String = "127.0.0.1", val kapi: String = "127.0.0.1")

class AuthErrorResponse(@SerializedName("error") val error: String)

enum class AuthErrorCause { Unknown }

class AuthError(val statusCode: Int, val reason: AuthErrorCause, val response: AuthErrorResponse) : RuntimeException(response.error)

enum class ClientErrorCause { Cancelled, Unknown }

class ClientError(val reason: ClientErrorCause, message: String? = null) : RuntimeException(message ?: reason.name)
