package com.telmeno.naosdk.api.external;

/** Base of the application listeners: errors of a service. */
public interface NAOErrorListener {
    void onError(NAOERRORCODE errorCode, String message);
}
