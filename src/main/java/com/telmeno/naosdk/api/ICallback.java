/*
 * Pairs a success callback and a failure callback, each receiving a message string. CppProxy
 * implements both by passing its native handle and the message to a private native method, and
 * guards the handle's teardown with an atomic flag.
 */
package com.telmeno.naosdk.api;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ICallback {
    /**
     * The callback when request is failed.
     * @param msg returned message after failed request.
     */
    public abstract void onFailure(String msg);

    /**
     * The callback when request is success
     * @param msg returned message after success request.
     */
    public abstract void onSuccess(String msg);

    public static final class CppProxy extends ICallback
    {
        /**
         * Opaque native handle passed first to every native call; fixed at construction and never
         * zero.
         */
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
            // getAndSet returns the previous value, so only the first of any number of destroy
            // calls, from any thread or from finalize, reaches nativeDestroy.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        public void finalize() throws java.lang.Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public void onFailure(String msg)
        {
            native_onFailure(nativeRef, msg);
        }
        private native void native_onFailure(long _nativeRef, String msg);

        @Override
        public void onSuccess(String msg)
        {
            native_onSuccess(nativeRef, msg);
        }
        private native void native_onSuccess(long _nativeRef, String msg);
    }
}
