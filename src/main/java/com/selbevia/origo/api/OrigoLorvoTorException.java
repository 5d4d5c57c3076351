/*
 * Pairs each SDK failure with one OrigoLorvoTorApiErrorCode, either taken by name from a wrapped
 * MobileKeysException or given directly with a message.
 */
package com.selbevia.origo.api;

import com.assaabloy.mobilekeys.api.MobileKeysException;

/** An SDK failure with its error code; wraps the endpoint's MobileKeysException. */
public class OrigoLorvoTorException extends Exception {
    private final OrigoLorvoTorApiErrorCode errorCode;

    public OrigoLorvoTorException(MobileKeysException cause) {
        super(cause.getMessage(), cause);
        // valueOf throws IllegalArgumentException when the endpoint's code has no constant of the
        // same name.
        this.errorCode = OrigoLorvoTorApiErrorCode.valueOf(cause.getErrorCode().name());
    }

    public OrigoLorvoTorException(OrigoLorvoTorApiErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public OrigoLorvoTorApiErrorCode getErrorCode() {
        return errorCode;
    }

    /**
     * Without a MobileKeysException cause, as with the code-and-message constructor, this falls
     * back to the exception's own message.
     */
    public String getCauseMessage() {
        return getCause() instanceof MobileKeysException
                ? ((MobileKeysException) getCause()).getCauseMessage() : getMessage();
    }
}
