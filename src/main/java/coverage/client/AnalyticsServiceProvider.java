/*
 * Adapts the analytics service to the INAOServiceProvider base. It creates an AnalyticsClient as
 * the service client, registers and unregisters that client with the shared service manager, and
 * passes power-mode changes on to it. Errors that the service reports to the client are logged and
 * then handed to the external NAOAnalyticsListener on the main thread. Pushed locations are
 * ignored.
 */
package coverage.client;

import android.content.Context;
import android.location.Location;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.INAOAnalyticsClient;
import com.telmeno.naosdk.api.INAOServiceProvider;
import com.telmeno.naosdk.api.external.NAOAnalyticsListener;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOSensorsListener;

/**
 * Power mode, registration and unregistration all cast serviceClient to INAOAnalyticsClient, so serviceClient must
 * hold one or these calls throw ClassCastException.
 */
public final class AnalyticsServiceProvider extends INAOServiceProvider {

	/**
	 * The listener is typed NAOAnalyticsListener here to match the cast that
	 * AnalyticsClient.onError applies to myExternalListener.
	 */
	public AnalyticsServiceProvider(
		Context context,
		Class externalListenerClass,
		String clientAPIKey,
		NAOAnalyticsListener externalListener,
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
		INAOServiceProvider.getServiceManager().setAnalyticsClientPowerMode(
			powerMode,
			(INAOAnalyticsClient) serviceClient
		);
	}

	@Override public final Object createServiceClient() {
		return new AnalyticsClient();
	}

	@Override public final boolean startNaoService() {
		// Returns the manager's registration result, using the API key and sensor request listener
		// held by the base class.
		return INAOServiceProvider.getServiceManager().registerAnalyticsClient(
			(INAOAnalyticsClient) serviceClient,
			myApiKey,
			myISensorRequestListener
		);
	}

	@Override public final void stopNaoService() {
		INAOServiceProvider.getServiceManager().unregisterAnalyticsClient(
			(INAOAnalyticsClient) serviceClient
		);
	}

	@Override public final void pushLocation(Location location) {
		/* Do nothing */
	}

	public final class AnalyticsClient extends INAOAnalyticsClient {

		@Override public final void onError(final NAOERRORCODE error, final String message) {

			Log.writeToLog(AnalyticsClient.class.getName(), "onError code=" + error + " msg=" + message);
			// The listener call is posted to the main thread rather than made on the thread that
			// delivers the error. error and message are final so that the Runnable can capture
			// them.
			AnalyticsServiceProvider.this.runOnMainThread(new Runnable() { @Override public final void run() {
				((NAOAnalyticsListener) myExternalListener).onError(error, message);
			}});
		}
	}
}
