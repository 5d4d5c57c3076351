package history;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import app.util2.LogWrapper;
import logging.AppLogger;

/**
 * The history of reader openings: one line each (when, the outcome, the reader and opening, the user) in
 * history.txt beside the app's log files, which the log screen lists.
 */
public final class HistoryLog {
    private static final String FILE = "history.txt";

    /** Makes sure the log directory the history is kept in exists. */
    public void prepare() {
        if (LogWrapper.logDirectory != null) {
            new File(LogWrapper.logDirectory).mkdirs();
        }
    }

    public static void addEntry(String time, String status, String details, String userId) {
        if (LogWrapper.logDirectory == null) {
            return;
        }
        try (Writer writer = new FileWriter(new File(LogWrapper.logDirectory, FILE), true)) {
            writer.write(time + "; " + status + "; " + details + "; " + userId + "\n");
        } catch (IOException e) {
            AppLogger.log("HistoryLog", "history not written : " + e.getMessage());
        }
    }
}
