package com.telmeno.naosdk.api;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This interface defines the methods that must be implemented for Geofencing
 */
public abstract class IGPSGeofencingManager {
    /**
     * Default id of provider holds list of site
     */
    public static final String SITES_METACIRCLE_ID = "sites_metacircle";

    /**
     * Default id of provider holds list of pdb
     */
    public static final String PDBS_METACIRCLE_ID = "pdbs_metacircle";

    /**
     * The provider ids are plain strings passed as the provider argument, so only their exact text
     * counts.
     */
    public static final String GEOFENCES_PROVIDER = "geofences_provider";

    public static final String PDB_PROVIDER = "pdb_provider";

    /**
     * Registers a list of GPS geofences.
     * @param siteList list of GeofenceOS which contains information of geofence
     * @param provider
     */
    public abstract void registerGPSGeofences(ArrayList<GeofenceOS> siteList, String provider);

    /**
     * Forwards registerGPSGeofences to the native object behind nativeRef.
     */
    public static final class CppProxy extends IGPSGeofencingManager
    {
        private final long nativeRef;
        public final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            // getAndSet lets only the first of destroy() and finalize() release the native object.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        public void finalize() throws java.lang.Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public void registerGPSGeofences(ArrayList<GeofenceOS> siteList, String provider)
        {
            // The list reference and provider are passed without copying or checks, so an empty
            // list or a null provider reaches the native call unchanged.
            native_registerGPSGeofences(nativeRef, siteList, provider);
        }
        private native void native_registerGPSGeofences(long _nativeRef, ArrayList<GeofenceOS> siteList, String provider);
    }
}
