/*
 * Defines the callbacks a GATT client reports: connection changes, discovered service UUIDs,
 * characteristic reads and writes, and errors, all but errors keyed by device MAC address.
 * CppProxy is a concrete listener that holds an opaque native handle and forwards every callback,
 * with its arguments unchanged, to a matching native method along with that handle. Its destroy
 * releases the handle at most once, whether it is called directly or from finalize.
 */
package com.telmeno.naosdk.gatt;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class INAOGattListener {
    public abstract void onConnected(String macAddress);
    public abstract void onDisconnected(String macAddress);
    public abstract void onServicesDiscovered(String macAddress, HashSet<String> serviceUUIDs);
    public abstract void onReadAttribute(String macAddress, String charUUID, byte[] data);
    public abstract void onWriteAttribute(String macAddress, String charUUID);
    public abstract void onGattError(String errorMessage, int errorCode);

    public static final class CppProxy extends INAOGattListener
    {
        /**
         * Passed as the first argument of every native call; the constructor rejects zero, so a
         * constructed proxy never holds it.
         */
        private final long nativeRef;
        /**
         * Turns true on the first destroy call and is never reset.
         */
        public final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * Private, so outside this class only native code through JNI can build a proxy; a zero
         * handle throws RuntimeException at once.
         */
        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            // getAndSet returns the old flag atomically, so across repeated or concurrent calls,
            // including the one from finalize, only the first caller reaches nativeDestroy.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        public void finalize() throws java.lang.Throwable
        {
            // Releases the handle when the proxy is collected without an explicit destroy; after
            // an earlier destroy this is a no-op.
            destroy();
            super.finalize();
        }

        @Override
        public void onConnected(String macAddress)
        {
            native_onConnected(this.nativeRef, macAddress);
        }
        private native void native_onConnected(long nativeRef, String macAddress);

        @Override
        public void onDisconnected(String macAddress)
        {
            native_onDisconnected(this.nativeRef, macAddress);
        }
        private native void native_onDisconnected(long nativeRef, String macAddress);

        @Override
        public void onServicesDiscovered(String macAddress, HashSet<String> serviceUUIDs)
        {
            native_onServicesDiscovered(this.nativeRef, macAddress, serviceUUIDs);
        }
        private native void native_onServicesDiscovered(long nativeRef, String macAddress, HashSet<String> serviceUUIDs);

        @Override
        public void onReadAttribute(String macAddress, String charUUID, byte[] data)
        {
            native_onReadAttribute(this.nativeRef, macAddress, charUUID, data);
        }
        private native void native_onReadAttribute(long nativeRef, String macAddress, String charUUID, byte[] data);

        @Override
        public void onWriteAttribute(String macAddress, String charUUID)
        {
            native_onWriteAttribute(this.nativeRef, macAddress, charUUID);
        }
        private native void native_onWriteAttribute(long nativeRef, String macAddress, String charUUID);

        @Override
        public void onGattError(String errorMessage, int errorCode)
        {
            native_onGattError(this.nativeRef, errorMessage, errorCode);
        }
        private native void native_onGattError(long nativeRef, String errorMessage, int errorCode);
    }
}
