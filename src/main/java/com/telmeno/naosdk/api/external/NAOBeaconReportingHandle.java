package com.telmeno.naosdk.api.external;

import android.content.Context;

import coverage.client.BeaconReportingServiceProvider;

/**
 * Creates a BeaconReportingServiceProvider from the constructor arguments and assigns it to the
 * inherited provider field, through which the base class queues its start, stop, power mode and
 * sync requests.
 */
@SuppressWarnings("WeakerAccess")
public final class NAOBeaconReportingHandle extends NAOServiceHandle<BeaconReportingServiceProvider> {

    public NAOBeaconReportingHandle(Context ctx, Class<?> cls, String swiftApiKey, NAOBeaconReportingListener swiftListener, NAOSensorsListener sensorsListener) {
        provider = new BeaconReportingServiceProvider(ctx, cls, swiftApiKey, swiftListener, sensorsListener);
    }
}
