package com.telmeno.naosdk.api;

import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.fota.IBeaconConfService;
import com.telmeno.naosdk.gatt.INAOGattListener;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Client interface for the beacon configuration.
 */
public abstract class INAOBeaconConfClient {
    /**
     * Called with an error string when an error occures
     * @param errorCode eror code
     * @param error a string describe error
     */
    public abstract void onError(NAOERRORCODE errorCode, String error);

    /**
     * Sets the listener used to communicate with the gatt module.
     * @param gattListener an instance of INAOGattListener
     */
    public abstract void setBeaconConfGattListener(INAOGattListener gattListener);

    /**
     * @return ICrashLogHelper which will be used to log error and general text messages
     */
    public abstract ICrashLogHelper getCrashLogHelper();

    /**
     * @return IUIHelper of the client
     */
    public abstract IUIHelper getUIHelper();

    /**
     * @return the cloud URL
     */
    public abstract String getCloudURL();

    /**
     * Sets the beacon configuration service.
     * @param beaconConfService the service
     */
    public abstract void setBeaconConfService(IBeaconConfService beaconConfService);

    /**
     * Here the native declarations sit together at the end. Each public method still maps one to
     * one onto the native_ method of the same name.
     */
    public static final class CppProxy extends INAOBeaconConfClient
    {
        private final long nativeRef;
        public final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // The constructor is private, so no Java code outside this class creates the proxy. A
            // zero handle is refused before it is stored.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            boolean destroyed = this.destroyed.getAndSet(true);
            // getAndSet lets only the first of destroy() and finalize() reach nativeDestroy.
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        public void finalize() throws java.lang.Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public void onError(NAOERRORCODE errorCode, String error)
        {
            native_onError(nativeRef, errorCode, error);
        }

        @Override
        public void setBeaconConfGattListener(INAOGattListener gattListener){
            // The listener reference is handed across as is; null is not rejected here.
            native_setBeaconConfGattListener(nativeRef, gattListener);
        }

        @Override
        public ICrashLogHelper getCrashLogHelper()
        {
            // Returns whatever object the native side produces. This method neither wraps it nor
            // checks it for null, and the same holds for getUIHelper and getCloudURL.
            return native_getCrashLogHelper(nativeRef);
        }

        @Override
        public IUIHelper getUIHelper()
        {
            return native_getUIHelper(nativeRef);
        }

        @Override
        public String getCloudURL()
        {
            return native_getCloudURL(nativeRef);
        }

        @Override
        public void setBeaconConfService(IBeaconConfService beaconConfService)
        {
            // The service reference is forwarded unchanged, so the native side receives the same
            // Java object.
            native_setBeaconConfService(nativeRef, beaconConfService);
        }

        private native void native_onError(long _nativeRef, NAOERRORCODE errorCode, String error);

        private native void native_setBeaconConfGattListener(long _nativeRef, INAOGattListener gattListener);

        private native ICrashLogHelper native_getCrashLogHelper(long _nativeRef);

        private native IUIHelper native_getUIHelper(long _nativeRef);

        private native String native_getCloudURL(long _nativeRef);

        private native void native_setBeaconConfService(long _nativeRef, IBeaconConfService beaconConfService);
    }
}
