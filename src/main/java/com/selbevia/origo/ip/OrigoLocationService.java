/*
 * A TrackingService whose onBind returns null, so clients cannot bind to it.
 */
package com.selbevia.origo.ip;

import android.content.Intent;
import android.os.IBinder;

import app.service.TrackingService;

public final class OrigoLocationService extends TrackingService {
    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
