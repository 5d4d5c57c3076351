/*
 * Holds the default root directory name and a CppProxy that only manages a native handle: it
 * refuses a zero handle and releases it once, through destroy() or finalization. The abstract
 * class declares no methods for the proxy to forward.
 */
package com.telmeno.naosdk.api;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class IPathHelper {

    /**
     * Relative and ending in '/', so a file name can be appended directly.
     */
    public final static String DEFAULT_NAO_ROOT_DIR = ".nao/";

    public static final class CppProxy extends IPathHelper {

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
    }
}
