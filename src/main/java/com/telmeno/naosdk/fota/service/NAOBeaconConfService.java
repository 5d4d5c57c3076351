/*
 * Runs as an Android bound service that owns one BeaconConfClient and exposes itself to UI code
 * through BeaconConfigBinder. Native-side callbacks arrive on nativeConfListener, which reposts
 * each one to a main-looper Handler and fans it out to the registered BeaconConfServiceListener
 * observers; for a DFU request it instead starts a firmware update through the Nordic DFU library
 * after a 2000 ms delay. Mission download, start and stop calls are queued on a single-thread
 * executor, while queries, synchronisation and settings run on the caller's thread.
 * beaconConfClient is assigned by the two resgister methods and dereferenced by every forwarding
 * method, so one of them must run first.
 */
package com.telmeno.naosdk.fota.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import app.geofence.DfuServiceController2;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.fota.BLESettings;
import com.telmeno.naosdk.fota.Beacon;
import com.telmeno.naosdk.fota.BeaconConfMission;
import com.telmeno.naosdk.fota.BeaconConfiguration;
import com.telmeno.naosdk.fota.BeaconState;
import com.telmeno.naosdk.fota.BluespotVersion;
import com.telmeno.naosdk.fota.IBeaconConfListener;
import com.telmeno.naosdk.fota.MissionState;

import ui.ActivityUiHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tasks.MissionChangesRunnable;

import no.nordicsemi.android.dfu.DfuServiceController;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

public class NAOBeaconConfService extends Service {
    /**
     * Created in onCreate on the application's main looper; every callback in nativeConfListener
     * posts to it, so they all depend on onCreate having run.
     */
    public Handler handler;
    private final IBinder mBinder = new BeaconConfigBinder();
    private final String TAG = "[GATT]" + getClass().getSimpleName();
    public Context context;
    /**
     * Observers added and removed through the binder and iterated on the main thread by each
     * posted callback; ArrayList allows duplicates, so an observer added twice receives each event
     * twice.
     */
    public ArrayList<BeaconConfServiceListener> listeners = new ArrayList<>();
    public BeaconConfClient beaconConfClient;
    public CrashLogHelper crashLogHelper = new CrashLogHelper();
    /**
     * A single background thread, so mission tasks never overlap one another; it is shut down in
     * onDestroy.
     */
    private final ExecutorService missionExecutor = Executors.newSingleThreadExecutor();
    /**
     * Handed to every BeaconConfClient created here. Each callback only posts work to handler, so
     * observers are notified on the main thread whatever thread the callback arrives on.
     */
    private final IBeaconConfListener nativeConfListener = new IBeaconConfListener() {
        @Override
        public void onBeaconDfuAbort(final String mac) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Log.alwaysWarn(TAG, "onBeaconDfuAbort :" + mac);
                    // Stops the update for this MAC through the DfuServiceController2 singleton.
                    DfuServiceController2.getInstance().stopExecution(mac, true);
                }
            };
            handler.post(runnable);

        }

        @Override
        public void onBeaconDfuProgress(final int index, final int progress) {
            Runnable progressRun = new Runnable() {
                @Override
                public void run() {
                    for (BeaconConfServiceListener listener : listeners) {
                        // Arguments are handed over as (progress, index), the order
                        // BeaconConfServiceListener declares, which is the reverse of this
                        // callback's order.
                        listener.onBeaconDfuProgress(progress, index);
                    }
                }
            };
            handler.post(progressRun);
        }
        @Override
        public void onBeaconFlashLostDetected(final int position) {
            Runnable flashLost = new Runnable() {
                @Override
                public void run() {
                    for (BeaconConfServiceListener listener : listeners) {
                        listener.onBeaconFlashLost(position);
                    }
                }
            };
            handler.post(flashLost);
        }
        @Override
        public void onBeaconVersionFound(final int beaconID, final BluespotVersion bluespotVersion) {
            Runnable versionRun = new Runnable() {
                @Override
                public void run() {
                    for (BeaconConfServiceListener listener : listeners) {
                        listener.onBeaconVersion(beaconID, bluespotVersion);
                    }
                }
            };
            handler.post(versionRun);
        }

        @Override
        public void onBeaconsSeen(final int count) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    for (BeaconConfServiceListener listener : listeners) {
                        listener.onBeaconsSeen(count);
                    }
                }
            };
            handler.post(runnable);
        }

        @Override
        public void onBeaconDfuExecute(final String address, final String deviceName, final String zipPath) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Log.alwaysWarn(TAG, "MAC_onBeaconDfuExecute :" + address + " {" + zipPath + "}");
                    // The singleton's context is set to the service's application context before
                    // the next lines read it, so the progress listener registration and
                    // initiator.start both use it.
                    DfuServiceController2.getInstance().context = context;
                    DfuServiceController2 controller = DfuServiceController2.getInstance();
                    // The controller's progress listener is registered with the DFU library each
                    // time an update is scheduled.
                    DfuServiceListenerHelper.registerProgressListener(controller.context, controller.listener);
                    DfuServiceController2 dfuController = DfuServiceController2.getInstance();
                    // Locking the singleton keeps picking a service class and recording its
                    // controller together, so two updates passing through this block cannot take
                    // the same class.
                    synchronized (dfuController) {
                        // Starts the update on a free DFU service class, or reports an error when all are busy
                        Class serviceClass = dfuController.getUnusedServiceClass();
                        if (serviceClass != null) {
                            Log.alwaysWarn("DfuServiceController", "updateZipFW - device: " + address);
                            // Resume is disabled, the bond is not kept, up to 2 retries are made,
                            // packet receipt notifications are off, and the experimental
                            // buttonless Secure DFU entry is enabled.
                            DfuServiceInitiator initiator = new DfuServiceInitiator(address).disableResume().setDeviceName(deviceName)
                                    .setKeepBond(false).setForceDfu(false).setNumberOfRetries(2)
                                    .setPacketsReceiptNotificationsEnabled(false)
                                    .setPacketsReceiptNotificationsValue(12)
                                    .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);
                            // The update runs without a foreground service or a notification.
                            initiator.setForeground(false);
                            initiator.setDisableNotification(true);
                            // The firmware is read from zipPath; no Uri is given.
                            initiator.setZip(null, zipPath);
                            // controllers maps each service class to a map from device address to
                            // its DfuServiceController; an existing inner map is reused, and a
                            // second update for the same address on the same class replaces the
                            // earlier entry.
                            if (dfuController.controllers.containsKey(serviceClass)) {
                                Log.restricted("DfuServiceController", "updateZipFW - class: " + serviceClass);
                                ((HashMap) dfuController.controllers.get(serviceClass)).put(address, initiator.start(dfuController.context, serviceClass));
                            } else {
                                Log.restricted("DfuServiceController", "updateZipFW - class init: " + serviceClass);
                                // The first update on a class creates that class's inner map
                                // before storing the controller.
                                HashMap<String, DfuServiceController> serviceControllers = new HashMap<>();
                                serviceControllers.put(address, initiator.start(dfuController.context, serviceClass));
                                dfuController.controllers.put(serviceClass, serviceControllers);
                            }
                        } else {
                            Log.restricted("DfuServiceController", "updateZipFW - all classes are used");
                            // beaconClient is assigned only in resgisterNativeClient, so this
                            // error goes to the client registered there.
                            dfuController.beaconClient.onDfuError(address);
                        }
                    }
                }
            };
            // The update starts 2000 ms after the callback, on the main thread.
            handler.postDelayed(runnable, 2000);
        }

        @Override
        public void onBeaconRSSIChanged(final int positionInList, final int rssi) {
            Runnable rssiRun = new Runnable() {
                @Override
                public void run() {
                    for (BeaconConfServiceListener listener : listeners) {
                        listener.onBeaconRssiChanged(positionInList, rssi);
                    }
                }
            };
            handler.post(rssiRun);
        }

        @Override
        public void onBeaconStateChanged(final int position, final BeaconState state) {

            Runnable stateRun = new Runnable() {
                @Override
                public void run() {
                    for (BeaconConfServiceListener listener : listeners) {
                        listener.onBeaconStateChanged(position, state);
                    }
                }
            };
            handler.post(stateRun);
        }

        @Override
        public void onMissionChanges(final int missionID, final HashMap<String, String> currentChanges) {
            // Unlike the other callbacks, the fan-out here is left to MissionChangesRunnable,
            // which receives this service, the mission ID, the constant 1 and the change map.
            MissionChangesRunnable missionChangesRunnable = new MissionChangesRunnable(NAOBeaconConfService.this, missionID, 1, currentChanges);
            handler.post(missionChangesRunnable);
        }

        @Override
        public void onMissionsFound(final ArrayList<BeaconConfMission> missionList) {
            Runnable missionFound = new Runnable() {
                @Override
                public void run() {
                    for (BeaconConfServiceListener listener : listeners) {
                        listener.onMissionsFound(missionList);
                    }
                }
            };
            handler.post(missionFound);
        }

        @Override
        public void onMissionStateChanged(final int missionID, final MissionState state) {
            Runnable missionFound = new Runnable() {
                @Override
                public void run() {
                    for (BeaconConfServiceListener listener : listeners) {
                        listener.onMissionStateChanged(missionID, state);
                    }
                }
            };
            handler.post(missionFound);
        }
    };

    /**
     * Returned from onBind; a client bound in the same process casts the IBinder to this class to
     * register observers or to reach the service itself.
     */
    public class BeaconConfigBinder extends Binder {
        public void addObserver(BeaconConfServiceListener observer) {
            listeners.add(observer);
        }

        public void removerObserver(BeaconConfServiceListener observer) {
            // ArrayList.remove drops only the first matching entry, so an observer added twice
            // stays registered once.
            listeners.remove(observer);
        }

        public NAOBeaconConfService getService() {
            return NAOBeaconConfService.this;
        }
    }

    public boolean isClientInitialized() {
        return beaconConfClient != null;
    }

    public void resgisterNativeClientWithoutDfu(String key, String cloudToken, int siteID, String cloudURL, NAOSensorsListener naoSensorsListener) {
        // No UI helper is given, and DfuServiceController2's beaconClient is left unchanged,
        // unlike in resgisterNativeClient.
        this.beaconConfClient = new BeaconConfClient(this, siteID, cloudURL, cloudToken, null, crashLogHelper, nativeConfListener);
        beaconConfClient.registerClient(key, naoSensorsListener);
    }

    public void resgisterNativeClient(Activity activity, String key, String cloudToken, int siteID, String cloudURL, NAOSensorsListener naoSensorsListener) {
        this.beaconConfClient = new BeaconConfClient(this, siteID, cloudURL, cloudToken, new ActivityUiHelper(activity), crashLogHelper, nativeConfListener);
        beaconConfClient.registerClient(key, naoSensorsListener);
        // Makes this client the one told through onDfuError when no DFU service class is free.
        DfuServiceController2.getInstance().beaconClient = this.beaconConfClient;
    }

    @Override
    public IBinder onBind(Intent i) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.context = getApplicationContext();
        // Created here and not in a field initializer, because the application context becomes
        // available only once the service is attached.
        this.handler = new Handler(getApplicationContext().getMainLooper());
    }

    @Override
    public void onDestroy() {
        // Detaches the client from the running NaoServiceManager service if one was registered.
        if(beaconConfClient != null) beaconConfClient.unregisterClient();
        // Drops every pending post, including a DFU start still waiting out its 2000 ms delay.
        handler.removeCallbacksAndMessages(null);
        // Tasks already queued may still run; tasks submitted after this point are rejected by the
        // executor.
        missionExecutor.shutdown();
        Log.alwaysWarn(TAG, "Service stopped");
    }

    public void downloadMissions() {
        // Calls run one at a time on a single background thread, in the order they were made, for
        // example startMission followed by stopMission.
        missionExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // beaconConfClient is read when the task runs, not when it is queued, so a client
                // registered in between is the one used.
                beaconConfClient.downloadMissions();
            }
        });
    }

    public List<Beacon> getBeaconsFromMission(int missionID) {
        return beaconConfClient.getBeaconsFromMission(missionID);
    }

    public MissionState getMissionState(int missionID) {
        return beaconConfClient.getMissionState(missionID);
    }

    /**
     * pos is passed as the beaconID argument of BeaconConfClient.getBeaconState.
     */
    public BeaconState getBeaconState(int muinessID, int pos) {
        return beaconConfClient.getBeaconState(muinessID, pos);
    }

    public void startMission(final int missionID, final boolean withSafety) {
        missionExecutor.execute(new Runnable() {
            @Override
            public void run() {
                beaconConfClient.startMission(missionID, withSafety);
            }
        });

    }

    public void stopMission() {
        missionExecutor.execute(new Runnable() {
            @Override
            public void run() {
                beaconConfClient.stopMission();
            }
        });
    }

    public BeaconConfiguration getConfigurationFromBeacon(int pos, int missionID) {
        // Parameters arrive as (pos, missionID) but are passed on as (missionID, pos); for
        // example, getConfigurationFromBeacon(3, 7) asks mission 7 for beacon 3.
        return this.beaconConfClient.getBeaconConf(missionID, pos);
    }

    public void synchronizeConfiguration(Beacon currentBeacon, BeaconConfiguration confSelected, BLESettings bleSettings, boolean withSafety) {
        // Runs on the caller's thread, unlike the mission calls queued on missionExecutor.
        this.beaconConfClient.synchroConfiguration(currentBeacon, confSelected, bleSettings, withSafety);
    }

    public void synchronizeConfiguration(ArrayList<Beacon> beacons, BeaconConfiguration confSelected, BLESettings bleSettings, boolean withSafety) {
        this.beaconConfClient.synchroConfiguration(beacons, confSelected, bleSettings, withSafety);
    }

    public void sendReports() {
        this.beaconConfClient.sendMissionReports();
    }

    public void setBLESettings(BLESettings bleSettings) {
        this.beaconConfClient.setBleSettings(bleSettings);
    }

    public BLESettings getBLESettings() {
        return this.beaconConfClient.getBleSettings();
    }


    /**
     * Implemented by observers registered through BeaconConfigBinder; callbacks fanned out by
     * nativeConfListener reach these methods on the main thread.
     */
    public interface BeaconConfServiceListener {
        void onBeaconDfuProgress(int progress, int index);
        void onBeaconFlashLost(int position);
        void onBeaconVersion(int beaconID, BluespotVersion bluespotVersion);
        void onBeaconRssiChanged(int positionInList, int currentRSSI);
        void onBeaconStateChanged(int positionInList, BeaconState state);
        void onBeaconsSeen(int beaconSeen);
        void onMissionsFound(List<BeaconConfMission> missions);
        void onMissionChanges(int missionID, HashMap<String, String> currentChanges);
        void onMissionStateChanged(int missionID, MissionState state);
    }
}
