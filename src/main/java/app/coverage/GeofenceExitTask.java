/*
 * Handles an exit from meta circles by first requesting a location fix, then forwarding it to the
 * managers that match the exited ids once the SDK service is ready. The two ids are tested
 * independently, so one fix can reach both the geofencing manager and the pdbs manager. All work
 * happens in the location callback, where any exception is logged instead of thrown.
 */
package app.coverage;

import android.content.Context;

import app.geofence.LocationRequester;

import app.support.StringFormatter;

import com.telmeno.helpers.Log;
import com.telmeno.helpers.PrefHelper;
import com.telmeno.naosdk.api.IOSLocationRequestListener;
import com.telmeno.naosdk.api.LocationFix;
import com.telmeno.naosdk.controllers.AndroidGeofencingService;
import com.telmeno.naosdk.managers.NaoServiceManager;

import java.util.Arrays;

public final class GeofenceExitTask implements Runnable {
    public final Context context;
    public final AndroidGeofencingService geofencingService;
    public final String[] metaCircleIds;

    public GeofenceExitTask(AndroidGeofencingService geofencingService, Context context, String[] metaCircleIds) {
        this.geofencingService = geofencingService;
        this.context = context;
        this.metaCircleIds = metaCircleIds;
    }

    @Override // java.lang.Runnable
    public final void run() {
        new LocationRequester(this.context).requestLocation(new IOSLocationRequestListener() {
            @Override // com.telmeno.naosdk.api.IOSLocationRequestListener
            public final void onLocationResponse(LocationFix locationFix, String regionInfos) {
                try {
                    if (StringFormatter.waitForService()) {
                        // A null id array makes Arrays.asList throw, and the catch below logs
                        // that. Duplicate ids still forward the fix only once per manager.
                        if (Arrays.asList(GeofenceExitTask.this.metaCircleIds).contains("sites_metacircle")) {
                            Log.writeToLog(GeofenceExitTask.this.geofencingService.logTag, "handleMetaCircleExit >> SITES_METACIRCLE_ID");
                            NaoServiceManager.getService().getNaoContext().serviceManager.getGeofencingOSManager().onLocationResponse(locationFix, PrefHelper.getSecure(GeofenceExitTask.this.context, "[naosdk]logs_app_key", null));
                        }
                        // The pdbs forward also needs the auto_pdbs_synchro preference, read under
                        // the secure app key value, to be true. It defaults to false.
                        if (Arrays.asList(GeofenceExitTask.this.metaCircleIds).contains("pdbs_metacircle") && PrefHelper.get(GeofenceExitTask.this.context, "auto_pdbs_synchro", PrefHelper.getSecure(GeofenceExitTask.this.context, "[naosdk]logs_app_key", null), false)) {
                            Log.writeToLog(GeofenceExitTask.this.geofencingService.logTag, "handleMetaCircleExit >> PDBS_METACIRCLE_ID");
                            NaoServiceManager.getService().getNaoContext().serviceManager.getPdbsManager().onLocationResponse(locationFix, PrefHelper.getSecure(GeofenceExitTask.this.context, "[naosdk]logs_app_key", null));
                            return;
                        }
                        // Both returns skip the error log, so that log runs only when the service
                        // is not ready.
                        return;
                    }
                    Log.alwaysError(GeofenceExitTask.this.geofencingService.logTag, "handleMetaCircleExit >> NAOERRORCODE.GENERIC_ERROR, Can't instantiate NaoContext");
                } catch (Exception e) {
                    // The exception is logged through its toString and goes no further, so the
                    // location requester never sees it.
                    Log.alwaysError(GeofenceExitTask.this.geofencingService.logTag, "handleMetaCircleExit >> Exception :" + e);
                }
            }
        });
    }
}
