package com.selbevia.origo.sso.response

/** Payload of the token the sign-on returns: the signed-in user and their organisations. */
data class AuthorizationDetails(val passport: Passport) {
    data class Passport(val userId: String, val organizations: List<Any>)
}
