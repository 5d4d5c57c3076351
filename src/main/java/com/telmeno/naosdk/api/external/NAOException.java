package com.telmeno.naosdk.api.external;

/** Thrown by NAOServicesConfig when no service context exists. */
public class NAOException extends Exception {
    public NAOException(String message) {
        super(message);
    }
}
