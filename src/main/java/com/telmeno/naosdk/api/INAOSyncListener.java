package com.telmeno.naosdk.api;

import com.telmeno.naosdk.api.external.NAOERRORCODE;

/**
 * Outcome of a synchronisation run by the engine.
 */
public abstract class INAOSyncListener {
    public abstract void onSyncSuccess();

    public abstract void onSyncFailure(NAOERRORCODE code, String reason);
}
