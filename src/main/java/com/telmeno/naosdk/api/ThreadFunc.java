/*
 * Declares a runnable task with a single run method, and CppProxy, which runs it by calling a
 * native method with its stored nonzero handle. destroy and finalize share an atomic flag so the
 * native object behind the proxy is released at most once, whichever comes first.
 */
package com.telmeno.naosdk.api;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * \defgroup public Public API
 */

/**
 * Task to be run
 */
@SuppressWarnings("unused")
public abstract class ThreadFunc {
    
    public abstract void run();

    public static final class CppProxy extends ThreadFunc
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
        @Override
        public void finalize() throws java.lang.Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public void run()
        {
            // Runs on whatever thread calls run; the proxy starts no thread of its own.
            native_run(this.nativeRef);
        }
        private native void native_run(long _nativeRef);
    }
}
