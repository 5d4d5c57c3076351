package com.selbevia.origo.sso.listener

import com.selbevia.origo.sso.response.AuthResponse

/** Gets the outcome of the sign-on in the browser. */
interface AuthorizationRequestListener {
    fun onAuthorizationSuccess()
    fun onAuthorizationFailed(response: AuthResponse)
}
