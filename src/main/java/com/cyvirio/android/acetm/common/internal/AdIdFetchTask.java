/*
 * Looks up the device advertising ID and reports it to a PolicyCallback as JSON carrying
 * isAdTrackingEnabled plus either adid or failMessage. When ad tracking is limited, a fixed
 * default ID is reported in place of the real one. An empty ID still goes through onSuccess, with
 * a message. Only a thrown exception leads to onFailure.
 */
package com.cyvirio.android.acetm.common.internal;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

public final class AdIdFetchTask implements Runnable {
    public final Context context;
    public final PolicyCallback callback;

    public AdIdFetchTask(Context context, PolicyCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            AdInfoProvider.AdInfo adInfo = AdInfoProvider.getAdInfo(context);
            JSONObject result = new JSONObject()
                    .put("isAdTrackingEnabled", !adInfo.limitAdTracking);
            if (adInfo.limitAdTracking) {
                if (callback == null) {
                    return;
                }
                String DEFAULT_ADID = "00000000-0000-0000-0000-000000000000";
                callback.onSuccess(result.put("adid", DEFAULT_ADID));
                return;
            }

            String adId = adInfo.adId;
            if (TextUtils.isEmpty(adId)) {
                if (callback == null) {
                    return;
                }
                callback.onSuccess(result.put("failMessage", "_adid is null or empty"));
                return;
            }

            if (callback != null) {
                callback.onSuccess(result.put("adid", adId));
            }
        } catch (Exception e) {
            // Any exception from getAdInfo, from JSON building or from the callback's own
            // onSuccess is logged and then turned into onFailure. A callback that throws can
            // therefore receive both calls.
            AsyncLogger.logMessage(Log.ASSERT, "rte", new ErrorInfo(e, "Occurred in adid done callback").toString());
            if (callback != null) {
                callback.onFailure();
            }
        }
    }
}
