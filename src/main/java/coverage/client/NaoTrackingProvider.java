/*
 * Connects the SDK's tracking service to the app's NAOTrackingListener. TrackingClientCallback
 * posts delivery completion and errors again on the main thread to the external listener. The
 * overrides register, unregister and set the power mode of that client.
 */
package coverage.client;

import android.content.Context;
import android.location.Location;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.INAOServiceProvider;
import com.telmeno.naosdk.api.INAOTrackingClient;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.api.external.NAOTrackingListener;

public final class NaoTrackingProvider extends INAOServiceProvider {

    public final class TrackingClientCallback extends INAOTrackingClient {

        @Override
        public void onDeliveryCompleted() {
            // Posted to the main thread, so the listener is called there.
            runOnMainThread(new Runnable() {
                public void run() {
                    ((NAOTrackingListener) myExternalListener).onDeliveryCompleted();
                }
            });
        }

        @Override
        public void onError(final NAOERRORCODE error, final String message) {
            // Logged on the calling thread before the error is posted to the main thread.
            Log.writeToLog(TrackingClientCallback.class.getName(), "onError code=" + error + " msg=" + message);
            runOnMainThread(new Runnable() {
                public void run() {
                    ((NAOTrackingListener) myExternalListener).onError(error, message);
                }
            });
        }
    }

    @Override
    public void applyPowerMode() {
        getServiceManager().setTrackingClientPowerMode(powerMode, (INAOTrackingClient) serviceClient);
    }

    @Override
    public Object createServiceClient() {
        return new TrackingClientCallback();
    }

    @Override
    public boolean startNaoService() {
        return getServiceManager().registerTrackingClient((INAOTrackingClient) serviceClient, myApiKey, myISensorRequestListener);
    }

    @Override
    public void stopNaoService() {
        getServiceManager().unregisterTrackingClient((INAOTrackingClient) serviceClient);
    }

    /**
     * Tracking accepts no pushed locations, so the call is ignored.
     */
    @Override
    public void pushLocation(Location loc) {
        // Not supported
    }

    /**
     * Passes every argument unchanged to the base provider.
     */
    public NaoTrackingProvider(Context currentActivity, Class serviceClass, String apiKey, NAOTrackingListener listener, NAOSensorsListener sensorsListener) {
        super(currentActivity, serviceClass, apiKey, listener, sensorsListener);
    }
}
