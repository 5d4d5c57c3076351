/*
 * Logs title followed directly by value, using the third argument as the log tag.
 */
package app.ui;

import logging.AppLogger;

public final class LogUtil {
    public static void log(String title, String value, String message) {
        AppLogger.log(message, title + value);
    }
}
