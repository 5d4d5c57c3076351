/*
 * Single-method debug message callback. CppProxy implements it by handing its native handle and
 * the message to native_onDebugCallback, and calls nativeDestroy at most once.
 */
package com.telmeno.naosdk.api;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Defines the debug callback.
 */
public abstract class IDebugCallback {
    /**
     * Debug callback.
     * @param msg a string contains the debug message
     */
    public abstract void onDebugCallback(String msg);

    public static final class CppProxy extends IDebugCallback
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
            // Atomic swap to true: the first caller sees false and runs nativeDestroy, while a
            // second destroy or the later finalize sees true and skips it.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        public void finalize() throws java.lang.Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public void onDebugCallback(String msg)
        {
            native_onDebugCallback(nativeRef, msg);
        }
        private native void native_onDebugCallback(long _nativeRef, String msg);
    }
}
