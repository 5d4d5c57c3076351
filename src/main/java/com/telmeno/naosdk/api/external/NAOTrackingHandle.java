package com.telmeno.naosdk.api.external;

import android.content.Context;

import coverage.client.NaoTrackingProvider;

/**
 * Handle of the tracking service.
 */
public final class NAOTrackingHandle extends NAOServiceHandle<NaoTrackingProvider> {

    /**
     * Instantiate the NAOTrackingHandle with NAOTrackingListener and NAOSensorsListener.
     *
     * @param context is the caller context
     * @param serviceClass the class of the service wrapping this handle
     * @param apiKey is the apiKey of the application
     * @param naoTrackingListener is the listener for the tracking calls
     * @param naoSensorsListener is the listener for the sensors calls
     * */
    public NAOTrackingHandle(Context context, Class<?> serviceClass, String apiKey, NAOTrackingListener naoTrackingListener, NAOSensorsListener naoSensorsListener) {
        // The handle's provider is an NaoTrackingProvider built from the service class, API key and both
        // listeners.
        provider = new NaoTrackingProvider(context, serviceClass, apiKey, naoTrackingListener, naoSensorsListener);
    }

}
