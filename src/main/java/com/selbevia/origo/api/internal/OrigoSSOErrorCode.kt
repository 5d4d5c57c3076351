package com.selbevia.origo.api.internal

/**
 * Reasons a browser sign-on or a pass request fails.
 */
enum class OrigoSSOErrorCode {
    UNKNOWN_ERROR,
    UNAUTHORIZED,
    INTERNAL_SERVER_ERROR,
    BROWSER_APP_NOT_SUPPORTED,
    USER_NOT_FOUND,
    ORGANIZATION_NOT_FOUND,
    ORGANIZATION_MIGRATION_IN_PROGRESS,
    SUBSCRIPTION_NOT_ACTIVE,
    PASS_TEMPLATE_NOT_FOUND,
    CREDENTIAL_INVENTORY_IS_LOW,
    ID_TOKEN_INVALID,
    ID_TOKEN_INVALID_ISSUER,
    ID_TOKEN_ROLE_NOT_AVAILABLE,
    ID_TOKEN_EXPIRED;

    companion object {
        // Hidden sub-status names: their tables are not in the tree, so these decode nothing and
        // hand back the text they were given.
        fun decryptString(flag: Boolean, text: String?, keys: IntArray, out: Array<Any?>) {
            out[0] = text ?: ""
        }

        fun decodeString(text: String, length: Int, out: Array<Any?>) {
            out[0] = text
        }
    }
}
