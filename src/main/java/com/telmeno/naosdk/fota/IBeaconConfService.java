/*
 * Declares the control surface for beacon configuration and firmware-update work. It covers
 * setting the cloud token, site id, GATT interface, listener and BLE settings, and downloading,
 * starting and stopping missions. It also covers querying mission and beacon state, synchronizing
 * beacons with a configuration, sending reports, and feeding DFU progress, completion and errors
 * back in. CppProxy implements every abstract method by forwarding to a native object identified
 * by nativeRef, so every result comes from native code. The Java side keeps no state beyond that
 * handle and a destroyed flag. Two static native helpers convert attribute values and MAC address
 * strings without needing any instance.
 */
package com.telmeno.naosdk.fota;

import com.telmeno.naosdk.gatt.GattInterface;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class IBeaconConfService {

    /**
     * Has the same lifecycle as IBeaconConfListener.CppProxy: construction requires a non-zero
     * handle, and nativeDestroy runs at most once.
     */
    public static final class CppProxy extends IBeaconConfService {
        public final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;

        private CppProxy(long nativeRef) {
            if (nativeRef != 0) {
                this.nativeRef = nativeRef;
                return;
            }
            throw new RuntimeException("nativeRef is zero");
        }

        private native void nativeDestroy(long ref);

        private native void native_downloadMissions(long ref);

        private native BLESettings native_getBLESettings(long ref);

        private native BeaconConfiguration native_getBeaconConfToSynchronize(long ref, int missionId, int beaconId);

        private native BeaconState native_getBeaconState(long ref, int missionId, int beaconId);

        private native ArrayList<Beacon> native_getBeaconsFromMission(long ref, int missionId);

        private native MissionState native_getMissionState(long ref, int missionId);

        private native void native_onDfuComplete(long ref, String address);

        private native void native_onDfuError(long ref, String error);

        private native void native_onDfuProgress(long ref, String address, int progress);

        private native void native_sendMissionsReports(long ref);

        private native void native_setBLESettings(long ref, BLESettings settings);

        private native void native_setBeaconConfListener(long ref, IBeaconConfListener listener);

        private native void native_setCloudToken(long ref, String token);

        private native void native_setGattInterface(long ref, GattInterface gattInterface);

        private native void native_setSiteID(long ref, int siteId);

        private native void native_startMission(long ref, int missionId, boolean restart);

        private native void native_stopMission(long ref);

        private native void native_synchronizeBeaconListWithConf(long ref, ArrayList<Beacon> beacons, BeaconConfiguration configuration, BLESettings settings, boolean forced);

        private native void native_synchronizeBeaconWithConf(long ref, Beacon beacon, BeaconConfiguration configuration, BLESettings settings, boolean forced);

        public void destroy() {
            // getAndSet makes repeated or concurrent calls harmless. Whether they come from user
            // code or from finalize, only the call that sees false releases the native object.
            if (!this.destroyed.getAndSet(true)) {
                nativeDestroy(this.nativeRef);
            }
        }

        @Override
        public void downloadMissions() {
            native_downloadMissions(this.nativeRef);
        }

        @Override
        public void finalize() throws Throwable {
            destroy();
            super.finalize();
        }

        @Override
        public BLESettings getBLESettings() {
            // Nothing is cached on the Java side, so each call goes to native code and returns
            // whatever object it builds.
            return native_getBLESettings(this.nativeRef);
        }

        @Override
        public BeaconConfiguration getBeaconConfToSynchronize(int missionId, int beaconId) {
            return native_getBeaconConfToSynchronize(this.nativeRef, missionId, beaconId);
        }

        @Override
        public BeaconState getBeaconState(int missionId, int beaconId) {
            return native_getBeaconState(this.nativeRef, missionId, beaconId);
        }

        @Override
        public ArrayList<Beacon> getBeaconsFromMission(int missionId) {
            return native_getBeaconsFromMission(this.nativeRef, missionId);
        }

        @Override
        public MissionState getMissionState(int missionId) {
            return native_getMissionState(this.nativeRef, missionId);
        }

        @Override
        public void onDfuComplete(String address) {
            // onDfuComplete, onDfuError and onDfuProgress carry DFU outcomes into native code.
            // Completion and progress are keyed by address; onDfuError takes only a message
            // string.
            native_onDfuComplete(this.nativeRef, address);
        }

        @Override
        public void onDfuError(String error) {
            native_onDfuError(this.nativeRef, error);
        }

        @Override
        public void onDfuProgress(String address, int progress) {
            native_onDfuProgress(this.nativeRef, address, progress);
        }

        @Override
        public void sendMissionsReports() {
            native_sendMissionsReports(this.nativeRef);
        }

        @Override
        public void setBLESettings(BLESettings settings) {
            // Hands over the settings object itself. BLESettings holds only final primitive
            // fields, so its values cannot change after it was built.
            native_setBLESettings(this.nativeRef, settings);
        }

        @Override
        public void setBeaconConfListener(IBeaconConfListener listener) {
            // Hands over the listener object, which may be a Java subclass or an
            // IBeaconConfListener.CppProxy. This class keeps no reference to it on the Java side.
            native_setBeaconConfListener(this.nativeRef, listener);
        }

        @Override
        public void setCloudToken(String token) {
            native_setCloudToken(this.nativeRef, token);
        }

        @Override
        public void setGattInterface(GattInterface gattInterface) {
            native_setGattInterface(this.nativeRef, gattInterface);
        }

        @Override
        public void setSiteID(int siteId) {
            native_setSiteID(this.nativeRef, siteId);
        }

        @Override
        public void startMission(int missionId, boolean restart) {
            // restart is passed through unchanged; what it alters is decided in native code.
            native_startMission(this.nativeRef, missionId, restart);
        }

        @Override
        public void stopMission() {
            native_stopMission(this.nativeRef);
        }

        @Override
        public void synchronizeBeaconListWithConf(ArrayList<Beacon> beacons, BeaconConfiguration configuration, BLESettings settings, boolean forced) {
            // Each call carries its own settings argument together with forced, separate from any
            // settings given to setBLESettings.
            native_synchronizeBeaconListWithConf(this.nativeRef, beacons, configuration, settings, forced);
        }

        @Override
        public void synchronizeBeaconWithConf(Beacon beacon, BeaconConfiguration configuration, BLESettings settings, boolean forced) {
            native_synchronizeBeaconWithConf(this.nativeRef, beacon, configuration, settings, forced);
        }
    }

    /**
     * Static and native: converts a string into bytes according to an AttributeType, with no
     * service instance needed. The result has the same byte-array type as BeaconAttribute.value.
     */
    public static native byte[] getValueAsByteArray(AttributeType type, String value);

    /**
     * Static native conversion of a MAC address string into a long, also usable without an
     * instance.
     */
    public static native long macStringToInt(String macAddress);

    public abstract void downloadMissions();

    public abstract BLESettings getBLESettings();

    public abstract BeaconConfiguration getBeaconConfToSynchronize(int missionId, int beaconId);

    public abstract BeaconState getBeaconState(int missionId, int beaconId);

    public abstract ArrayList<Beacon> getBeaconsFromMission(int missionId);

    public abstract MissionState getMissionState(int missionId);

    public abstract void onDfuComplete(String address);

    public abstract void onDfuError(String error);

    public abstract void onDfuProgress(String address, int progress);

    public abstract void sendMissionsReports();

    public abstract void setBLESettings(BLESettings settings);

    public abstract void setBeaconConfListener(IBeaconConfListener listener);

    public abstract void setCloudToken(String token);

    public abstract void setGattInterface(GattInterface gattInterface);

    public abstract void setSiteID(int siteId);

    public abstract void startMission(int missionId, boolean restart);

    public abstract void stopMission();

    /**
     * The list variant applies one configuration and one settings object to every beacon in the
     * list; the single-beacon variant below takes one Beacon.
     */
    public abstract void synchronizeBeaconListWithConf(ArrayList<com.telmeno.naosdk.fota.Beacon> beacons, com.telmeno.naosdk.fota.BeaconConfiguration configuration, com.telmeno.naosdk.fota.BLESettings settings, boolean forced);

    public abstract void synchronizeBeaconWithConf(com.telmeno.naosdk.fota.Beacon beacon, com.telmeno.naosdk.fota.BeaconConfiguration configuration, com.telmeno.naosdk.fota.BLESettings settings, boolean forced);
}
