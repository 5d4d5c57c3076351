package logging;

import android.util.Log;

import app.util2.LogWrapper;

/**
 * The app's log: each line goes to logcat while the "show logcat" setting is on, and to the
 * app's log file (LogWrapper) that the log screen shows and the settings screen mails.
 */
public final class AppLogger {
    /** Set from the setting key_show_logcat when a screen starts. */
    public static boolean showLogcat = true;

    private AppLogger() {
    }

    public static void log(String tag, String message) {
        if (showLogcat) {
            Log.d(tag, String.valueOf(message));
        }
        if (LogWrapper.logger != null) {
            LogWrapper.logger.info(tag + " : " + message + "\n");
        }
    }
}
