/*
 * Declares the factory the SDK uses to obtain a sensor proxy for each sensor type and observer,
 * plus controls for wakelocks, a BLE device scan filter, BLE reset behaviour and the UuidMap.
 * CppProxy implements all six abstract methods by forwarding their arguments to matching native
 * methods, with the native handle it owns passed first. The proxy releases that handle at most
 * once.
 */
package com.telmeno.naosdk.api;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ISensorProxyFactory {

    /**
     *
     * @param tsensortype Requested data provided to be notified of
     * @param isensorObserver Observer of the requested data
     * @return A Proxy for the specific sensor, will callback on the specified observer
     */
    public abstract ISensorProxy create(TSENSORTYPE tsensortype, ISensorObserver isensorObserver);

    /**
     * Paired with releaseWakelock; both take a force flag that the proxy passes through unchanged
     * for the implementation to handle.
     */
    public abstract void requestWakelock(boolean force);

    public abstract void releaseWakelock(boolean force);

    /**
     * Receives a list of strings used as the scan filter; the proxy hands the list itself to
     * native code.
     */
    public abstract void setBLEDevicesScanFilter(ArrayList<String> array);

    public abstract void bleResetEnabled(boolean enable);

    public abstract void setUuidMap(UuidMap uuidMap);

    public static final class CppProxy extends ISensorProxyFactory {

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
            // Only the caller that flips the flag from false to true releases the native object,
            // so repeated destroy() calls are harmless.
            final boolean b = this.destroyed.getAndSet(true);
            if (!b) {
                this.nativeDestroy(this.nativeRef);
            }
        }

        public void finalize() throws Throwable {
            this.destroy();
            super.finalize();
        }

        public ISensorProxy create(final TSENSORTYPE tsensortype, final ISensorObserver isensorObserver) {
            // Returns whatever native code produces for this type and observer; Java does no
            // result checking.
            return this.native_create(this.nativeRef, tsensortype, isensorObserver);
        }

        private native ISensorProxy native_create(final long p0, final TSENSORTYPE p1, final ISensorObserver p2);

        public void requestWakelock(final boolean b) {
            this.native_requestWakelock(this.nativeRef, b);
        }

        private native void native_requestWakelock(final long p0, final boolean p1);

        public void releaseWakelock(final boolean b) {
            this.native_releaseWakelock(this.nativeRef, b);
        }

        private native void native_releaseWakelock(final long p0, final boolean p1);

        public void setBLEDevicesScanFilter(final ArrayList<String> list) {
            this.native_setBLEDevicesScanFilter(this.nativeRef, list);
        }

        private native void native_setBLEDevicesScanFilter(final long p0, final ArrayList<String> p1);

        public void bleResetEnabled(final boolean b) {
            this.native_bleResetEnabled(this.nativeRef, b);
        }

        private native void native_bleResetEnabled(final long p0, final boolean p1);

        public void setUuidMap(final UuidMap uuidMap) {
            this.native_setUuidMap(this.nativeRef, uuidMap);
        }

        private native void native_setUuidMap(final long p0, final UuidMap p1);
    }
}
