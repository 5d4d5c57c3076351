/*
 * Measurement-logging control: start with a file name and an encryption flag, stop, switch Mems
 * recording, ask whether logging is active, feed LocationFix values with a row number, and make or
 * read a log file name. CppProxy maps every method one to one onto a private native method that
 * receives the handle first. For the boolean and string queries it returns the native result
 * unchanged.
 */
package com.telmeno.naosdk.api;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This interface defines functions for measurement logging which are relevant for development and debugging.
 */
public abstract class IMeasureLogger {
    public abstract void startLoggingMeasurements(String filename, boolean encrypted);

    public abstract void stopLoggingMeasurements();

    public abstract void setMemsRecording(boolean enable);

    public abstract boolean isLoggingMeasurements();

    public abstract void onNewUserLoc(LocationFix location, int row);

    public abstract String makeLogFileName();

    public abstract String getLogFileName();

    public static final class CppProxy extends IMeasureLogger
    {
        private final long nativeRef;
        public final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is rejected here, before the field is assigned, so every later native
            // call gets a nonzero value.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            boolean destroyed = this.destroyed.getAndSet(true);
            // nativeDestroy runs only for the caller that flipped destroyed from false to true; a
            // repeat call or the later finalize finds it true and does nothing.
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        public void finalize() throws java.lang.Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public void startLoggingMeasurements(String filename, boolean encrypted)
        {
            native_startLoggingMeasurements(nativeRef, filename, encrypted);
        }
        private native void native_startLoggingMeasurements(long _nativeRef, String filename, boolean encrypted);

        @Override
        public void stopLoggingMeasurements()
        {
            native_stopLoggingMeasurements(nativeRef);
        }
        private native void native_stopLoggingMeasurements(long _nativeRef);

        @Override
        public void setMemsRecording(boolean enable)
        {
            native_setMemsRecording(nativeRef, enable);
        }
        private native void native_setMemsRecording(long _nativeRef, boolean enable);

        @Override
        public boolean isLoggingMeasurements()
        {
            // Returns the native boolean directly; the proxy keeps no logging state of its own, so
            // each query crosses to native code.
            return native_isLoggingMeasurements(nativeRef);
        }
        private native boolean native_isLoggingMeasurements(long _nativeRef);

        @Override
        public void onNewUserLoc(LocationFix location, int row)
        {
            // location and row are passed through as given; row is a plain int with no range check
            // here.
            native_onNewUserLoc(nativeRef, location, row);
        }
        private native void native_onNewUserLoc(long _nativeRef, LocationFix location, int row);

        @Override
        public String makeLogFileName()
        {
            return native_makeLogFileName(nativeRef);
        }
        private native String native_makeLogFileName(long _nativeRef);

        @Override
        public String getLogFileName()
        {
            return native_getLogFileName(nativeRef);
        }
        private native String native_getLogFileName(long _nativeRef);
    }
}
