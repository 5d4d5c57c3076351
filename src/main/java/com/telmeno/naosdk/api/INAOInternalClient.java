/*
 * Declares the callbacks a tracking service uses to reach its internal client: error reports, the
 * list of sensors the app needs, and translated BLE lists. CppProxy implements each one by calling
 * a native method and passing the stored native handle as the first argument. A CppProxy owns that
 * handle and releases it once, either through an explicit destroy() or when the garbage collector
 * finalizes the proxy.
 */
package com.telmeno.naosdk.api;

import com.telmeno.naosdk.api.external.NAOERRORCODE;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class INAOInternalClient {

    /**
     * Called when the service tracking returns an error condition
     */
    public abstract void onError(NAOERRORCODE errorCode, String message);

    /**
     * Allows the service to collect the application sensor requests.
     * @return A collection of {@link TSENSORTYPE} that the application requires to work correctly
     */
    public abstract ArrayList<TSENSORTYPE> getMonitoredSensors();

    
    /**
     * Receives a list of logged beacon records; the CppProxy implementation hands the list to
     * native code unchanged.
     */
    public abstract void onBleListTranslated(ArrayList<LoggerBeaconData> bleList);

    
    /**
     * Same shape as onBleListTranslated but for a separately filtered list; the two go through
     * distinct native entry points.
     */
    public abstract void onPdbFilteredBleListTranslated(ArrayList<LoggerBeaconData> bleList);

    public static final class CppProxy extends INAOInternalClient
    {
        private final long nativeRef;
        public final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            // getAndSet returns the previous flag, so only the first caller reaches nativeDestroy,
            // whether that caller is destroy() or finalize(), and even across threads.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        public void finalize() throws java.lang.Throwable
        {
            destroy();
            super.finalize();
        }
        public void onError(NAOERRORCODE errorCode, String message)
        {
            native_onError(this.nativeRef, errorCode, message);
        }
        private native void native_onError(long _nativeRef, NAOERRORCODE errorCode, String message);

        public ArrayList<TSENSORTYPE> getMonitoredSensors()
        {
            return native_getMonitoredSensors(this.nativeRef);
        }
        private native ArrayList<TSENSORTYPE> native_getMonitoredSensors(long _nativeRef);


        public void onBleListTranslated(ArrayList<LoggerBeaconData> bleList)
        {
            native_onBleListTranslated(this.nativeRef, bleList);
        }
        private native void native_onBleListTranslated(long _nativeRef, ArrayList<LoggerBeaconData> bleList);


        public void onPdbFilteredBleListTranslated(ArrayList<LoggerBeaconData> bleList)
        {
            native_onPdbFilteredBleListTranslated(this.nativeRef, bleList);
        }
        private native void native_onPdbFilteredBleListTranslated(long _nativeRef, ArrayList<LoggerBeaconData> bleList);
    }
}
