package com.assaabloy.mobilekeys.api.internal;

/** The SDK's internal error codes (only those its files name). */
public enum InternalErrorCode {
    INTERNAL_ERROR,
    DATA_STORAGE_DECRYPTION_FAILED,
    DATA_STORAGE_ENCRYPTION_FAILED,
    SDK_BUSY,
    SECURE_ELEMENT_ERROR,
    ENDPOINT_ERROR
}
