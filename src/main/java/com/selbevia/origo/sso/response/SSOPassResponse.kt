package com.selbevia.origo.sso.response

/** Body of a created pass: the token that issues it. */
data class SSOPassResponse(val issuanceToken: IssuanceToken) {
    data class IssuanceToken(val token: String)
}
