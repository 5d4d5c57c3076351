package com.cyvirio.android.acetm.common.internal;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Reads the advertising id from Google Play services. Throws when Play services cannot give it
 * (the caller falls back to the placeholder id).
 */
public final class AdInfoProvider {
    private AdInfoProvider() {
    }

    public static AdInfo getAdInfo(Context context) throws Exception {
        AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
        return new AdInfo(info.getId(), info.isLimitAdTrackingEnabled());
    }

    public static final class AdInfo {
        public final String adId;
        public final boolean limitAdTracking;

        public AdInfo(String adId, boolean limitAdTracking) {
            this.adId = adId;
            this.limitAdTracking = limitAdTracking;
        }
    }
}
