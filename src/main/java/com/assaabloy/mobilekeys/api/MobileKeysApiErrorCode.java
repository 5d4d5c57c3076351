/*
 * The failure kinds a MobileKeysException carries, read through getErrorCode.
 */
package com.assaabloy.mobilekeys.api;

public enum MobileKeysApiErrorCode {
    INTERNAL_ERROR,
    SERVER_UNREACHABLE,
    SDK_BUSY,
    VAULT_CORRUPT,
    INVALID_INVITATION_CODE,
    ENDPOINT_NOT_SETUP
}
