/*
 * Hosts the SDK as a bound, sticky Android service that subclasses supply. Callers start it with
 * startService, which binds through the shared static serviceConnection; on connection the static
 * instance is taken from the LocalBinder and a device-shutdown receiver is registered, and
 * stopService later unbinds, unregisters that receiver and clears the statics. Binding makes
 * onBind create the NaoContext, so getNaoContext returns null until the first bind. One static
 * partial wake lock is acquired and released through the wake-lock helpers, and only when
 * permission and a geofence service are both present.
 */
package com.telmeno.naosdk.managers;

import android.Manifest;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import text.MessageBuilder;

import app.support.StringFormatter;
import app.support.PermissionUtils;

import com.telmeno.helpers.Log;
import com.telmeno.helpers.PrefHelper;
import com.telmeno.models.ShutdownReceiver;

public abstract class NaoServiceManager extends Service
{
    public NaoContext getNaoContext() {
        return naoContext;
    }

    public NaoContext naoContext;

    public NaoServiceManager() {
        super();
    }

    /**
     * Application context saved by startService and reused by stopService and the wake-lock
     * logging; null until startService runs.
     */
    public static Context appContext;
    public static NaoServiceManager instance = null;

    public static PowerManager.WakeLock wakeLock;
    public static ShutdownReceiver  shutdownReceiver;
    public static boolean connected;

    @Override
    public IBinder onBind(Intent intent) {
        Log.alwaysWarn(this.getClass().getName(), "onBind service ............. ");
        // Each onBind call builds a fresh NaoContext tied to this service and replaces any
        // previous one.
        this.naoContext = new NaoContext(this);
        // The concrete class name is stored under a fixed preference key here and in
        // onStartCommand, so either way of starting the service records it.
        PrefHelper.put(this.getApplicationContext(), "[naosdk]service_name", this.getClass().getName());
        return this.binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.alwaysWarn(this.getClass().getName(), "onCreate service ............. ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.alwaysWarn(this.getClass().getName(), "onStartCommand service ............. START_STICKY");
        PrefHelper.put(this.getApplicationContext(), "[naosdk]service_name", this.getClass().getName());
        // START_STICKY asks the system to recreate the service after its process is killed.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means onRebind is not called when clients bind again later.
        return false;
    }

    /**
     * Static, so it is shared by every subclass; instance and connected are set through this
     * connection and cleared by stopService.
     */
    public static ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName className) {
            Log.alwaysWarn(this.getClass().getName(), "onServiceDisconnected --> "+className.getPackageName() + " : " + className.getShortClassName());
            connected = false;
            try {
                Context context = instance.getApplicationContext();
                context.unregisterReceiver(shutdownReceiver);
            } catch (Exception e) { }
        }

        public void onServiceConnected(final ComponentName className, IBinder service)
        {
            Log.alwaysWarn(this.getClass().getName(), "onServiceConnected --> "+className.getPackageName() + " : " + className.getShortClassName());
            // onBind returns the in-process LocalBinder, so the cast yields the service object
            // itself.
            instance = ((LocalBinder)service).getService();
            connected = true;
            try {
                Context context = instance.getApplicationContext();
                try {
                    IntentFilter filter = new IntentFilter(Intent.ACTION_SHUTDOWN);
                    shutdownReceiver = new ShutdownReceiver();
                    // From Android 13 the overload with an explicit flag registers the receiver as
                    // exported; older versions use the two-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        context.registerReceiver(shutdownReceiver, filter, Context.RECEIVER_EXPORTED);
                    } else {
                        context.registerReceiver(shutdownReceiver, filter);
                    }

                } catch (Exception e) {
                    Log.alwaysWarn("com.telmeno.naosdk.managers.NaoServiceManager", e.getMessage());
                }
            } catch (Exception e) { }
        }
    };

    public final LocalBinder binder = new LocalBinder();

    public final class LocalBinder extends Binder
    {
        public NaoServiceManager getService()
        {
            return NaoServiceManager.this;
        }
    }

    public static NaoServiceManager getService()
    {
        return instance;
    }

    /**
     * Both conditions must hold, WAKE_LOCK granted and a geofence service present; otherwise
     * acquireWakeLock returns without touching the lock.
     */
    public static boolean isWakeLockEnabledForBackground(Context context) {
        return (PermissionUtils.hasPermission(context, Manifest.permission.WAKE_LOCK) &&  StringFormatter.hasGeofenceService(context));
    }

    public static void acquireWakeLock(Context context) {
        if (!isWakeLockEnabledForBackground(context)) {
            Log.logDebugLine(appContext, "isWakeLockEnabledForBackground is FALSE");
            Log.writeToLog(NaoServiceManager.class.getName(), "isWakeLockEnabledForBackground: " + false);
            return;
        }
        // The lock is created lazily once and reused afterwards; later calls only acquire it
        // again.
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NAOSDK:PARTIAL_WAKE_LOCK");
        }
        // Acquiring only when not held keeps the default reference count at one, so a single
        // releaseWakeLock frees it; no timeout is given, so it stays held until then.
        if (wakeLock != null && !wakeLock.isHeld()) {
            Log.writeToLog(NaoServiceManager.class.getName(), "[WAKELOCK] acquireWakeLock");
            Log.logDebugLine(appContext, "acquireWakeLock");
            wakeLock.acquire();
            if (!wakeLock.isHeld()) {
                Log.writeToLog(NaoServiceManager.class.getName(), "Unable to hold wakeLock.");
            }
        } else if (wakeLock == null) {
            Log.writeToLog(NaoServiceManager.class.getName(), "wakeLock is null");
        }
    }

    public static void releaseWakeLock() {
        // Releasing only when held avoids the RuntimeException a reference-counted wake lock
        // throws when released more times than acquired.
        if (wakeLock != null && wakeLock.isHeld()) {
            Log.writeToLog(NaoServiceManager.class.getName(), "releaseWakeLock");
            Log.logDebugLine(appContext, "[WAKELOCK] releaseWakeLock");
            wakeLock.release();
            if (wakeLock.isHeld()) {
                Log.writeToLog(NaoServiceManager.class.getName(), "Unable to release wakeLock.");
            }
        }
    }

    public static void startService(Context aContext, Class<?> serviceClass)
    {
        appContext = aContext.getApplicationContext();
        // BIND_AUTO_CREATE creates the service if it is not running; the result arrives later,
        // asynchronously, in serviceConnection.
        appContext.bindService(new Intent(aContext, serviceClass), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public static void stopService()
    {
        // Unbinding also cancels a connection that has not completed yet.
        if (appContext != null) {
            try {
                // unbindService throws IllegalArgumentException for a connection that is not
                // registered; it is logged here rather than thrown to the caller.
                appContext.unbindService(serviceConnection);
            } catch (IllegalArgumentException ex) {
                Log.alwaysWarn("com.telmeno.naosdk.managers.NaoServiceManager", MessageBuilder.build("can't unbind nao service : ").append(ex.toString()).toString());
            }
            // The receiver may already have been unregistered in onServiceDisconnected, so a
            // second IllegalArgumentException is ignored before the field is cleared.
            if (shutdownReceiver != null) {
                try {
                    appContext.unregisterReceiver(shutdownReceiver);
                } catch (IllegalArgumentException ex) { }
                shutdownReceiver = null;
            }
            // The statics are cleared only when appContext is set, so a call before startService
            // leaves instance and connected as they were.
            instance = null;
            connected = false;
        }
    }
}
