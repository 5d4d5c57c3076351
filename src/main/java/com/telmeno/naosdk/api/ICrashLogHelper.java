/*
 * Logging and key-value recording sink: log takes free text, four set methods attach an int,
 * float, boolean or string under a string key, and setUserIdentifier records one identifier.
 * CppProxy forwards each call, with its native handle prepended, to a matching private native
 * method. Its finalize runs destroy, so a proxy dropped without an explicit destroy still reaches
 * nativeDestroy once.
 */
package com.telmeno.naosdk.api;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This interface defines helper functions for logging errors and general text messages.
 * It is possible to collect application specifc data by using the 'set...' functions of this interface.
 */
public abstract class ICrashLogHelper {
    public abstract void log(String message);

    public abstract void setInt(String key, int value);

    public abstract void setFloat(String key, float value);

    public abstract void setBool(String key, boolean value);

    public abstract void setString(String key, String value);

    public abstract void setUserIdentifier(String identifier);

    public static final class CppProxy extends ICrashLogHelper
    {
        private final long nativeRef;
        /**
         * Public flag set by the first destroy call; it stays true afterwards and is what makes
         * later destroy and finalize calls do nothing.
         */
        public final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Checked before the assignment, so no proxy ever holds a zero handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);

        public void destroy()
        {
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }

        public void finalize() throws java.lang.Throwable
        {
            // Runs the same once-only path as an explicit destroy; if destroy already ran, only
            // super.finalize is left to run.
            destroy();
            super.finalize();
        }

        @Override
        public void log(String message)
        {
            native_log(nativeRef, message);
        }
        private native void native_log(long _nativeRef, String message);

        @Override
        public void setInt(String key, int value)
        {
            // Key and value go to native code unchanged; nothing on the Java side checks the key
            // for null or for duplicates.
            native_setInt(nativeRef, key, value);
        }
        private native void native_setInt(long _nativeRef, String key, int value);

        @Override
        public void setFloat(String key, float value)
        {
            native_setFloat(nativeRef, key, value);
        }
        private native void native_setFloat(long _nativeRef, String key, float value);

        @Override
        public void setBool(String key, boolean value)
        {
            native_setBool(nativeRef, key, value);
        }
        private native void native_setBool(long _nativeRef, String key, boolean value);

        @Override
        public void setString(String key, String value)
        {
            native_setString(nativeRef, key, value);
        }
        private native void native_setString(long _nativeRef, String key, String value);

        @Override
        public void setUserIdentifier(String identifier)
        {
            native_setUserIdentifier(nativeRef, identifier);
        }
        private native void native_setUserIdentifier(long _nativeRef, String identifier);
    }
}
