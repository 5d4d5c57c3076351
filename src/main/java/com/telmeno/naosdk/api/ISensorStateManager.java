/*
 * Declares how callers add and remove listeners for sensor value updates, and supplies CppProxy, a
 * final subclass that forwards both calls to native methods along with a stored native handle. The
 * proxy's native object is released through destroy, which an explicit call or finalization can
 * reach, and an atomic flag lets only the first of these release it.
 */
package com.telmeno.naosdk.api;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * \defgroup public Public API
 */

/**
 * interface to register/unregister sensor listener
 */
@SuppressWarnings("unused")
public abstract class ISensorStateManager {
    /**
     * register a listener to receive sensor's value updates.
     */
    public abstract void registerSensorsListener(ISensorStateListener listener);

    /**
     * unregister a listener to receive sensor's value updates.
     */
    public abstract void unregisterSensorsListener(ISensorStateListener listener);

    public static final class CppProxy extends ISensorStateManager
    {
        private final long nativeRef;
        public final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is refused, so every proxy that exists holds a nonzero one.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            // getAndSet returns the old flag atomically, so only the first of several or
            // concurrent destroy calls sees false and releases the native object.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        @Override
        public void finalize() throws java.lang.Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public void registerSensorsListener(ISensorStateListener sensorsListener)
        {
            native_registerSensorsListener(this.nativeRef, sensorsListener);
        }
        private native void native_registerSensorsListener(long _nativeRef, ISensorStateListener sensorsListener);

        @Override
        public void unregisterSensorsListener(ISensorStateListener sensorsListener)
        {
            native_unregisterSensorsListener(this.nativeRef, sensorsListener);
        }
        private native void native_unregisterSensorsListener(long _nativeRef, ISensorStateListener sensorsListener);
    }
}
