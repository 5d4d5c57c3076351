/*
 * Error callback for beacon reporting with the same shape as the analytics client: onError carries
 * an NAOERRORCODE and a string. Its CppProxy wraps a nonzero native handle, forwards onError to
 * native_onError, and guards nativeDestroy with getAndSet on destroyed.
 */
package com.telmeno.naosdk.api;

import com.telmeno.naosdk.api.external.NAOERRORCODE;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Client interface for the beacon reporting.
 */
public abstract class INAOBeaconReportingClient {
    /**
     * Called with an error string when an error occures
     * @param errorCode error code
     * @param error error string
     */
    public abstract void onError(NAOERRORCODE errorCode, String error);

    public static final class CppProxy extends INAOBeaconReportingClient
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
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        /**
         * Lets garbage collection reach nativeDestroy for a proxy never destroyed explicitly;
         * because destroy only acts once, calling it here after an explicit destroy has no effect.
         */
        public void finalize() throws java.lang.Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public void onError(NAOERRORCODE errorCode, String error)
        {
            native_onError(nativeRef, errorCode, error);
        }
        private native void native_onError(long _nativeRef, NAOERRORCODE errorCode, String error);
    }
}
