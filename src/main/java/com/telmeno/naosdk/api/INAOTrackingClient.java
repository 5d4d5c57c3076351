/*
 * Declares the tracking callbacks, an error report and a delivery-completed notice, and a CppProxy
 * that implements both by calling native methods with the native handle it holds. The proxy frees
 * that handle once, through destroy() or finalization.
 */
package com.telmeno.naosdk.api;

import com.telmeno.naosdk.api.external.NAOERRORCODE;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class INAOTrackingClient {

    /**
     * Called when the service ran into an error with the specific request.
     */
    public abstract void onError(NAOERRORCODE errorCode, String message);

    
    /**
     * Takes no arguments; the proxy forwards only its native handle.
     */
    public abstract void onDeliveryCompleted();

    public static final class CppProxy extends INAOTrackingClient {

        private final long nativeRef;
        public final AtomicBoolean destroyed;

        private CppProxy(final long nativeRef) {
            this.destroyed = new AtomicBoolean(false);
            if (nativeRef == 0) {
                throw new RuntimeException("nativeRef is zero");
            }
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(final long p0);

        public void destroy() {
            // getAndSet makes the release one-shot: a second destroy(), including the one
            // finalize() issues, sees true and skips nativeDestroy.
            final boolean b = this.destroyed.getAndSet(true);
            if (!b) {
                this.nativeDestroy(this.nativeRef);
            }
        }

        public void finalize() throws Throwable {
            this.destroy();
            super.finalize();
        }

        public void onError(final NAOERRORCODE naoerrorcode, final String s) {
            this.native_onError(this.nativeRef, naoerrorcode, s);
        }

        private native void native_onError(final long p0, final NAOERRORCODE p1, final String p2);

        public void onDeliveryCompleted() {
            this.native_onDeliveryCompleted(this.nativeRef);
        }

        private native void native_onDeliveryCompleted(final long p0);
    }
}
