/*
 * Replays alerts from alerts_emulator.json to a NAOGeofencingListener. start parses the file into
 * alerts and schedules AlertReplayTask on a Timer, every 3 seconds after a 3-second delay. Each
 * tick fires the alert at cursor through the handler and advances cursor, wrapping to 0 past the
 * end. stop cancels the timer, sets cursor to -1 and drops the list, which ends any tick that
 * still runs.
 */
package app.replay;

import android.content.ContextWrapper;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.INAOServiceManager;
import com.telmeno.naosdk.api.external.NAOGeofencingListener;
import com.telmeno.naosdk.api.external.NaoAlert;

import text.MessageBuilder;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public final class AlertReplay extends ReplayEmulator {
    public ArrayList alerts;

    @Override
    public final String getFileName() {
        return "alerts_emulator.json";
    }

    public AlertReplay(NAOGeofencingListener nAOGeofencingListener, ContextWrapper contextWrapper) {
        super(nAOGeofencingListener, contextWrapper);
    }

    public final TimerTask createTimerTask() {
        return new AlertReplayTask();
    }

    @Override
    public final boolean start() {
        this.alerts = new ArrayList();
        // A parse failure is only printed, and alerts stays the empty list, so every tick just
        // resets cursor to 0.
        try {
            this.alerts = INAOServiceManager.parseAlertsFromFile(this.filePath, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A start on an already running replay reports through ReportErrorRunnable on the handler
        // and returns false without creating a second timer.
        if (this.running) {
            this.handler.post(new ReportErrorRunnable(this));
            Log.alwaysError(AlertReplay.class.getName(), "ERROR : cannot start replay (object already in use)");
            Log.alwaysError(AlertReplay.class.getName(), "ERROR : cannot start replay (object already in use)");
            return false;
        }
        this.cursor = 0;
        this.timer = new Timer();
        this.timer.scheduleAtFixedRate(createTimerTask(), 3000, 3000);
        this.running = true;
        Log.restricted(AlertReplay.class.getName(), MessageBuilder.build("Replay of file ").append(this.filePath).append(" has started").toString());
        return true;
    }

    @Override
    public final void stop() {
        if (this.timer != null) {
            this.timer.cancel();
        }
        this.running = false;
        // -1 marks the replay as stopped. A tick that still runs afterwards finds no list and a
        // negative cursor, and calls stop again instead of wrapping.
        this.cursor = -1;
        this.alerts = null;
    }

    public final class AlertReplayTask extends TimerTask {

        @Override
        public final void run() {
            ArrayList alertList = AlertReplay.this.alerts;
            int position = AlertReplay.this.cursor;
            // The list is read once and checked, so the null list left by stop is never read.
            if (alertList != null && position >= 0 && position < alertList.size()) {
                // With no listener, cursor is not advanced, so the same alert is tried again on
                // the next tick.
                if (AlertReplay.this.listener != null) {
                    NaoAlert naoAlert = (NaoAlert) alertList.get(position);
                    AlertReplay.this.cursor = position + 1;
                    Log.restricted("Fire alert ", naoAlert.getName());
                    AlertReplay.this.handler.post(new AlertFiredRunnable(AlertReplay.this, naoAlert));
                }
            } else if (AlertReplay.this.cursor >= 0) {
                AlertReplay.this.cursor = 0;
            } else {
                AlertReplay.this.stop();
            }
        }
    }
}
