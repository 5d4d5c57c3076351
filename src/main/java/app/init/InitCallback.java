package app.init;

import app.config.AceConfiguration;
import app.config.DoneCallback;

import com.cyvirio.android.acetm.common.internal.CompletionListener;
import com.cyvirio.android.acetm.common.internal.PolicyScheduler;

/**
 * Completion of the SDK's start (the ad id fetch): schedules the policy request at once; the
 * policy task reports its result to the caller's DoneCallback.
 */
public final class InitCallback implements CompletionListener {
    public final AceConfiguration configuration;
    public final DoneCallback callback;

    public InitCallback(AceConfiguration configuration, DoneCallback callback) {
        this.configuration = configuration;
        this.callback = callback;
    }

    @Override
    public void onCompleted() {
        PolicyScheduler.schedulePolicyRequest(configuration.application, 0, callback);
    }
}
