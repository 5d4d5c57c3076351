/*
 * Error-report callback receiving an NAOERRORCODE and a message. CppProxy delivers each onError
 * call to native code along with its handle, and uses an atomic flag so nativeDestroy runs at most
 * once, whether destroy or finalize triggers it.
 */
package com.telmeno.naosdk.api;

import com.telmeno.naosdk.api.external.NAOERRORCODE;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This is the client's analytics wrapper.
 */
public abstract class INAOAnalyticsClient {
    /**
     * Called when an error occurs.
     * @param errorCode error code
     * @param errorMessage string that contains error message.
     */
    public abstract void onError(NAOERRORCODE errorCode, String errorMessage);

    public static final class CppProxy extends INAOAnalyticsClient
    {
        private final long nativeRef;
        public final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Throws before assignment, so a proxy with a zero handle is never created.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        public void finalize() throws java.lang.Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public void onError(NAOERRORCODE errorCode, String errorMessage)
        {
            // Both the enum constant and the message go across unchanged; no null check happens on
            // the Java side.
            native_onError(nativeRef, errorCode, errorMessage);
        }
        private native void native_onError(long _nativeRef, NAOERRORCODE errorCode, String errorMessage);
    }
}
