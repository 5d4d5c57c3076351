/*
 * Declares a single callback reporting sensor activation as an int state, and a CppProxy that
 * forwards that int to native code with its stored native handle.
 */
package com.telmeno.naosdk.api;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ISensorStateListener {
    public abstract void onSensorsActivation(int state);

    public static final class CppProxy extends ISensorStateListener {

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
         * Frees the native handle when the proxy is garbage collected, unless destroy() already
         * freed it.
         */
        public void finalize() throws Throwable {
            this.destroy();
            super.finalize();
        }

        public void onSensorsActivation(final int n) {
            this.native_onSensorsActivation(this.nativeRef, n);
        }

        private native void native_onSensorsActivation(final long p0, final int p1);
    }
}
