/*
 * Wraps a wake-up registration listener so that every status change also tries to start the
 * background BLE scan. The delegate receives a status that merges the registration outcome with
 * the scan outcome. When a delegate exists, the scan started and coverage entry has already fired,
 * a freshly created notifier is also told the device is in a beacon area.
 */
package app.geofence;

import com.telmeno.naosdk.api.external.NAOWakeUpNotifier;
import com.telmeno.naosdk.api.external.NAOWakeUpRegistrationListener;
import com.telmeno.naosdk.api.external.TNAOWAKEUP_REGISTER_STATUS;
import com.telmeno.naosdk.controllers.AndroidCoverageService;

import java.util.Objects;

import text.MessageBuilder;

public final class WakeUpStatusForwarder implements NAOWakeUpRegistrationListener {

    public final WakeUpScanManager scanManager;

    /**
     * Receives the remapped status; may be null.
     */
    public final NAOWakeUpRegistrationListener delegate;

    /**
     * Registered with the scan started gives REGISTERED, and neither gives REGISTER_ERROR with the
     * message twice, joined by a newline. A scan without registration gives
     * REGISTERED_SITES_EVENTS; registration without a scan gives REGISTERED_GEOFENCES_EVENTS plus
     * a Bluetooth hint. With a null delegate the scan is still attempted, but nothing is reported.
     */
    @Override
    public final void onStatusChanged(TNAOWAKEUP_REGISTER_STATUS status, String message) {
        TNAOWAKEUP_REGISTER_STATUS registered = TNAOWAKEUP_REGISTER_STATUS.REGISTERED;
        boolean isRegistered;
        String prefix;
        if (status == registered) {
            isRegistered = true;
            prefix = "";
        } else {
            isRegistered = false;
            prefix = message + "\n";
        }
        boolean backgroundScanStarted = this.scanManager.startBackgroundScan();
        NAOWakeUpRegistrationListener listener = this.delegate;
        if (listener != null) {
            if (isRegistered && backgroundScanStarted) {
                listener.onStatusChanged(registered, prefix + message + " - site events registered!");
            } else {
                TNAOWAKEUP_REGISTER_STATUS newStatus;
                StringBuilder builder;
                if (!isRegistered && !backgroundScanStarted) {
                    newStatus = TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR;
                    builder = MessageBuilder.build(prefix);
                } else if (backgroundScanStarted) {
                    newStatus = TNAOWAKEUP_REGISTER_STATUS.REGISTERED_SITES_EVENTS;
                    builder = MessageBuilder.build(prefix).append(message);
                    message = "\n- Only Sites events will be send";
                } else {
                    newStatus = TNAOWAKEUP_REGISTER_STATUS.REGISTERED_GEOFENCES_EVENTS;
                    builder = MessageBuilder.build(prefix).append(message);
                    message = "\nSite events registration issue, try turning on bluetooth on your device \n- Only Geofences events will be send";
                }
                listener.onStatusChanged(newStatus, builder.append(message).toString());
            }
            // createWakeUpNotifier returns a new instance on each call, so the object checked here
            // and the one notified below are different instances.
            if (backgroundScanStarted && AndroidCoverageService.hasTriggeredEnterCoverage() && WakeUpScanManager.createWakeUpNotifier(this.scanManager.context) != null) {
                NAOWakeUpNotifier notifier = WakeUpScanManager.createWakeUpNotifier(this.scanManager.context);
                Objects.requireNonNull(notifier);
                notifier.onEnterBeaconArea();
            }
        }
    }

    public WakeUpStatusForwarder(WakeUpScanManager scanManager, NAOWakeUpRegistrationListener delegate) {
        this.scanManager = scanManager;
        this.delegate = delegate;
    }
}
