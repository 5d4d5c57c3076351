package com.telmeno.naosdk.api;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Callback interface which will be called in case of
 * - incoming mqtt message
 * - connection state changes
 */
public abstract class IMqttCallback {
    /**
     * Called when a message arrives.
     * @param msg a string of mqtt message
     */
    public abstract void onMessageArrived(String msg);

    /**
     * Called when connection state is changed.
     * @param status a string code of status
     */
    public abstract void onConnectionChanged(String status);

    /**
     * Forwards both callbacks to the native object behind nativeRef.
     */
    public static final class CppProxy extends IMqttCallback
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
            // getAndSet ensures that destroy() and finalize() together release the native object
            // only once.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        public void finalize() throws java.lang.Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public void onMessageArrived(String msg)
        {
            native_onMessageArrived(nativeRef, msg);
        }
        private native void native_onMessageArrived(long _nativeRef, String msg);

        @Override
        public void onConnectionChanged(String status)
        {
            // status stays a string code; nothing here maps it to an enum or checks it.
            native_onConnectionChanged(nativeRef, status);
        }
        private native void native_onConnectionChanged(long _nativeRef, String status);
    }
}
