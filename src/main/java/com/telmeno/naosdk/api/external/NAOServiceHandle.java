package com.telmeno.naosdk.api.external;

import app.support.StringFormatter;

import com.telmeno.helpers.Log;
import com.telmeno.helpers.PrefHelper;
import com.telmeno.naosdk.api.INAOServiceProvider;
import com.telmeno.naosdk.managers.NaoServiceManager;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * common handle for all services
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class NAOServiceHandle<Provider extends INAOServiceProvider> {

    // Static, so every handle of every subclass shares one thread; tasks from all services run one
    // at a time in submission order.
    public static ExecutorService executor = Executors.newSingleThreadExecutor();
    // Each subclass constructor assigns it; every method here needs it non-null.
    public INAOServiceProvider provider;
    // Uses the runtime class, so logs show the concrete subclass name.
    public String logTag = this.getClass().getSimpleName();

    /**
     * Get the API key for the currently running service
     * @return API key
     */
    public String getApiKey() {
        return provider.getApiKey();
    }

    /**
     * Get the currently applied power mode
     * @return current power mode
     * @see TPOWERMODE
     */
    public TPOWERMODE getPowerMode() {
        return provider.getPowerMode();
    }

    /**
     * Set the current power mode
     * @param mode desired power mode
     * @see TPOWERMODE
     */
    public void setPowerMode(TPOWERMODE mode) {
        // Queued; the mode is applied only once waitForService returns true, otherwise the failure
        // goes to provider.notifyError.
        executor.execute(() -> {
            if (StringFormatter.waitForService()) {
                provider.setPowerMode(mode);
            } else {
                provider.notifyError(NAOERRORCODE.GENERIC_ERROR, "Can't instantiate NaoContext");
            }
        });
    }
    
    /**
     * start the service, you should call this method when your app is ready.
     * <br/><b>Note:</b> This also triggers start of sensors.
     *
     * @return always true, the service starts asynchronously.
     */
    public boolean start() {
        // start returns before any work happens; failures surface only through notifyError.
        executor.execute(() -> {
            Log.alwaysWarn(logTag, logTag + " starting");
            Log.logDebugLine(provider.getApplicationContext(), logTag + " >> START service");
            
            if (StringFormatter.waitForService()) {
                // Stores the API key under the log key before the provider starts; the sync
                // methods write the same entry.
                PrefHelper.putSecure(provider.getApplicationContext(), "[naosdk]logs_app_key", provider.getApiKey());
                
                // The provider starts first, then the sensors; stop reverses this order.
                provider.start();
                // Sensors start only if the service and its NaoContext exist; otherwise the
                // provider runs without them.
                if (NaoServiceManager.getService() != null &&
                    NaoServiceManager.getService().getNaoContext() != null)
                    NaoServiceManager.getService().getNaoContext().getSensorsManager().sensorFactoryHelper.startSampling();
            } else {
                provider.notifyError(NAOERRORCODE.GENERIC_ERROR, "Can't instantiate NaoContext");
            }
        });
        return true;
    }

    /**
     * stop the service and the sensors
     */
    public void stop() {
        executor.execute(() -> {
            Log.alwaysWarn(logTag, logTag + " stopping");
            Log.logDebugLine(provider.getApplicationContext(), logTag + " >> STOP service");
            
            if (StringFormatter.waitForService()) {
                // Sensors stop before the provider, mirroring start.
                if (NaoServiceManager.getService() != null &&
                    NaoServiceManager.getService().getNaoContext() != null)
                    NaoServiceManager.getService().getNaoContext().getSensorsManager().sensorFactoryHelper.stopSampling();
                provider.stop();
            } else {
                provider.notifyError(NAOERRORCODE.GENERIC_ERROR, "Can't instantiate NaoContext");
            }
        });
    }

    /**
     * synchronize data log.
     * @param listener listener to notify calling application about synchronization status.
     */
    public void synchronizeData(NAOSyncListener listener) {
        // Each sync overload refreshes the stored API key before handing off, so the entry matches
        // the provider doing the sync.
        executor.execute(() -> {
            if (StringFormatter.waitForService()) {
                PrefHelper.putSecure(provider.getApplicationContext(), "[naosdk]logs_app_key", provider.getApiKey());
                provider.synchronizeData(listener);
            } else {
                provider.notifyError(NAOERRORCODE.GENERIC_ERROR, "Can't instantiate NaoContext");
            }
        });
    }

    /**
     * synchronize data log.
     * @param listener listener to notify calling application about synchronization status.
     * @param attachInBuzz flag passed on to the service provider
     */
    public void synchronizeData(NAOSyncListener listener, Boolean attachInBuzz) {
        // Same flow as the single-argument overload; attachInBuzz is passed through unchanged,
        // including null.
        executor.execute(() -> {
            if (StringFormatter.waitForService()) {
                PrefHelper.putSecure(provider.getApplicationContext(), "[naosdk]logs_app_key", provider.getApiKey());
                provider.synchronizeData(listener, attachInBuzz);
            } else {
                provider.notifyError(NAOERRORCODE.GENERIC_ERROR, "Can't instantiate NaoContext");
            }
        });
    }

    /**
     * synchronize data log.
     * @param listener listener to notify calling application about synchronization status.
     * @param targets list of targets passed on to the service provider
     */
    public void synchronizeData(NAOSyncListener listener, ArrayList<String> targets) {
        // targets is read later on the executor thread, so changing the list after this call may
        // affect the sync.
        executor.execute(() -> {
            if (StringFormatter.waitForService()) {
                PrefHelper.putSecure(provider.getApplicationContext(), "[naosdk]logs_app_key", provider.getApiKey());
                provider.synchronizeData(listener, targets);
            } else {
                provider.notifyError(NAOERRORCODE.GENERIC_ERROR, "Can't instantiate NaoContext");
            }
        });
    }
}
