// Stand-in for the Kakao SDK's auth model types (the Kakao sign-in service is not served by any
// registry): the token endpoint's answers and the token the login keeps, called members only.
package com.kakao.sdk.auth.model

import com.google.gson.annotations.SerializedName

class AccessTokenResponse(
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("refresh_token") val refreshToken: String?
)

class AgtResponse(@SerializedName("agt") val agt: String)

enum class Prompt(val value: String)

class OAuthToken(val accessToken: String, val refreshToken: String) {
    companion object {
        /** A token from a token answer; a refresh answer without a refresh token keeps the old one's. */
        fun fromResponse(response: AccessTokenResponse, old: OAuthToken?) =
            OAuthToken(response.accessToken, response.refreshToken ?: old?.refreshToken ?: "")
    }
}
