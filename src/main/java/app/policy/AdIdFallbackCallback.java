/*
 * Updates only the session's ad-tracking flag from a policy result. The ID is never written here,
 * and no listener is signalled.
 */
package app.policy;

import com.cyvirio.android.acetm.common.internal.PolicyCallback;
import com.cyvirio.android.acetm.common.internal.SdkCore;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdIdFallbackCallback implements PolicyCallback{
    public final TrackingSession tracker;

    @Override
    public final void onFailure() {
        tracker.setAdTracking(false);
    }

    @Override
    public final void onSuccess(final JSONObject json) {
        // A null JSON leaves the flag untouched, whereas onFailure and parse errors force it to
        // false.
        if (json != null) {
            boolean isAdTrackingLimit = false;
            try {
                if (json.has("isAdTrackingEnabled")) {
                    isAdTrackingLimit = json.getBoolean("isAdTrackingEnabled");
                }
                tracker.setAdTracking(isAdTrackingLimit);
            } catch (JSONException e) {
                SdkCore.logDebug("rlk", "Occurred in adid done callback");
                tracker.setAdTracking(false);
            }
        }
    }

    public AdIdFallbackCallback(TrackingSession tracker) {
        this.tracker = tracker;
    }
}
