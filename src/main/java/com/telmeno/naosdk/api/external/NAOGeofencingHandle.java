/*
 * Creates a GeofencingServiceProvider for the base-class operations and adds getGeofenceData,
 * which looks up one geofence's data through the shared NaoContext's service manager.
 */
package com.telmeno.naosdk.api.external;

import android.content.Context;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.managers.NaoContext;
import com.telmeno.naosdk.managers.NaoServiceManager;

import coverage.client.GeofencingServiceProvider;

@SuppressWarnings("WeakerAccess")
public final class NAOGeofencingHandle extends NAOServiceHandle<GeofencingServiceProvider> {

    public NAOGeofencingHandle(Context ctx, Class<?> cls, String swiftApiKey, NAOGeofencingListener swiftListener, NAOSensorsListener sensorsListener) {
        provider = new GeofencingServiceProvider(ctx, cls, swiftApiKey, swiftListener, sensorsListener);
    }

    public NAOGeofenceData getGeofenceData(int id) {
        NaoContext naoContext = NaoServiceManager.getService().getNaoContext();
        NAOGeofenceData data = null;
        // Without a NaoContext the lookup is skipped and null is returned.
        if (naoContext != null) {
            try {
                data = NaoServiceManager.getService().getNaoContext().serviceManager.getGeofenceData(id);
            } catch (RuntimeException e) {
                // A RuntimeException from the lookup is logged under the provider's class name and
                // the method returns null instead of throwing.
                Log.alwaysError(GeofencingServiceProvider.class.getSimpleName(), e.getMessage());
            }
        }
        return data;
    }
}
