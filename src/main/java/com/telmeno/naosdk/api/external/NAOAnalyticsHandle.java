package com.telmeno.naosdk.api.external;

import android.content.Context;

import coverage.client.AnalyticsServiceProvider;

/**
 * Builds an AnalyticsServiceProvider from the context, class, API key and both listeners and
 * stores it in the inherited provider field, which every base-class operation uses.
 */
@SuppressWarnings("WeakerAccess")
public final class NAOAnalyticsHandle extends NAOServiceHandle<AnalyticsServiceProvider> {

    public NAOAnalyticsHandle(Context ctx, Class<?> cls, String swiftApiKey, NAOAnalyticsListener swiftListener, NAOSensorsListener sensorsListener) {
        provider = new AnalyticsServiceProvider(ctx, cls, swiftApiKey, swiftListener, sensorsListener);
    }
}
