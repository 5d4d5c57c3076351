/*
 * Adapts the geofencing service to the INAOServiceProvider base. It creates a GeofencingClient as
 * the service client and uses the shared service manager to register it, unregister it and set its
 * power mode. It also supplies an AlertReplay as the emulator provider. GeofencingClient turns
 * service callbacks into listener calls posted to the main thread. Fired alerts and errors go to
 * the NAOGeofencingListener; enter and exit status changes go to it only when it is also a
 * NAOGeofenceListener. Pushed locations are ignored.
 */
package coverage.client;

import android.content.Context;
import android.location.Location;

import app.replay.AlertReplay;
import app.replay.ReplayEmulator;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.INAOGeofencingClient;
import com.telmeno.naosdk.api.INAOServiceProvider;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOGeofenceListener;
import com.telmeno.naosdk.api.external.NAOGeofencingListener;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.api.external.NaoAlert;
import com.telmeno.naosdk.api.external.TALERTRULE;

public final class GeofencingServiceProvider extends INAOServiceProvider {

	public GeofencingServiceProvider(
		Context context,
		Class externalListenerClass,
		String clientAPIKey,
		NAOGeofencingListener externalListener,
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

	/**
	 * c(), g() and h() cast serviceClient to INAOGeofencingClient, so it must hold that type or they throw
	 * ClassCastException.
	 */
	@Override public final void applyPowerMode() {
		INAOServiceProvider.getServiceManager().setGeofencingClientPowerMode(
			powerMode,
			(INAOGeofencingClient) serviceClient
		);
	}

	@Override public final Object createServiceClient() {
		return new GeofencingClient();
	}

	@Override public final boolean startNaoService() {
		return INAOServiceProvider.getServiceManager().registerGeofencingClient(
			(INAOGeofencingClient)serviceClient,
			myApiKey,
			myISensorRequestListener
		);
	}

	@Override public final void stopNaoService() {
		INAOServiceProvider.getServiceManager().unregisterGeofencingClient(
			(INAOGeofencingClient)serviceClient
		);
	}

	@Override public final ReplayEmulator createEmulatorProvider() {
		// The emulator is built from the same external listener and context that this provider
		// holds.
		return new AlertReplay((NAOGeofencingListener) myExternalListener, myContext);
	}

	@Override public final void pushLocation(Location location) {
		/* Do nothing */
	}

	public final class GeofencingClient extends INAOGeofencingClient {

		@Override public final void onFireNaoAlert(
			final NaoAlert ALERT,
			final TALERTRULE alertrule
		) {
			// ALERT.getName() is read before anything is posted, so a null alert throws here on
			// the calling thread.
			Log.writeToLog(GeofencingClient.class.getName(), "fireAlert : " + ALERT.getName());

			// The alertrule argument is not forwarded; the listener receives only the alert.
			GeofencingServiceProvider.this.runOnMainThread(new Runnable() { @Override public final void run() {
				((NAOGeofencingListener) myExternalListener).onFireNaoAlert(ALERT);
			}});
		}

		@Override public final void onError(final NAOERRORCODE error, final String message) {
			Log.writeToLog(GeofencingClient.class.getName(), "onError code=" + error + " msg=" + message);
			GeofencingServiceProvider.this.runOnMainThread(new Runnable() { @Override public final void run() {
				((NAOGeofencingListener) myExternalListener).onError(error, message);
			}});
		}

		@Override public final void onGeofenceStatusChange(
			final TALERTRULE geofenceStatus,
			final int accuracy,
			final String message
		) {

			// Status changes are dropped unless the listener is a NAOGeofenceListener, because
			// onEnterGeofence and onExitGeofence are called through that cast.
			if (! (myExternalListener instanceof NAOGeofenceListener)) return;

			// A null geofenceStatus throws NullPointerException at this enum switch.
			switch (geofenceStatus) {
				case ENTERGEOFENCERULE:
					GeofencingServiceProvider.this.runOnMainThread(new Runnable() {
						@Override public final void run() {
							((NAOGeofenceListener) myExternalListener).onEnterGeofence(accuracy, message);
						}
					});
					break;

				case EXITGEOFENCERULE:
					GeofencingServiceProvider.this.runOnMainThread(new Runnable() {
						@Override public final void run() {
							((NAOGeofenceListener) myExternalListener).onExitGeofence(accuracy, message);
						}
					});
					break;

				// Any other rule value produces no callback.
				default:
					// do nothing
			}
		}

	}
}
