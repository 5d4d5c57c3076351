package com.telmeno.naosdk.api.external;

import android.content.Context;

import coverage.client.ProximityServiceProvider;

/**
 * Creates a ProximityServiceProvider from the given context, class, API key and listeners and puts
 * it in the inherited provider field, so the base class's start, stop and sync calls act on it.
 */
@SuppressWarnings("WeakerAccess")
public final class NAOBeaconProximityHandle extends NAOServiceHandle<ProximityServiceProvider> {

    public NAOBeaconProximityHandle(Context ctx, Class<?> cls, String swiftApiKey, NAOBeaconProximityListener swiftListener, NAOSensorsListener sensorsListener) {
        provider = new ProximityServiceProvider(ctx, cls, swiftApiKey, swiftListener, sensorsListener);
    }
}
