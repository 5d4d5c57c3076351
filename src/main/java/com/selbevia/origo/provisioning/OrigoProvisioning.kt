/*
 * Holds the two status enums of endpoint setup: SetupStatus names each outcome a setup can end
 * with, from a ready wallet to device, wallet, network and server failures, and CardStatus follows
 * a wallet card's lifecycle.
 */
package com.selbevia.origo.provisioning

/** Status values of target-based endpoint setup (wallet card, positioning) and of wallet cards. */
object OrigoProvisioning {
    enum class SetupStatus {
        WALLET_READY_TO_USE,
        INVALID_INVITATION_CODE,
        INVALID_APPLICATION_ID,
        INVALID_ISSUANCE_TOKEN,
        ISSUANCE_TOKEN_EXPIRED,
        ORIGO_ENVIRONMENT_MISMATCH_ERROR,
        MULTIPLE_WALLET_NOT_SUPPORTED,
        MULTIPLE_IDP_NOT_SUPPORTED_TEMPORARILY,
        UNSUPPORTED_REQUEST,
        DEVICE_NOT_COMPATIBLE,
        OS_NOT_COMPATIBLE,
        PLAY_SERVICE_NOT_SUPPORTED,
        TAP_AND_PAY_UNAVAILABLE,
        TAP_AND_PAY_NO_ACTIVE_WALLET,
        DO_HEALTH_CHECK_FIRST,
        DO_HEALTH_CHECK_MISSING_WALLET_APP,
        ADD_CARD_TO_WALLET_FAILED,
        NETWORK_ERROR,
        INTERNAL_SERVER_ERROR,
        UNKNOWN_ERROR
    }

    /**
     * OrigoProvisionResponse starts at PROVISION_NOT_INITIATED until a card status fetched from
     * the server replaces it.
     */
    enum class CardStatus {
        PROVISION_NOT_INITIATED,
        PROVISION_INITIATED,
        ACTIVE,
        REVOKED
    }
}
