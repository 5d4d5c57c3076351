/*
 * Declares a single callback that delivers a location fix together with a session identifier
 * string. CppProxy forwards it to native code using the native handle it owns and releases at most
 * once.
 */
package com.telmeno.naosdk.api;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class IOSLocationRequestListener {

    public abstract void onLocationResponse(LocationFix locationFix, String sessionid);

    public static final class CppProxy extends IOSLocationRequestListener {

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

        public void finalize() throws Throwable {
            this.destroy();
            super.finalize();
        }

        /**
         * The fix and the session string are both passed to native code exactly as received, after
         * the stored handle.
         */
        public void onLocationResponse(final LocationFix locationFix, final String s) {
            this.native_onLocationResponse(this.nativeRef, locationFix, s);
        }

        private native void native_onLocationResponse(final long p0, final LocationFix p1, final String p2);
    }
}
