/*
 * Declares the proximity callbacks (errors, a beacon's state change and its ranged distance) and a
 * CppProxy that forwards each callback to native code along with the native handle it owns.
 * Beacons are identified by a single string argument that the proxy passes through untouched.
 */
package com.telmeno.naosdk.api;

import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.TBEACONSTATE;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class INAOProximityClient {

    /**
     * Called in the event of an error during the proximity feature usage
     */
    public abstract void onError(NAOERRORCODE errorCode, String message);

    
    public abstract void onProximityChange(TBEACONSTATE newState, String beaconMajorMinor);

    
    /**
     * The abstract signature gives the distance in centimeters; the proxy below calls it distance
     * and forwards the same int with no conversion.
     */
    public abstract void onBeaconRange(int beaconDistanceCentimeters, String beaconMajorMinor);

    public static final class CppProxy extends INAOProximityClient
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
            // Setting the flag atomically before calling nativeDestroy means the native object is
            // released at most once, whether destroy() runs explicitly, from finalize(), or on two
            // threads at once.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        public void finalize() throws java.lang.Throwable
        {
            destroy();
            super.finalize();
        }
        public void onError(NAOERRORCODE errorCode, String message)
        {
            native_onError(this.nativeRef, errorCode, message);
        }
        private native void native_onError(long _nativeRef, NAOERRORCODE errorCode, String message);

        public void onProximityChange(TBEACONSTATE newState, String beaconMajorMinor)
        {
            native_onProximityChange(this.nativeRef, newState, beaconMajorMinor);
        }
        private native void native_onProximityChange(long _nativeRef, TBEACONSTATE newState, String beaconMajorMinor);

        public void onBeaconRange(int distance, String beaconMajorMinor)
        {
            native_onBeaconRange(this.nativeRef, distance, beaconMajorMinor);
        }
        private native void native_onBeaconRange(long _nativeRef, int distance, String beaconMajorMinor);
    }
}
