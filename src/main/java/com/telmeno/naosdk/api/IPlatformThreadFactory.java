/*
 * Declares the threading operations the SDK relies on: creating a named thread for a ThreadFunc,
 * posting a ThreadFunc to the UI thread, and asking whether the caller is on the main thread.
 * CppProxy implements each one by calling native code with its stored handle.
 */
package com.telmeno.naosdk.api;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class IPlatformThreadFactory {

    public abstract void createThread(String s, ThreadFunc threadFunc);

    public abstract void postToUIThread(ThreadFunc threadFunc);

    public abstract boolean isMainThread();

    public static final class CppProxy extends IPlatformThreadFactory {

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

        /**
         * The atomic flag makes nativeDestroy run at most once across explicit calls, finalize()
         * and concurrent threads.
         */
        public void destroy() {
            final boolean b = this.destroyed.getAndSet(true);
            if (!b) {
                this.nativeDestroy(this.nativeRef);
            }
        }

        public void finalize() throws Throwable {
            this.destroy();
            super.finalize();
        }

        public void createThread(final String s, final ThreadFunc threadFunc) {
            this.native_createThread(this.nativeRef, s, threadFunc);
        }

        private native void native_createThread(final long p0, final String p1, final ThreadFunc p2);

        public void postToUIThread(final ThreadFunc threadFunc) {
            this.native_postToUIThread(this.nativeRef, threadFunc);
        }

        private native void native_postToUIThread(final long p0, final ThreadFunc p1);

        /**
         * The answer comes entirely from native code; the Java side makes no Looper check.
         */
        public boolean isMainThread() {
            return this.native_isMainThread(this.nativeRef);
        }

        private native boolean native_isMainThread(final long p0);
    }
}
