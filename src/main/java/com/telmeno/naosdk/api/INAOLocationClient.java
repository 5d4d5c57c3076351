/*
 * Defines the location callbacks an application receives: errors, new fixes, fix-status changes,
 * and entering or leaving a named site. CppProxy implements each one by passing its arguments,
 * prefixed with a stored native handle, to a matching native method. The proxy rejects a zero
 * handle at construction and frees the handle at most once through destroy(), which finalize()
 * also calls.
 */
package com.telmeno.naosdk.api;

import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.TNAOFIXSTATUS;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class INAOLocationClient {

    
    public abstract void onError(NAOERRORCODE errorCode, String message);

    
    public abstract void onNewLocation(LocationFix locationFix);

    
    public abstract void onStatusChanged(TNAOFIXSTATUS tnaofixstatus);

    
    public abstract void onEnterSite(String site);

    
    public abstract void onExitSite(String site);

    public static final class CppProxy extends INAOLocationClient
    {
        private final long nativeRef;
        public final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is refused with a RuntimeException, so every constructed proxy carries
            // a non-zero reference.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        /**
         * Calls destroy() before the superclass finalizer, so a proxy the application never
         * destroyed still releases its native side when collected; an earlier destroy() makes this
         * a no-op.
         */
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

        public void onNewLocation(LocationFix locationFix)
        {
            native_onNewLocation(this.nativeRef, locationFix);
        }
        private native void native_onNewLocation(long _nativeRef, LocationFix locationFix);

        public void onStatusChanged(TNAOFIXSTATUS status)
        {
            native_onStatusChanged(this.nativeRef, status);
        }
        private native void native_onStatusChanged(long _nativeRef, TNAOFIXSTATUS status);

        public void onEnterSite(String siteName)
        {
            native_onEnterSite(this.nativeRef, siteName);
        }
        private native void native_onEnterSite(long _nativeRef, String siteName);

        public void onExitSite(String siteName)
        {
            native_onExitSite(this.nativeRef, siteName);
        }
        private native void native_onExitSite(long _nativeRef, String siteName);
    }
}
