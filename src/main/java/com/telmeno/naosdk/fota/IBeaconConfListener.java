/*
 * Declares the callbacks through which beacon configuration work reports events. These cover
 * missions found, changed or changing state, and beacons seen; a beacon's state, version, RSSI or
 * flash loss; and DFU execute, progress and abort. A Java implementation subclasses this abstract
 * class and is handed to IBeaconConfService.setBeaconConfListener. CppProxy is the other kind: it
 * wraps a native object by its handle and forwards each callback to that object. The proxy keeps
 * no state beyond the handle and a destroyed flag.
 */
package com.telmeno.naosdk.fota;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class IBeaconConfListener {

    /**
     * Each override passes nativeRef and its own arguments unchanged to the matching private
     * native method. No Java logic runs in between.
     */
    public static final class CppProxy extends IBeaconConfListener {
        /**
         * Guards nativeDestroy. getAndSet flips the flag atomically, so only the first call to
         * destroy releases the native object, whether it comes from user code or from finalize on
         * another thread.
         */
        public final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;

        /**
         * Private, so only code in this class or the class enclosing it can build a proxy. A zero
         * handle is refused with a RuntimeException, so every proxy that gets built holds a
         * non-zero nativeRef.
         */
        private CppProxy(long nativeRef) {
            if (nativeRef != 0) {
                this.nativeRef = nativeRef;
                return;
            }
            throw new RuntimeException("nativeRef is zero");
        }

        private native void nativeDestroy(long ref);

        private native void native_onBeaconDfuAbort(long ref, String message);

        private native void native_onBeaconDfuExecute(long ref, String macAddress, String firmwarePath, String initPacketPath);

        private native void native_onBeaconDfuProgress(long ref, int beaconId, int progress);

        private native void native_onBeaconFlashLostDetected(long ref, int beaconId);

        private native void native_onBeaconRSSIChanged(long ref, int beaconId, int rssi);

        private native void native_onBeaconStateChanged(long ref, int beaconId, BeaconState state);

        private native void native_onBeaconVersionFound(long ref, int beaconId, BluespotVersion bluespotVersion);

        private native void native_onBeaconsSeen(long ref, int count);

        private native void native_onMissionChanges(long ref, int missionId, HashMap<String, String> changes);

        private native void native_onMissionStateChanged(long ref, int missionId, MissionState missionState);

        private native void native_onMissionsFound(long ref, ArrayList<BeaconConfMission> missions);

        public void destroy() {
            // Example: if destroy() runs and finalize() follows, the first call sees false and
            // calls nativeDestroy. The second sees true and does nothing.
            if (!this.destroyed.getAndSet(true)) {
                nativeDestroy(this.nativeRef);
            }
        }

        @Override
        public void finalize() throws Throwable {
            destroy();
            super.finalize();
        }

        @Override
        public void onBeaconDfuAbort(String message) {
            native_onBeaconDfuAbort(this.nativeRef, message);
        }

        @Override
        public void onBeaconDfuExecute(String macAddress, String firmwarePath, String initPacketPath) {
            native_onBeaconDfuExecute(this.nativeRef, macAddress, firmwarePath, initPacketPath);
        }

        @Override
        public void onBeaconDfuProgress(int beaconId, int progress) {
            native_onBeaconDfuProgress(this.nativeRef, beaconId, progress);
        }

        @Override
        public void onBeaconFlashLostDetected(int beaconId) {
            native_onBeaconFlashLostDetected(this.nativeRef, beaconId);
        }

        @Override
        public void onBeaconRSSIChanged(int beaconId, int rssi) {
            native_onBeaconRSSIChanged(this.nativeRef, beaconId, rssi);
        }

        @Override
        public void onBeaconStateChanged(int beaconId, BeaconState beaconState) {
            native_onBeaconStateChanged(this.nativeRef, beaconId, beaconState);
        }

        @Override
        public void onBeaconVersionFound(int beaconId, com.telmeno.naosdk.fota.BluespotVersion bluespotVersion) {
            native_onBeaconVersionFound(this.nativeRef, beaconId, bluespotVersion);
        }

        @Override
        public void onBeaconsSeen(int count) {
            native_onBeaconsSeen(this.nativeRef, count);
        }

        @Override
        public void onMissionChanges(int missionId, HashMap<String, String> changes) {
            native_onMissionChanges(this.nativeRef, missionId, changes);
        }

        @Override
        public void onMissionStateChanged(int missionId, MissionState missionState) {
            native_onMissionStateChanged(this.nativeRef, missionId, missionState);
        }

        @Override
        public void onMissionsFound(ArrayList<com.telmeno.naosdk.fota.BeaconConfMission> missions) {
            native_onMissionsFound(this.nativeRef, missions);
        }
    }

    /**
     * Beacon and mission ids reach these callbacks as ints. Only onMissionChanges and
     * onMissionsFound carry collections: a String-to-String map and a list of missions.
     */
    public abstract void onBeaconDfuAbort(String message);

    public abstract void onBeaconDfuExecute(String macAddress, String firmwarePath, String initPacketPath);

    public abstract void onBeaconDfuProgress(int beaconId, int progress);

    public abstract void onBeaconFlashLostDetected(int beaconId);

    public abstract void onBeaconRSSIChanged(int beaconId, int rssi);

    public abstract void onBeaconStateChanged(int beaconId, BeaconState beaconState);

    public abstract void onBeaconVersionFound(int beaconId, com.telmeno.naosdk.fota.BluespotVersion bluespotVersion);

    public abstract void onBeaconsSeen(int count);

    public abstract void onMissionChanges(int missionId, HashMap<String, String> changes);

    public abstract void onMissionStateChanged(int missionId, MissionState missionState);

    public abstract void onMissionsFound(ArrayList<com.telmeno.naosdk.fota.BeaconConfMission> missions);
}
