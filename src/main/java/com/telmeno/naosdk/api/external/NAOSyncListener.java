package com.telmeno.naosdk.api.external;

/** Outcome of a site data synchronisation. */
public interface NAOSyncListener {
    void onSynchronizationSuccess();

    void onSynchronizationFailure(NAOERRORCODE errorCode, String message);
}
