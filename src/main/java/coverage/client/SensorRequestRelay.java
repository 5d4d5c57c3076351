/*
 * Answers the service's sensor requests by posting requiresBLEOn, requiresWifiOn,
 * requiresLocationOn or requiresCompassCalibration to the external NAOSensorsListener through the
 * given Handler. BLE and Wi-Fi requests first check whether any location provider is enabled; if
 * none is, they also post a location request. Activation and calibration-done callbacks are
 * ignored.
 */
package coverage.client;

import android.content.ContextWrapper;
import android.os.Handler;

import app.ble2.BleSensor;
import app.sensor.LocationSensor;

import com.telmeno.naosdk.api.ISensorRequestListener;
import com.telmeno.naosdk.api.external.NAOSensorsListener;

/**
 * Relays requests for disabled sensors to the external sensors listener.
 */
public final class SensorRequestRelay extends ISensorRequestListener {

	/**
	 * These fields are public and mutable. Each posted Runnable rereads externalListener when it
	 * runs, so setting it to null afterwards suppresses callbacks that are still pending.
	 */
	public Handler handler;
	public NAOSensorsListener externalListener;
	public ContextWrapper context;

	public SensorRequestRelay(
		final Handler handler,
		final NAOSensorsListener externalListener,
		final ContextWrapper context
	) {
		this.handler = handler;
		this.externalListener = externalListener;
		this.context = context;
	}

	@Override public final void onLocationActivated() {
		/* Do nothing */
	}

	@Override public final void onBleActivated() {
		/* Do nothing */
	}

	@Override public final void onWifiActivated() {
		/* Do nothing */
	}

	@Override public final void onCompassCalibrated() {
		/* Do nothing */
	}

	@Override public final void onRequestedBle(String fromWhere) {

		// This location check runs whether or not BLE turns out to be available.
		if (!LocationSensor.isAnyProviderEnabled(context)) {
			onRequestedLocation(fromWhere);
		}

		final boolean isBleAvailable = BleSensor.isBleAvailable(context);
		// requiresBLEOn is posted only when BLE is not available. With BLE off and location off,
		// requiresLocationOn is posted first, then requiresBLEOn.
		if (isBleAvailable) return;

		if (externalListener == null) return;

		Runnable bleRunnable = new Runnable() {
			@Override public final void run() {
				if (externalListener != null) {
					externalListener.requiresBLEOn();
				}
			}
		};

		// handler.post throws NullPointerException if handler is null, so handler must be set
		// whenever externalListener is.
		handler.post(bleRunnable);
	}

	@Override public final void onRequestedCompassCalibration(String fromWhere) {
		if (externalListener == null) return;

		Runnable compassRunnable = new Runnable() {
			@Override public final void run() {
				if (externalListener != null) {
					externalListener.requiresCompassCalibration();
				}
			}
		};
		handler.post(compassRunnable);
	}

	@Override public final void onRequestedLocation(String fromWhere) {
		if (externalListener == null) return;

		Runnable locationRunnable = new Runnable() {
			@Override public final void run() {
				if (externalListener != null) {
					externalListener.requiresLocationOn();
				}
			}
		};

		handler.post(locationRunnable);
	}

	@Override public final void onRequestedWifi(String fromWhere) {

		final boolean canShowWifi = LocationSensor.isAnyProviderEnabled(context);

		if (!canShowWifi) {
			onRequestedLocation(fromWhere);
		}

		// Wi-Fi availability is never checked, so requiresWifiOn is posted on every call while a
		// listener is set. With location off, requiresLocationOn is posted just before it.
		if (externalListener == null) return;

		Runnable wifiRunnable = new Runnable() {
			@Override public final void run() {
				if (externalListener != null) {
					externalListener.requiresWifiOn();
				}
			}
		};

		handler.post(wifiRunnable);
	}
}
