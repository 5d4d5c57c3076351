package com.selbevia.origo.api;

/**
 * Error codes the SDK reports. The names after ORIGO_ENVIRONMENT_MISMATCH_ERROR are those of
 * MobileKeysApiErrorCode, which OrigoLorvoTorException carries over by name.
 */
public enum OrigoLorvoTorApiErrorCode {
    ORIGO_NO_ERROR,
    ORIGO_ENVIRONMENT_MISMATCH_ERROR,
    ORIGO_INVALID_APPLICATION,
    ORIGO_NOT_FOUND,
    ORIGO_SERVER_ERROR,
    INTERNAL_ERROR,
    SERVER_UNREACHABLE,
    SDK_BUSY,
    VAULT_CORRUPT,
    INVALID_INVITATION_CODE,
    ENDPOINT_NOT_SETUP;

    /** The code for the HTTP status of the application-id check. */
    public static OrigoLorvoTorApiErrorCode origoApiErrorCodeForIsAppNameValid(int statusCode) {
        if (statusCode == 401 || statusCode == 403 || statusCode == 404) {
            return ORIGO_INVALID_APPLICATION;
        }
        return forStatus(statusCode);
    }

    /** The code for the HTTP status of a reader / provisioning request. */
    public static OrigoLorvoTorApiErrorCode origoApiErrorCodeForReaderPSNs(int statusCode) {
        return forStatus(statusCode);
    }

    /** The code for the HTTP status of an issuance-token redeem request. */
    public static OrigoLorvoTorApiErrorCode origoApiErrorCodeForRedeemIssuanceToken(int statusCode) {
        return forStatus(statusCode);
    }

    private static OrigoLorvoTorApiErrorCode forStatus(int statusCode) {
        if (statusCode >= 200 && statusCode < 300) {
            return ORIGO_NO_ERROR;
        }
        if (statusCode <= 0) {
            return SERVER_UNREACHABLE;
        }
        if (statusCode == 404) {
            return ORIGO_NOT_FOUND;
        }
        return ORIGO_SERVER_ERROR;
    }
}
