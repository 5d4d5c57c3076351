/*
 * Copies an ad-ID policy result into a TrackingSession, then signals the CompletionListener
 * exactly once on every path: failure, null JSON, parse error or success. Keys missing from the
 * JSON fall back to tracking false and the all-zero ID string.
 */
package app.policy;

import com.cyvirio.android.acetm.common.internal.AsyncLogger;
import com.cyvirio.android.acetm.common.internal.CompletionListener;
import com.cyvirio.android.acetm.common.internal.ErrorInfo;
import com.cyvirio.android.acetm.common.internal.PolicyCallback;

import app.init.InitCallback;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdIdCallback implements PolicyCallback {
    public final TrackingSession tracker;
    public final CompletionListener callback;

    @Override
    public final void onFailure() {
        // Failure writes the same values that a JSON with neither key would produce.
        tracker.setAdTracking(false);
        tracker.setAdId("00000000-0000-0000-0000-000000000000");
        callback.onCompleted();
    }

    @Override
    public final void onSuccess(final JSONObject json) {
        try {
            if (json != null) {
                boolean isAdTrackingLimit = false;
                try {
                    if (json.has("isAdTrackingEnabled")) {
                        // Tracking stays false when the key is absent. A value getBoolean cannot
                        // read throws JSONException and skips both setters.
                        isAdTrackingLimit = json.getBoolean("isAdTrackingEnabled");
                    }
                    tracker.setAdTracking(isAdTrackingLimit);

                    String ace2_adid = "00000000-0000-0000-0000-000000000000";
                    if (json.has("adid")) {
                        ace2_adid = json.getString("adid");
                    }
                    tracker.setAdId(ace2_adid);
                } catch (JSONException e) {
                    // The error is only logged. The session keeps whatever the setters wrote
                    // before the throw.
                    AsyncLogger.logMessage(7, "rlk", new ErrorInfo(e, "Occurred in adid done callback").toString());
                }
            }
        } finally {
            // finally also runs on runtime exceptions, so the listener is signalled even when a
            // setter throws.
            callback.onCompleted();
        }
    }

    public AdIdCallback(TrackingSession tracker, InitCallback callback) {
        this.tracker = tracker;
        this.callback = callback;
    }
}
