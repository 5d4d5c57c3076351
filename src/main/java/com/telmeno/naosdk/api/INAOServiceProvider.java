/*
 * Base for the SDK's service entry points. It holds the API key, the application's listener, a
 * main-thread Handler and a sensor-request relay, and it starts the background service on
 * construction. Subclasses supply the service client, start/stop logic, power-mode application and
 * location pushing. start() first seeds local data files from the app's assets, then either runs a
 * replay emulator when the key is "emulator" or starts the real service and re-applies the stored
 * power mode; stop() follows the same choice. Synchronization goes through the shared service
 * manager, except that the "emulator" key reports success immediately.
 */
package com.telmeno.naosdk.api;

import android.content.Context;
import android.content.ContextWrapper;
import android.location.Location;
import android.os.Handler;

import app.replay.ReplayEmulator;

import com.telmeno.helpers.AssetCopier;
import com.telmeno.helpers.LocalPathHelper;
import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOErrorListener;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.api.external.NAOSyncListener;
import com.telmeno.naosdk.api.external.TPOWERMODE;
import com.telmeno.naosdk.managers.NaoServiceManager;

import coverage.client.SensorRequestRelay;

import mqtt.broker.SyncListenerAdapter;

import java.io.File;
import java.util.ArrayList;

public abstract class INAOServiceProvider<ExternalListener extends NAOErrorListener, InternalServiceClient> {
    public final String myApiKey;
    /**
     * Filled by createServiceClient() at the end of the constructor; typed as Object so each
     * subclass picks its own client type.
     */
    public Object serviceClient;
    public final ExternalListener myExternalListener;
    public final SensorRequestRelay myISensorRequestListener;
    public final ContextWrapper myContext;
    public final Handler mainHandler;
    /**
     * Defaults to HIGH until setPowerMode is called; start() re-applies whatever value is stored
     * here once the service has started.
     */
    public TPOWERMODE powerMode = TPOWERMODE.HIGH;

    /**
     * Stays null unless start() runs with the "emulator" key or a caller assigns it; stop() uses
     * its presence to pick which path to stop.
     */
    public ReplayEmulator emulatorProvider;

    public final LocalPathHelper mPathHelper;

    public INAOServiceProvider(final Context applicationContext,
                                  final Class<?> serviceToStart, final String myApiKey,
                                  final ExternalListener myExternalListener, final NAOSensorsListener mSensorStateListener) {
        this.myApiKey = myApiKey;
        this.myExternalListener = myExternalListener;
        this.myContext = new ContextWrapper(applicationContext);
        this.mainHandler = new Handler(this.myContext.getApplicationContext().getMainLooper());
        this.myISensorRequestListener = new SensorRequestRelay(mainHandler, mSensorStateListener, myContext);
        this.mPathHelper = new LocalPathHelper(applicationContext);

        // Every construction requests a service start before the key check; a null key would throw
        // NullPointerException at the comparison below.
        NaoServiceManager.startService(applicationContext, serviceToStart);
        if(myApiKey.equalsIgnoreCase("emulator"))
            Log.alwaysWarn(this.getClass().getName(), "Using EMULATOR_KEY");

        // createServiceClient() runs inside this constructor, before the subclass's own field
        // initializers and constructor body, so an override must not depend on them.
        this.serviceClient = createServiceClient();
    }

    public static INAOServiceManager getServiceManager(){
        // Looked up through the running service on every call rather than cached.
        return NaoServiceManager.getService().getNaoContext().serviceManager;
    }

    public String getApiKey() {
        return myApiKey;
    }

    public abstract void pushLocation(Location location);

    public Context getApplicationContext() {
        return myContext.getApplicationContext();
    }

    public ReplayEmulator createEmulatorProvider(){
        return null;
    }

    public TPOWERMODE getPowerMode() {
        return powerMode;
    }

    /**
     * Applies the new mode right away through the subclass hook and then logs it; start() calls
     * this with the stored value to push it into a freshly started service.
     */
    public void setPowerMode(TPOWERMODE powerMode) {
        this.powerMode = powerMode;
        applyPowerMode();
        Log.restricted(this.getClass().getName(), "Set Power Mode to " + this.powerMode.name());
    }

    public abstract void applyPowerMode();

    public boolean restartService() {
        return true;
    }

    /**
     * Returns false only when the key is "emulator" and createEmulatorProvider yields null, which
     * the default implementation does; otherwise it returns true for the emulator, or whatever
     * startNaoService reports.
     */
    public boolean start() {
        final AssetCopier copier = new AssetCopier(myContext);
        final File appJsonRefFile = new File(getServiceManager().getRootDir() + File.separator + "app.json");
        final File appJsonxRefFile = new File(getServiceManager().getRootDir() + File.separator + "app.jsonx");
        final File ltedbJsonRefFile = new File(getServiceManager().getRootDir() + File.separator + "ltedb.json");
        // Seeds reference copies into the root directory; because of ||, app.jsonx is tried only
        // when copying app.json reports false, and the whole block is skipped if neither copy
        // succeeds.
        if (copier.copyAssetFile(appJsonRefFile.getName(), appJsonRefFile.getParent()) ||
                copier.copyAssetFile(appJsonxRefFile.getName(), appJsonxRefFile.getParent())) {
            copier.copyAssetFile(ltedbJsonRefFile.getName(), ltedbJsonRefFile.getParent());
            String appDir = getServiceManager().getAppLocalDir(this.myApiKey);
            String appJsonFile = getServiceManager().getAppFilePath(this.myApiKey);
            // Derives the plain JSON path from the app file path: a path ending in /app.jsonx
            // becomes one ending in /app.json, and a path without app.jsonx stays unchanged.
            String appJsonName = appJsonFile.replace("app.jsonx", "app.json");
            boolean appJsonNeedsCopy = INAOServiceManager.needsToCopyAssets(appJsonName, appJsonRefFile.getAbsolutePath(), myApiKey);
            boolean appJsonNeedsCopyAgain = INAOServiceManager.needsToCopyAssets(appJsonFile, appJsonxRefFile.getAbsolutePath(), myApiKey);
            copier.copyAssetDirectory("pdbs", appDir, appJsonNeedsCopy || appJsonNeedsCopyAgain);
            final File appJsonNew = new File(appJsonName);

            // Each app file is copied again when the check says so or when the local copy is
            // absent; ltedb.json below is copied only when missing.
            if (appJsonNeedsCopy || !appJsonNew.exists()) {
                copier.copyAssetFile(appJsonNew.getName(), appDir);
            }
            final File appJsonxNew = new File(appJsonFile);
            if (appJsonNeedsCopyAgain || !appJsonxNew.exists()) {
                copier.copyAssetFile(appJsonxNew.getName(), appDir);
            }

            final File ltedbJsonxNew = new File(appDir + File.separator + "ltedb.json");
            if (!ltedbJsonxNew.exists()) {
                copier.copyAssetFile(ltedbJsonxNew.getName(), appDir);
            }
            // The reference copies seeded above are deleted once the app directory has been
            // updated, so the next start() seeds them again.
            try {
                appJsonxRefFile.delete();
                appJsonRefFile.delete();
                ltedbJsonRefFile.delete();
                ltedbJsonRefFile.delete();
            } catch (Exception e) {
            }
        }

        if (myApiKey.equalsIgnoreCase("emulator")) {
            // The emulator is created and its replay file copied into the local directory only on
            // the first start; later calls reuse the same provider and just start it again.
            if (emulatorProvider == null) {
                emulatorProvider = createEmulatorProvider();
                if (emulatorProvider == null) {
                    return false;
                }
                final AssetCopier assetCopier = new AssetCopier(myContext);
                assetCopier.copyAssetFile(emulatorProvider.getFileName(), mPathHelper.localDir());
            }

            emulatorProvider.start();

            return true;
        } else {
            boolean got = startNaoService();
            // Re-applies the stored power mode after starting, so a mode chosen before start()
            // takes effect on the new service.
            setPowerMode(this.powerMode);
            return got;
        }
    }

    public abstract boolean startNaoService();

    /**
     * Once an emulator provider exists, stop() stops it and stopNaoService is not called.
     */
    public final void stop() {
        if (emulatorProvider != null)
            emulatorProvider.stop();
        else
            stopNaoService();
    }

    public abstract void stopNaoService();

    public abstract Object createServiceClient();

    public void notifyError(NAOERRORCODE error, String message){
        if(myExternalListener!=null)
            myExternalListener.onError(error, message);
    }

    /**
     * Set a location in case of need of external (GPS) integration.
     */
    public void setExternalLocation(Location location) {
        Log.restricted(this.getClass().getName(), "setExternalLocation");
        location.setProvider("MOVINGSITE");
        // The stored Location is created from the first call and then updated in place with set(),
        // so pushLocation gets the same instance every time.
        if (lastExternalLocation == null) {
            lastExternalLocation = new Location(location);
        }
        synchronized (lastExternalLocation) {
            lastExternalLocation.set(location);
            // Pushes only when hasServiceClients returns true; otherwise the location is kept in
            // lastExternalLocation.
            if (getServiceManager().hasServiceClients("")) {
                pushLocation(lastExternalLocation);
            }
        }
    }

    public Location lastExternalLocation;

    /**
     * Allow clients to synchronize the sdk with the positioning server to load possible new sites.
     * @param naoSyncListener a listener that gives callbacks on success or error.
     */
    public void synchronizeData(final NAOSyncListener naoSyncListener) {
        final SyncListenerAdapter syncer = new SyncListenerAdapter(myContext, naoSyncListener);
        // With the emulator key nothing is sent to the server: the adapter's onSyncSuccess is
        // called directly, before this method returns.
        if(!myApiKey.equalsIgnoreCase("emulator")) {
            getServiceManager().synchronizeData(myApiKey, syncer);
        } else {
            syncer.onSyncSuccess();
            Log.alwaysWarn(this.getClass().getName(), "onSynchronizationSuccess...");
        }
    }

    /**
     * In case of multiple sites, allow clients to synchronize the sdk with the positioning server to load possible new sites.
     * @param naoSyncListener a listener that gives callbacks on success or error.
     */
    public void synchronizeData(final NAOSyncListener naoSyncListener, final Boolean fromAllSites) {
        final SyncListenerAdapter syncer = new SyncListenerAdapter(myContext, naoSyncListener);
        if(!myApiKey.equalsIgnoreCase("emulator")) {
            getServiceManager().synchronizeMultiSitesData(myApiKey, syncer, fromAllSites);
        } else {
            syncer.onSyncSuccess();
            Log.alwaysWarn(this.getClass().getName(), "onSynchronizationSuccess...");
        }
    }

    /**
     * In case of multiple sites, allow clients to synchronize the sdk with the positioning server to load possible new sites.
     * @param naoSyncListener a listener that gives callbacks on success or error.
     */
    public void synchronizeData(final NAOSyncListener naoSyncListener, final ArrayList<String> sites) {
        final SyncListenerAdapter syncer = new SyncListenerAdapter(myContext, naoSyncListener);
        if(!myApiKey.equalsIgnoreCase("emulator")) {
            getServiceManager().synchronizeDataForSites(myApiKey, syncer, sites);
        } else {
            syncer.onSyncSuccess();
            Log.alwaysWarn(this.getClass().getName(), "onSynchronizationSuccess...");
        }
    }

    /**
     * Posts the runnable and returns at once; it runs later on the main thread, even when called
     * from the main thread itself.
     */
    public final void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
