/*
 * Turns provider geofence lists into Google Play services geofences, registers, replaces or
 * removes them, and reports outcomes through an optional NAOWakeUpRegistrationListener. Lists come
 * straight from NaoContext.getGeofenceGPS or, when the overload flag is set, after one location
 * fix through LocationRequester. registerProviderGeofences hands a list to
 * resetRegisteredGeofences, which either builds and registers at once or first removes the IDs an
 * earlier success stored in preferences, letting the remove listeners rebuild and register. The
 * actual registration is posted to the main thread, and createGeofencingRequest selects which
 * built geofences belong to a key.
 */
package app.geofence;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import app.constraints.GeofenceRegistrationTask;
import app.support.StringFormatter;
import app.support.PermissionUtils;
import text.MessageBuilder;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.telmeno.helpers.Log;
import com.telmeno.helpers.PrefHelper;
import com.telmeno.models.GeofenceTransitionReceiver;
import com.telmeno.naosdk.api.GeofenceOS;
import com.telmeno.naosdk.api.IGPSGeofencingManager;
import com.telmeno.naosdk.api.LocationFix;
import com.telmeno.naosdk.api.external.NAOWakeUpRegistrationListener;
import com.telmeno.naosdk.api.external.TNAOWAKEUP_REGISTER_STATUS;
import com.telmeno.naosdk.managers.NaoContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class GeofencingManager extends IGPSGeofencingManager {
    public Context context;
    /**
     * Shared by the "geofences_provider" and "metacircle_provider" requests, which tell their
     * entries apart by request ID; buildGeofences appends to it and the remove success listener
     * clears it.
     */
    public ArrayList<Geofence> geofences;
    /**
     * Holds only the last geofence built for "pdb_provider", and stays null until buildGeofences
     * first runs for that key.
     */
    public Geofence pdbGeofence;
    public final String logTag = GeofencingManager.class.getSimpleName();
    public GeofencingClient geofencingClient;
    public NAOWakeUpRegistrationListener registrationListener;
    private GeofenceTransitionReceiver transitionReceiver;

    public GeofencingManager(Context context) {
        // Keeping the application context avoids holding an activity or service context for the
        // manager's whole lifetime.
        this.context = context.getApplicationContext();
        this.geofences = new ArrayList<>();
        this.pdbGeofence = null;
        this.geofencingClient = LocationServices.getGeofencingClient(this.context);

        // The transition receiver is registered only above API level 26. A failure is logged and
        // leaves transitionReceiver null, which resetRegisteredGeofences checks before
        // unregistering.
        if (Build.VERSION.SDK_INT > 26) {
            try {
                GeofenceTransitionReceiver receiver = new GeofenceTransitionReceiver();
                ReceiverRegistrar2.registerReceiver(this.context, receiver, new IntentFilter("android.intent.action.event_new_geofence_transition"));
                this.transitionReceiver = receiver;
            } catch (Exception e) {
                Log.alwaysWarn(this.logTag, e.getMessage());
            }
        }

    }

    public void registerGPSGeofences(ArrayList<GeofenceOS> geofences, String providerKey) {
        this.registerProviderGeofences(providerKey, geofences);
    }

    public final void notifyStatus(TNAOWAKEUP_REGISTER_STATUS status, String message) {
        if (this.registrationListener != null) {
            this.registrationListener.onStatusChanged(status, message);
        }

    }

    public final void getAndMonitorGeofences(String providerKey) {
        // Keys of two characters or fewer are ignored without any status being sent.
        if (providerKey != null && providerKey.length() > 2) {
            Log.restricted(this.logTag, "getAndMonitorGeofencesListFromKey");
            ArrayList<GeofenceOS> geofences = new ArrayList<>();

            if (!(providerKey.length() > 2)) {
                return;
            }
            try {
                if (this.context.getExternalFilesDir(".nao") != null) {
                    // With the overload flag unset, the list is read with a zero-valued
                    // LocationFix and registered at once. With it set, a real fix is requested
                    // first and GpsGeofenceLocationListener registers the list when the fix
                    // arrives. Either way the list is registered under "geofences_provider",
                    // whatever key was used to read it.
                    if (!PrefHelper.get(this.context, "geofences_number_overload", providerKey, false)) {
                        LocationFix locationFix = new LocationFix(0L, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, false, false);
                        geofences.addAll(NaoContext.getGeofenceGPS(this.context.getExternalFilesDir(".nao").getAbsolutePath(), providerKey, locationFix));
                        this.registerProviderGeofences("geofences_provider", geofences);
                    } else {
                        LocationRequester locationRequester_gps = new LocationRequester(this.context);
                        locationRequester_gps.requestLocation(new GpsGeofenceLocationListener(this, providerKey, geofences));
                    }
                } else {
                    this.notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR, "No GPS geofences to add found, app.json might be missing");
                    Log.alwaysWarn(this.logTag, "No GPS geofences to add found, app.json might be missing");
                }
            } catch (UnsatisfiedLinkError e) {
                this.notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR, e.toString());
                Log.alwaysWarn(this.logTag, "UnsatisfiedLinkError getGeofenceGPS");
            } catch (Exception e) {
                this.notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR, e.toString());
                Log.alwaysWarn(this.logTag, e.toString());
            }

        }
    }

    public final void registerProviderGeofences(String providerKey, List<GeofenceOS> geofences) {
        // Only "geofences_provider" reports an empty list to the listener; other keys just log it.
        if (geofences.isEmpty()) {
            if (providerKey.equals("geofences_provider")) {
                this.notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR, "No GPS Geofences to register ...");
            }
            Log.restricted(this.logTag, "No GPS Geofences to register ...");
        } else {
            this.resetRegisteredGeofences(providerKey, geofences);
        }
    }

    public final void resetRegisteredGeofences(String providerKey, List<GeofenceOS> newGeofences) {
        Log.restricted(this.logTag, MessageBuilder.build("resetRegisteredGeofences >> ").append(providerKey).append(newGeofences != null ? MessageBuilder.build("-> size: ").append(newGeofences.size()).toString() : "").toString());
        // An empty stored value means nothing is registered for this key, so the new list is built
        // and registered without a removal step; a null list then does nothing.
        if (PrefHelper.get(this.context, providerKey, "").isEmpty()) {
            if (newGeofences != null) {
                this.buildGeofences(providerKey, newGeofences);
                this.registerGeofences(providerKey);
            }

        } else {
            // The stored value is the comma-joined ID list written by GeofenceAddSuccessListener;
            // for example, "a,b" becomes [a, b].
            List<String> oldRequestIds = Arrays.asList(PrefHelper.get(this.context, providerKey, "").split(","));

            try {
                if (Build.VERSION.SDK_INT > 26 && this.transitionReceiver != null) {
                    this.context.unregisterReceiver(this.transitionReceiver);
                    this.transitionReceiver = null;
                }
            } catch (Exception e) {
                Log.restricted(this.logTag, e.getMessage());
            }

            // Removal is asynchronous, so building and registering the new list waits in the
            // success listener until the old IDs are gone.
            this.geofencingClient.removeGeofences(oldRequestIds)
                    .addOnSuccessListener(new GeofenceRemoveSuccessListener(this, providerKey, oldRequestIds, newGeofences))
                    .addOnFailureListener(new GeofenceRemoveFailureListener(this, providerKey, newGeofences));
        }
    }

    public final void buildGeofences(String providerKey, List<GeofenceOS> tmpGeofences) {
        String requestId;
        String transitionType;
        if (providerKey.equals("pdb_provider")) {
            // Only the last element becomes the PDB geofence, so the list must not be empty;
            // registerProviderGeofences rejects empty lists before this point.
            requestId = tmpGeofences.get(tmpGeofences.size() - 1).getName();
            // Saved as "lat,lon,radius": for example, latitude 48.85, longitude 2.35 and radius
            // 200 give "48.85,2.35,200.0".
            transitionType = tmpGeofences.get(tmpGeofences.size() - 1).getLat() + "," + tmpGeofences.get(tmpGeofences.size() - 1).getLon() + "," + tmpGeofences.get(tmpGeofences.size() - 1).getRadius();
            PrefHelper.put(this.context, "android_pdb_metacircle", transitionType);
            // Transition type 2 is Geofence.GEOFENCE_TRANSITION_EXIT and -1 is
            // Geofence.NEVER_EXPIRE, so the PDB circle fires only on exit and never lapses.
            this.pdbGeofence = (new Geofence.Builder()).setRequestId(requestId).setCircularRegion(tmpGeofences.get(tmpGeofences.size() - 1).getLat(), tmpGeofences.get(tmpGeofences.size() - 1).getLon(), tmpGeofences.get(tmpGeofences.size() - 1).getRadius()).setTransitionTypes(2).setExpirationDuration(-1L).build();
        } else {
            Iterator<GeofenceOS> geofencesIt = tmpGeofences.iterator();

            while (true) {
                while (geofencesIt.hasNext()) {
                    GeofenceOS geofence = geofencesIt.next();
                    String name = geofence.getName();
                    transitionType = geofence.getLat() + "," + geofence.getLon() + "," + geofence.getRadius();
                    double latitude = geofence.getLat();
                    double longitude = geofence.getLon();
                    float radius = geofence.getRadius();
                    // The metacircle is exit-only (2) and its circle is saved under its own
                    // preference key; every other geofence gets 3, enter and exit combined.
                    if (Objects.equals(name, "sites_metacircle")) {
                        PrefHelper.put(this.context, "android_geofence_metacircle", transitionType);
                        this.geofences.add((new Geofence.Builder()).setRequestId(name).setCircularRegion(latitude, longitude, radius).setTransitionTypes(2).setExpirationDuration(-1L).build());
                    } else {
                        this.geofences.add((new Geofence.Builder()).setRequestId(name).setCircularRegion(latitude, longitude, radius).setTransitionTypes(3).setExpirationDuration(-1L).build());
                    }
                }

                // The outer loop always ends after a single pass over the iterator.
                return;
            }
        }
    }

    public final void registerGeofences(String providerKey) {
        if (Build.VERSION.SDK_INT >= 29) {
            if (!PermissionUtils.hasPermission(this.context, "android.permission.ACCESS_BACKGROUND_LOCATION")) {
                Log.alwaysWarn(this.logTag, "Geofencing registration needs ACCESS_BACKGROUND_LOCATION permission ");
                this.notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR, "Geofencing registration needs ACCESS_BACKGROUND_LOCATION permission ");
            }
        } else if (!PermissionUtils.hasPermission(this.context, "android.permission.ACCESS_FINE_LOCATION")) {
            Log.alwaysWarn(this.logTag, "Geofencing registration needs ACCESS_FINE_LOCATION permission ");
            this.notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR, "Geofencing registration needs ACCESS_FINE_LOCATION permission ");
            return;
        }

        if (!StringFormatter.hasGeofenceService(this.context)) {
            Log.alwaysWarn(this.logTag, "AndroidGeofencingService must be declared in the application Manifest.xml");
            this.notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR, "AndroidGeofencingService must be declared in the application Manifest.xml");
        } else if (providerKey.equals("pdb_provider") && this.pdbGeofence == null) {
            Log.alwaysWarn(this.logTag, "No PDB Geofences to register ...");
        } else if (providerKey.equals("geofences_provider") && this.geofences.isEmpty()) {
            this.notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR, "No GPS Geofences to register ...");
            Log.alwaysWarn(this.logTag, "No GPS Geofences to register ...");
        } else {
            (new Handler(Looper.getMainLooper())).post(new GeofenceRegistrationTask(this, providerKey));
        }
    }

    public final GeofencingRequest createGeofencingRequest(String geofenceProviderKey) {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();

        if (geofenceProviderKey.equals("geofences_provider")) {
            // 1 is GeofencingRequest.INITIAL_TRIGGER_ENTER, so a device already inside a geofence
            // at registration gets an enter event.
            builder.setInitialTrigger(1);

            // The metacircle is left out here; only the "metacircle_provider" key selects it.
            for (Geofence geofence : this.geofences) {
                if (!geofence.getRequestId().equals("sites_metacircle")) {
                    builder.addGeofence(geofence);
                }
            }
        } else if (geofenceProviderKey.equals("metacircle_provider")) {
            for (Geofence geofence : this.geofences) {
                if (geofence.getRequestId().equals("sites_metacircle")) {
                    builder.addGeofence(geofence);
                }
            }
        } else if (geofenceProviderKey.equals("pdb_provider")) {
            // A key that matches none of these branches adds no geofence.
            builder.addGeofence(this.pdbGeofence);
        }

        return builder.build();
    }
}
