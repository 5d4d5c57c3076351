package com.assaabloy.mobilekeys.api.internal.util;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.seos.access.apdu.StatusWord;

/** An SDK failure carrying its internal error code. */
public class ApiException extends RuntimeException {
    private final InternalErrorCode errorCode;

    public ApiException(InternalErrorCode errorCode) {
        this(errorCode, null, errorCode.name());
    }

    public ApiException(InternalErrorCode errorCode, String message) {
        this(errorCode, null, message);
    }

    public ApiException(InternalErrorCode errorCode, Throwable cause) {
        this(errorCode, cause, errorCode.name());
    }

    public ApiException(InternalErrorCode errorCode, Throwable cause, String message) {
        this(errorCode, cause, null, message);
    }

    /** statusWord: the card's answer that failed (its callers' form; the code only names it). */
    public ApiException(InternalErrorCode errorCode, Throwable cause, StatusWord statusWord, String message) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public InternalErrorCode getErrorCode() {
        return errorCode;
    }
}
