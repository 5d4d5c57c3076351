/*
 * Declares a callback that receives a task event's new state, with CppProxy forwarding
 * didStateChanged to a native method together with its nonzero native handle. destroy and finalize
 * share an atomic flag so the native object is released at most once.
 */
package com.telmeno.naosdk.api;

import com.telmeno.naosdk.api.external.NAOTASKEVENTSTATE;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * \defgroup public Public API
 */

/**
 * Callback notified when the state of a task event changes
 */
@SuppressWarnings("unused")
public abstract class ITaskEventCallback {
    
    public abstract void didStateChanged(NAOTASKEVENTSTATE newstate);

    public static final class CppProxy extends ITaskEventCallback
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
            // Only the call that flipped the flag from false to true releases the native object,
            // so a finalize after an explicit destroy does nothing more.
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        @Override
        public void finalize() throws java.lang.Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public void didStateChanged(NAOTASKEVENTSTATE newstate)
        {
            native_didStateChanged(this.nativeRef, newstate);
        }
        private native void native_didStateChanged(long _nativeRef, NAOTASKEVENTSTATE newstate);
    }
}
