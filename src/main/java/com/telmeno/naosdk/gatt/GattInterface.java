package com.telmeno.naosdk.gatt;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * GATT interface, all the connexion / disconnexion / read / write operations
 */

public abstract class GattInterface {

    /**
     * Connect to device address
     *
     * @param deviceId      device address to connect on
     * @param isAutoConnect auto connect
     * @return true if the connection was started, false otherwise
     */
    public abstract boolean connect(String deviceId, boolean isAutoConnect);

    /**
     * Clear GATT connexions
     */
    public abstract void clearGatt();

    /**
     * Disconnect from device address
     *
     * @param deviceId device address to disconnect from
     */
    public abstract void disconnect(String deviceId);

    /**
     * Discover the services of a device address
     *
     * @param deviceId device address to discover services on
     * @return true if service discovery was started, false otherwise
     */
    public abstract boolean discoverServices(String deviceId);

    /**
     * Read on device address & characteristic UUID
     *
     * @param deviceId              device address to read from
     * @param serviceUUID           service UUID
     * @param characteristicUUID    characteristic UUID
     * @return true if the read operation was started, false otherwise
     */
    public abstract boolean read(String deviceId, String serviceUUID, String characteristicUUID);

    /**
     * Write on device address & characteristic UUID
     *
     * @param deviceId              device address to write from
     * @param serviceUUID           service UUID
     * @param characteristicUUID    characteristic UUID
     * @param value                 value to write
     * @return true if the write operation was started, false otherwise
     */
    public abstract boolean write(String deviceId, String serviceUUID, String characteristicUUID, byte[] value);

    /**
     * Java face of a native object. Every call passes the stored handle to native code; none of
     * them checks destroyed, so a proxy must not be used after destroy().
     */
    public static final class CppProxy extends GattInterface {
        private final long nativeRef;

        private CppProxy(long nativeRef) {
            // A zero handle refers to no native object, so construction fails at once rather than
            // on the first forwarded call.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);

        private native boolean native_connect(long nativeRef, String deviceId, boolean isAutoConnect);

        private native void native_disconnect(long nativeRef, String deviceId);

        private native void native_clearGatt(long nativeRef);

        private native boolean native_discoverServices(long nativeRef, String deviceId);

        private native boolean native_read(long nativeRef, String deviceId, String serviceUUID, String characteristicUUID);

        private native boolean native_write(long nativeRef, String deviceId, String serviceUUID, String characteristicUUID, byte[] value);

        /**
         * Set once by the first destroy(). getAndSet lets only one caller see false, so
         * nativeDestroy runs at most once even when destroy() and finalize() race or repeat.
         */
        public final AtomicBoolean destroyed = new AtomicBoolean(false);

        @Override
        public boolean connect(String deviceId, boolean isAutoConnect) {
            return native_connect(this.nativeRef, deviceId, isAutoConnect);
        }

        @Override
        public void clearGatt() {
            native_clearGatt(nativeRef);
        }

        @Override
        public void disconnect(String deviceId) {
            native_disconnect(this.nativeRef, deviceId);
        }

        @Override
        public boolean discoverServices(String deviceId) {
            return native_discoverServices(nativeRef, deviceId);
        }

        @Override
        public boolean read(String deviceId, String serviceUUID, String characteristicUUID) {
            return native_read(nativeRef, deviceId, serviceUUID, characteristicUUID);
        }

        @Override
        public boolean write(String deviceId, String serviceUUID, String characteristicUUID, byte[] value) {
            return native_write(nativeRef, deviceId, serviceUUID, characteristicUUID, value);
        }

        public void destroy() {
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }

        /**
         * Releases the native object when the proxy is collected without an explicit destroy().
         * The guard in destroy() makes both paths together harmless.
         */
        @Override
        public void finalize() throws Throwable {
            destroy();
            super.finalize();
        }

    }
}
