/*
 * Receives Nordic DFU progress callbacks for one DfuServiceController2 and turns them into log
 * lines and beacon-client notifications. Connection, mode and validation events are only logged,
 * and progress is also forwarded as a percentage. The three terminal events (aborted, completed,
 * error) first release the device address from the controller's tracking maps and then report the
 * outcome to the controller's beaconClient. The service class is therefore free again before the
 * client hears the result.
 */
package app.geofence;

import com.telmeno.helpers.Log;

import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;

public final class DfuProgressListener extends DfuProgressListenerAdapter {
    public final DfuServiceController2 controller;

    public DfuProgressListener(DfuServiceController2 controller) {
        this.controller = controller;
    }

    public final void onDeviceConnecting(String deviceAddress) {
        Log.restricted("DfuServiceController", "onDeviceConnecting : " + deviceAddress);
    }

    public final void onDeviceDisconnecting(String deviceAddress) {
        Log.restricted("DfuServiceController", "onDeviceDisconnecting : " + deviceAddress);
    }

    public final void onDfuProcessStarting(String deviceAddress) {
        Log.alwaysWarn("DfuServiceController", "onDfuProcessStarting : " + deviceAddress);
    }

    public final void onEnablingDfuMode(String deviceAddress) {
        Log.restricted("DfuServiceController", "onEnablingDfuMode : " + deviceAddress);
    }

    public final void onFirmwareValidating(String deviceAddress) {
        Log.restricted("DfuServiceController", "onFirmwareValidating : " + deviceAddress);
    }

    public final void onDfuAborted(String deviceAddress) {
        Log.alwaysWarn("DfuServiceController", "onDfuAborted : " + deviceAddress);
        // abort is false because the DFU process has already ended, so this call only drops the
        // address from the controller's maps.
        this.controller.stopExecution(deviceAddress, false);
        this.controller.beaconClient.onDfuError(deviceAddress);
    }

    public final void onDfuCompleted(String deviceAddress) {
        Log.alwaysWarn("DfuServiceController", "onDfuCompleted : " + deviceAddress);
        this.controller.stopExecution(deviceAddress, false);
        this.controller.beaconClient.onDfuComplete(deviceAddress);
    }

    public final void onError(String deviceAddress, int errorF, int errorType, String errorMsgF) {
        Log.alwaysError("DfuServiceController", "onError : " + deviceAddress + " --> " + errorMsgF);
        // Errors reach the client the same way as aborts, through onDfuError, so the client cannot
        // tell the two apart.
        this.controller.stopExecution(deviceAddress, false);
        this.controller.beaconClient.onDfuError(deviceAddress);
    }

    public final void onProgressChanged(String deviceAddress, int percentF, float speed, float avgSpeed, int currentPart, int partsTotal) {
        Log.restricted("DfuServiceController", "onProgressChanged : " + deviceAddress + "(" + percentF + "%)");
        this.controller.beaconClient.onDfuProgress(deviceAddress, percentF);
    }
}
