package com.assaabloy.mobilekeys.api;

/** Failure of a mobile-key operation, with the SDK's error code. */
public class MobileKeysException extends Exception {
    private final MobileKeysApiErrorCode errorCode;

    public MobileKeysException(MobileKeysApiErrorCode errorCode, String message) {
        this(message, errorCode, null);
    }

    public MobileKeysException(String message, MobileKeysApiErrorCode errorCode, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public MobileKeysApiErrorCode getErrorCode() {
        return errorCode;
    }

    /** The message of the cause where there is one, else this exception's own. */
    public String getCauseMessage() {
        return getCause() != null ? getCause().getMessage() : getMessage();
    }
}
