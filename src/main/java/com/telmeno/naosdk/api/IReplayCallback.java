/*
 * Declares replay lifecycle callbacks (start, stop, and an update carrying a string and an int)
 * and a CppProxy that turns each into a native call, with the native handle it owns passed first.
 * The proxy rejects a zero handle and frees it only once.
 */
package com.telmeno.naosdk.api;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class IReplayCallback {

    public abstract void onReplayStarted();

    public abstract void onReplayStopped();

    public abstract void onReplayUpdate(String s, int n);

    public static final class CppProxy extends IReplayCallback {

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
            final boolean b = this.destroyed.getAndSet(true);
            if (!b) {
                this.nativeDestroy(this.nativeRef);
            }
        }

        /**
         * Releases the native side when the proxy is collected without an explicit destroy(); if
         * destroy() already ran, only the superclass finalizer does anything.
         */
        public void finalize() throws Throwable {
            this.destroy();
            super.finalize();
        }

        public void onReplayStarted() {
            this.native_onReplayStarted(this.nativeRef);
        }

        private native void native_onReplayStarted(final long p0);

        public void onReplayStopped() {
            this.native_onReplayStopped(this.nativeRef);
        }

        private native void native_onReplayStopped(final long p0);

        public void onReplayUpdate(final String s, final int n) {
            this.native_onReplayUpdate(this.nativeRef, s, n);
        }

        private native void native_onReplayUpdate(final long p0, final String p1, final int p2);
    }
}
