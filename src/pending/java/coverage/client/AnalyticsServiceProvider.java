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
 * Power mode, registration and unregistration all cast a_7 to INAOAnalyticsClient, so a_7 must
 * hold one or these calls throw ClassCastException.
 */
public final class AnalyticsServiceProvider extends INAOServiceProvider {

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

	@Override public final void c() {
		INAOServiceProvider.f().setAnalyticsClientPowerMode(
			a_6,
			(INAOAnalyticsClient) a_7
		);
	}

	@Override public final Object e() {
		return new AnalyticsClient();
	}

	@Override public final boolean g() {
		return INAOServiceProvider.f().registerAnalyticsClient(
			(INAOAnalyticsClient) a_7,
			myApiKey,
			myISensorRequestListener
		);
	}

	@Override public final void h() {
		INAOServiceProvider.f().unregisterAnalyticsClient(
			(INAOAnalyticsClient) a_7
		);
	}

	/**
	 * Location updates are ignored.
	 */
	@Override public final void a(Location location) {
		/* Do nothing */
	}

	public final class AnalyticsClient extends INAOAnalyticsClient {

		@Override public final void onError(final NAOERRORCODE error, final String message) {

			// Logged at once on the calling thread, and only the listener call goes through b().
			// The cast expects a NAOAnalyticsListener, the type the constructor accepts.
			Log.writeToLog(AnalyticsClient.class.getName(), "onError code=" + error + " msg=" + message);
			AnalyticsServiceProvider.this.b(new Runnable() { @Override public final void run() {
				((NAOAnalyticsListener) myExternalListener).onError(error, message);
			}});
		}
	}
}
