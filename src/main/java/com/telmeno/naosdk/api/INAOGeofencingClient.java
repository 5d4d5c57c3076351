package com.telmeno.naosdk.api;

import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NaoAlert;
import com.telmeno.naosdk.api.external.TALERTRULE;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This is callback interface for NAOGeofencing module.
 */
public abstract class INAOGeofencingClient {
    /**
     * Called when a geofencing alert is fired.
     * @param naoAlert the alert
     * @param alertrule rule enum value which describes the underlying event
     */
    public abstract void onFireNaoAlert(NaoAlert naoAlert, TALERTRULE alertrule);

    /**
     * Called when a geofence changes its status.
     * @param alertrule rule enum value which describes the event
     * @param inOrOutCount count
     * @param key code of geofence
     */
    public abstract void onGeofenceStatusChange(TALERTRULE alertrule, int inOrOutCount, String key);

    /**
     * Called when an error occurs.
     * @param errorCode error code
     * @param errstr error message
     */
    public abstract void onError(NAOERRORCODE errorCode, String errstr);

    /**
     * Forwards alerts, status changes and errors to the native object behind nativeRef.
     */
    public static final class CppProxy extends INAOGeofencingClient
    {
        private final long nativeRef;
        public final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // The constructor is private, so Java code outside this class cannot create the proxy.
            // A zero handle is refused.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            // getAndSet makes nativeDestroy run at most once across destroy() and finalize().
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        public void finalize() throws java.lang.Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public void onFireNaoAlert(NaoAlert naoAlert, TALERTRULE alertrule)
        {
            // The alert object and rule are passed as the same references, with no null check.
            native_onFireNaoAlert(nativeRef, naoAlert, alertrule);
        }
        private native void native_onFireNaoAlert(long _nativeRef, NaoAlert naoAlert, TALERTRULE alertrule);

        @Override
        public void onGeofenceStatusChange(TALERTRULE alertrule, int inOrOutCount, String key)
        {
            // inOrOutCount and key are forwarded as received. A zero or negative count, or a null
            // key, is not filtered here.
            native_onGeofenceStatusChange(nativeRef, alertrule, inOrOutCount, key);
        }
        private native void native_onGeofenceStatusChange(long _nativeRef, TALERTRULE alertrule, int inOrOutCount, String key);

        @Override
        public void onError(NAOERRORCODE errorCode, String errstr)
        {
            // The error code and message go across unchanged.
            native_onError(nativeRef, errorCode, errstr);
        }
        private native void native_onError(long _nativeRef, NAOERRORCODE errorCode, String errstr);
    }
}
