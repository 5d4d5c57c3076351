/*
 * Declares the observer that receives raw sensor data as a sensor type plus a byte array, with a
 * CppProxy that forwards each notification to native code. Also exposes a static native accessor
 * for the default UuidMap.
 */
package com.telmeno.naosdk.api;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ISensorObserver {

    public abstract void notifyOfNewData(TSENSORTYPE tsensortype, byte[] array);

    public static final class CppProxy extends ISensorObserver {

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

        public void notifyOfNewData(final TSENSORTYPE tsensortype, final byte[] array) {
            this.native_notifyOfNewData(this.nativeRef, tsensortype, array);
        }

        private native void native_notifyOfNewData(final long p0, final TSENSORTYPE p1, final byte[] p2);
    }

    /**
     * Static and native, so it can be called without any observer or proxy instance.
     */
    public static native UuidMap getDefaultUuidMap();
}
