/*
 * Schedules a one-shot wake-up alarm that fires periodMs after startScheduling and delivers a
 * broadcast. On SDK levels above 30 it goes to WakeUpReceiver with the action beacon_check_lost,
 * and otherwise to BeaconCheckLostAlarmReceiver. One shared instance, created by getInstance, owns
 * the PendingIntent and AlarmManager built in the constructor. startScheduling also registers a
 * receiver for Bluetooth adapter state changes once, and stopScheduling cancels the pending alarm.
 */
package app.beacon;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.telmeno.helpers.Log;
import com.telmeno.models.BeaconCheckLostAlarmReceiver;
import com.telmeno.naosdk.controllers.WakeUpReceiver;

import java.util.Calendar;

public final class BeaconCheckLostScheduler {

    /**
     * Created lazily without synchronization.
     */
    public static BeaconCheckLostScheduler instance;
    public final String TAG = BeaconCheckLostScheduler.class.getSimpleName();

    /**
     * Delay between startScheduling and the alarm, 90 seconds by default.
     */
    public int periodMs = 90000;
    public Context context;
    public final PendingIntent pi;
    public final AlarmManager alarmManager;
    private BeaconCheckLostAlarmReceiver stateReceiver;

    public BeaconCheckLostScheduler(Context context) {
        Log.restricted(TAG, "Create CheckExitSiteScheduler");

        Intent CheckExitSiteAlarm = new Intent(context, BeaconCheckLostAlarmReceiver.class);

        Intent alarmIntent = (Build.VERSION.SDK_INT > 30) ?
                new Intent(context, WakeUpReceiver.class).setAction("beacon_check_lost") : CheckExitSiteAlarm;
        this.context = context.getApplicationContext();
        // Request code 1; this PendingIntent is the one that is set and cancelled.
        this.pi = PendingIntent.getBroadcast(context, 1, alarmIntent, 67108864);
        this.alarmManager = (AlarmManager) context.getSystemService("alarm");
    }

    /**
     * The context matters only on the first call; later calls return the existing instance.
     */
    public static BeaconCheckLostScheduler getInstance(Context context) {
        if (instance == null) {
            instance = new BeaconCheckLostScheduler(context);
        }
        return instance;
    }

    public final void startScheduling() {
        try {
            int sdkInt = Build.VERSION.SDK_INT;

            if (this.stateReceiver == null) {
                BeaconCheckLostAlarmReceiver receiver = new BeaconCheckLostAlarmReceiver();
                if (sdkInt >= 33) {
                    // The receiver for Bluetooth state changes is registered once and stays
                    // registered; stopScheduling does not unregister it.
                    ReceiverCompat.registerBeaconReceiver(context.getApplicationContext(), receiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
                } else {
                    context.getApplicationContext().registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
                }
                this.stateReceiver = receiver;
            }
            Intent alarmIntent = new Intent(context, BeaconCheckLostAlarmReceiver.class);

            Intent alarmIntent2 = sdkInt > 30 ?
                    new Intent(context, WakeUpReceiver.class).setAction("beacon_check_lost") : alarmIntent;

            // The alarm is set only when this lookup, made with request code 0, finds no existing
            // PendingIntent.
            boolean alarmUp = (PendingIntent.getBroadcast(context, 0, alarmIntent2, PendingIntent.FLAG_NO_CREATE | 33554432) != null);
            Log.restricted(TAG, "startSchedulingCheckExitJob period (ms): " + this.periodMs + ", alarmUp? " + alarmUp);

            if (!alarmUp) {
                // Fires once at the current wall-clock time plus periodMs, waking the device and
                // allowed while idle; the next check needs another call.
                this.alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + (long) this.periodMs, this.pi);
            }

        } catch (Exception e) {
            Log.alwaysWarn(TAG, e.getMessage());
        }
    }

    public final void stopScheduling() {
        AlarmManager alarmManager = this.alarmManager;
        if (alarmManager != null && this.pi != null) {
            // stateReceiver is kept, so a later startScheduling does not register it again.
            alarmManager.cancel(this.pi);
        }
        Log.restricted(TAG, "stopScheduling");
    }

}
