/*
 * Adapts a beacon configuration service to the SDK client interface. It keeps the site ID, cloud
 * token, helpers and listener given at construction, and hands the listener, token and site ID to
 * the IBeaconConfService once one is set. After that, each mission, beacon, synchronisation,
 * report and DFU call is forwarded straight to that service. The GattManager built by
 * setBeaconConfGattListener is passed along only inside setBeaconConfService, so the order of
 * those two calls decides which manager the service gets. registerClient and unregisterClient
 * attach and detach this object from the running NaoServiceManager service, with sensor callbacks
 * relayed through a main-thread handler.
 */
package com.telmeno.naosdk.fota.service;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;

import com.telmeno.naosdk.api.ICrashLogHelper;
import com.telmeno.naosdk.api.INAOBeaconConfClient;
import com.telmeno.naosdk.api.IUIHelper;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.fota.BLESettings;
import com.telmeno.naosdk.fota.Beacon;
import com.telmeno.naosdk.fota.BeaconConfiguration;
import com.telmeno.naosdk.fota.BeaconState;
import com.telmeno.naosdk.fota.IBeaconConfListener;
import com.telmeno.naosdk.fota.IBeaconConfService;
import com.telmeno.naosdk.fota.MissionState;
import com.telmeno.naosdk.gatt.GattManager;
import com.telmeno.naosdk.gatt.INAOGattListener;
import com.telmeno.naosdk.managers.NaoServiceManager;

import coverage.client.SensorRequestRelay;

import java.util.ArrayList;
import java.util.List;

public class BeaconConfClient extends INAOBeaconConfClient {
    public ContextWrapper contextWrapper;
    public String cloudUrl;
    public String cloudToken;
    public int siteId;
    /**
     * Built in registerClient; it is null until then and is replaced on each call.
     */
    public SensorRequestRelay synchroCallback;
    public IUIHelper uiHelper;
    /**
     * Set only through setBeaconConfService; every forwarding method below dereferences it, so
     * calling any of them earlier throws NullPointerException.
     */
    public IBeaconConfService service;
    public ICrashLogHelper crashLogHelper;
    public IBeaconConfListener beaconConfListener;
    /**
     * Null until setBeaconConfGattListener runs.
     */
    public GattManager gattManager;
    public Handler handler;

    public BeaconConfClient(Context context, int siteID, String cloudUrl, String cloudToken,
                            IUIHelper uiHelper, ICrashLogHelper crashLogHelper, IBeaconConfListener beaconConfListener) {
        this.contextWrapper = new ContextWrapper(context);
        this.siteId = siteID;
        this.cloudToken = cloudToken;
        this.cloudUrl = cloudUrl;
        this.uiHelper = uiHelper;
        this.crashLogHelper = crashLogHelper;
        this.beaconConfListener = beaconConfListener;
        // Bound to the application's main looper, so work posted through it, including by the
        // SensorRequestRelay built in registerClient, runs on the UI thread.
        this.handler = new Handler(this.contextWrapper.getApplicationContext().getMainLooper());
    }

    @Override
    public void setBeaconConfService(IBeaconConfService service) {
        // The service is stored before its setters run; cloudUrl is kept here for getCloudURL and
        // is not passed to the service.
        this.service = service;
        this.service.setBeaconConfListener(beaconConfListener);
        // Passes whatever setBeaconConfGattListener last built, or null if that has not run yet.
        this.service.setGattInterface(gattManager);
        this.service.setCloudToken(cloudToken);
        this.service.setSiteID(siteId);
    }

    @Override
    public IUIHelper getUIHelper() {
        return this.uiHelper;
    }

    @Override
    public String getCloudURL() {
        return this.cloudUrl;
    }

    @Override
    public ICrashLogHelper getCrashLogHelper() {
        return crashLogHelper;
    }

    public void setBleSettings(BLESettings settings) {
        this.service.setBLESettings(settings);
    }

    public BLESettings getBleSettings() {
        return this.service.getBLESettings();
    }

    public void downloadMissions() {
        this.service.downloadMissions();
    }

    public List<Beacon> getBeaconsFromMission(int missionID) {
        return this.service.getBeaconsFromMission(missionID);
    }

    public MissionState getMissionState(int missionID) {
        return this.service.getMissionState(missionID);
    }

    public BeaconState getBeaconState(int missionID, int beaconID) {
        return this.service.getBeaconState(missionID, beaconID);
    }

    public void startMission(int missionID, boolean withSafety) {
        this.service.startMission(missionID, withSafety);
    }

    public void stopMission() {
        this.service.stopMission();
    }

    public BeaconConfiguration getBeaconConf(int missionID, int beaconID) {
        // Maps to the service's getBeaconConfToSynchronize, with missionID first and beaconID
        // second.
        return this.service.getBeaconConfToSynchronize(missionID, beaconID);
    }

    public void synchroConfiguration(Beacon currentBeacon, BeaconConfiguration configuration, BLESettings bleSettings, boolean withSafety) {
        this.service.synchronizeBeaconWithConf(currentBeacon, configuration, bleSettings, withSafety);
    }

    /**
     * List overload: the whole batch goes to the service in one call instead of looping over the
     * single-beacon variant.
     */
    public void synchroConfiguration(ArrayList<Beacon> beacons, BeaconConfiguration configuration, BLESettings bleSettings, boolean withSafety) {
        this.service.synchronizeBeaconListWithConf(beacons, configuration, bleSettings, withSafety);
    }

    public void sendMissionReports() {
        this.service.sendMissionsReports();
    }

    public void onDfuError(String mac) {
        this.service.onDfuError(mac);
    }

    public void onDfuProgress(String mac, int progress) {
        this.service.onDfuProgress(mac, progress);
    }

    public void onDfuComplete(String mac) {
        this.service.onDfuComplete(mac);
    }


    public void registerClient(String key, NAOSensorsListener naoListener) {
        // A new relay is created on every call, even when no service is running; in that case it
        // is kept but never registered.
        this.synchroCallback = new SensorRequestRelay(this.handler, naoListener, this.contextWrapper);
        if (NaoServiceManager.getService() != null) {
            // Registers this client and its relay with the service manager under key.
            NaoServiceManager.getService().getNaoContext().serviceManager.registerBeaconConfSynchroClient(key, this, this.synchroCallback);
        }
    }

    public void unregisterClient() {
        if (NaoServiceManager.getService() != null) {
            // Does nothing when no service is running, and the relay in synchroCallback is left in
            // place either way.
            NaoServiceManager.getService().getNaoContext().serviceManager.unregisterBeaconConfSynchroClient(this);
        }
    }

    @Override
    public void setBeaconConfGattListener(INAOGattListener beaconConfGattListener) {
        // Builds a fresh GattManager on each call; a service set earlier keeps its old one,
        // because only setBeaconConfService hands the manager over.
        this.gattManager = new GattManager(this.contextWrapper, beaconConfGattListener);
    }

    @Override
    public void onError(NAOERRORCODE errorCode, String message) {

    }
}
