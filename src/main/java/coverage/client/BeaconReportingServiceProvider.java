/*
 * Adapts the beacon reporting service to the INAOServiceProvider base. A BeaconReportingClient is
 * created as the service client and is registered with and unregistered from the shared service
 * manager. Power modes are not passed on; applyPowerMode only writes a log entry. Errors reported
 * to the client are logged and forwarded on the main thread to the external
 * NAOBeaconReportingListener. Pushed locations are ignored.
 */
package coverage.client;

import android.content.Context;
import android.location.Location;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.INAOBeaconReportingClient;
import com.telmeno.naosdk.api.INAOServiceProvider;
import com.telmeno.naosdk.api.external.NAOBeaconReportingListener;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOSensorsListener;

public final class BeaconReportingServiceProvider extends INAOServiceProvider {

	public BeaconReportingServiceProvider(
		Context context,
		Class externalListenerClass,
		String clientAPIKey,
		NAOBeaconReportingListener externalListener,
		NAOSensorsListener externalSensorsListener
	) {
		super(
			context,
			externalListenerClass,
			clientAPIKey,
			externalListener,
			externalSensorsListener
		);
	}

	@Override public final void applyPowerMode() {
		// No service-manager call is made, so a power-mode change never reaches the beacon
		// reporting client.
		Log.restricted(BeaconReportingServiceProvider.class.getName(), "set Power Mode has no effect for Beacon Reporting client");
	}

	@Override public final Object createServiceClient() {
		return new BeaconReportingClient();
	}

	/**
	 * serviceClient must hold an INAOBeaconReportingClient or the cast throws ClassCastException. The same
	 * holds in h().
	 */
	@Override public final boolean startNaoService() {

		return INAOServiceProvider.getServiceManager().registerBeaconReportingClient(
			(INAOBeaconReportingClient) serviceClient,
			myApiKey,
			myISensorRequestListener
		);
	}

	@Override public final void stopNaoService() {
		// Uses the same cast as startNaoService, so serviceClient must still hold an
		// INAOBeaconReportingClient at this point.
		INAOServiceProvider.getServiceManager().unregisterBeaconReportingClient(
			(INAOBeaconReportingClient) serviceClient
		);
	}

	@Override public final void pushLocation(Location location) {
		/* Do nothing */
	}

	public final class BeaconReportingClient extends INAOBeaconReportingClient {

		@Override public final void onError(final NAOERRORCODE error, final String message) {

			Log.writeToLog(BeaconReportingClient.class.getName(), "onError code=" + error + " msg=" + message);
			// The listener callback runs later on the main thread, not on the thread that reported
			// the error.
			BeaconReportingServiceProvider.this.runOnMainThread(new Runnable() { @Override public final void run() {
				((NAOBeaconReportingListener) myExternalListener).onError(error, message);
			}});
		}
	}
}
