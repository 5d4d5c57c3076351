/*
 * Adapts the beacon proximity service to the INAOServiceProvider base. It creates a
 * ProximityClient as the service client and uses the shared service manager to register it,
 * unregister it and set its power mode. ProximityClient forwards range updates, proximity changes
 * and errors to the external NAOBeaconProximityListener, each posted to the main thread. Only
 * errors are also logged. Pushed locations are ignored.
 */
package coverage.client;

import android.content.Context;
import android.location.Location;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.INAOProximityClient;
import com.telmeno.naosdk.api.INAOServiceProvider;
import com.telmeno.naosdk.api.external.NAOBeaconProximityListener;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.api.external.TBEACONSTATE;

/**
 * c(), g() and h() all cast serviceClient to INAOProximityClient, so it must hold that type or they throw
 * ClassCastException.
 */
public final class ProximityServiceProvider extends INAOServiceProvider {

	/**
	 * The listener type taken here matches the NAOBeaconProximityListener cast that every
	 * ProximityClient callback makes.
	 */
	public ProximityServiceProvider(
		Context context,
		Class externalListenerClass,
		String clientAPIKey,
		NAOBeaconProximityListener externalListener,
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
		INAOServiceProvider.getServiceManager().setBeaconProximityClientPowerMode(
			powerMode,
			(INAOProximityClient) serviceClient
		);
	}

	@Override public final Object createServiceClient() {
		return new ProximityClient();
	}

	@Override public final boolean startNaoService() {
		// Returns the manager's registration result, which is built from the API key and sensor
		// request listener held by the base class.
		return INAOServiceProvider.getServiceManager().registerProximityClient(
			(INAOProximityClient) serviceClient,
			myApiKey,
			myISensorRequestListener
		);
	}

	@Override public final void stopNaoService() {
		INAOServiceProvider.getServiceManager().unregisterProximityClient(
			(INAOProximityClient) serviceClient
		);
	}

	@Override public final void pushLocation(Location location) {
		/* Do nothing */
	}

	public final class ProximityClient extends INAOProximityClient {

		@Override public final void onBeaconRange(final int range, final String description) {
			// range and description are final so that the Runnable can capture them. The listener
			// receives them later, on the main thread, not on the thread that called this method.
			ProximityServiceProvider.this.runOnMainThread(new Runnable() { @Override public final void run() {
				((NAOBeaconProximityListener) myExternalListener).onBeaconRange(range, description);
			}});
		}

		@Override public final void onError(final NAOERRORCODE errorCode, final String message) {
			Log.writeToLog(ProximityClient.class.getName(), "onError code=" + errorCode + " msg=" + message);
			ProximityServiceProvider.this.runOnMainThread(new Runnable() { @Override public final void run() {
				((NAOBeaconProximityListener) myExternalListener).onError(errorCode, message);
			}});
		}

		@Override public final void onProximityChange(final TBEACONSTATE beaconStatus, final String description) {
			// Unlike onError, proximity changes are forwarded without first being logged.
			ProximityServiceProvider.this.runOnMainThread(new Runnable() { @Override public final void run() {
				((NAOBeaconProximityListener) myExternalListener).onProximityChange(beaconStatus, description);
			}});
		}
	}
}
