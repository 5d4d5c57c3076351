package com.telmeno.naosdk.api;

import com.telmeno.naosdk.api.external.NAOERRORCODE;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Client interface for the beacon coverage.
 */
public abstract class INAOCoverageClient {
    /**
     * Called when the beacon coverage is entered.
     * @param beaconId the id of the entered location
     */
    public abstract void onBeaconCoverageEnter(String beaconId);

    /**
     * Called when the beacon coverage is exited.
     */
    public abstract void onBeaconCoverageExit();

    /**
     * Sets the enter event timeout.
     * @param timeout the timeout
     */
    public abstract void setEnterEventTimeout(int timeout);

    /**
     * Called when an error occurs.
     * @param errorCode error code
     * @param error error message
     */
    public abstract void onError(NAOERRORCODE errorCode, String error);

    /**
     * Forwards the coverage events and the timeout setting to the native object behind nativeRef.
     */
    public static final class CppProxy extends INAOCoverageClient
    {
        private final long nativeRef;
        public final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // The constructor is private, so no Java code outside this class builds a proxy. A
            // zero handle is rejected at once.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            // Only the first caller sees false from getAndSet, so the native object is released
            // once.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        public void finalize() throws java.lang.Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public void onBeaconCoverageEnter(String locationId)
        {
            // The id string is forwarded as received, and nothing here checks it for null or
            // empty.
            native_onBeaconCoverageEnter(nativeRef, locationId);
        }
        private native void native_onBeaconCoverageEnter(long _nativeRef, String locationId);

        @Override
        public void onBeaconCoverageExit()
        {
            native_onBeaconCoverageExit(nativeRef);
        }
        private native void native_onBeaconCoverageExit(long _nativeRef);

        @Override
        public void setEnterEventTimeout(int timeout)
        {
            // timeout is an int passed without a range check, so zero or negative values reach the
            // native side unchanged.
            native_setEnterEventTimeout(nativeRef, timeout);
        }
        private native void native_setEnterEventTimeout(long _nativeRef, int timeout);

        @Override
        public void onError(NAOERRORCODE errorCode, String error)
        {
            native_onError(nativeRef, errorCode, error);
        }
        private native void native_onError(long _nativeRef, NAOERRORCODE errorCode, String error);
    }
}
