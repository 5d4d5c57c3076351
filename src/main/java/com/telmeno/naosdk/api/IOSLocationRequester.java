package com.telmeno.naosdk.api;

/**
 * Asks the platform for a location fix on behalf of the engine.
 */
public abstract class IOSLocationRequester {
    public abstract void requestLocation(IOSLocationRequestListener listener);
}
