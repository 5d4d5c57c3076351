/*
 * Sets up a file-backed java.util.logging Logger once, when the class loads, under the app's first
 * external files directory. Each record is stamped with the local time and written only to
 * rotating files.
 */
package app.util2;

import android.util.Log;

import com.fenletia.officealive.my.MyApplication;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public final class LogWrapper  {
    public static final Date scratchDate = new Date();

    public static final SimpleDateFormat timestampFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS: ", Locale.getDefault());

    public static Logger logger;
    public static FileHandler fileHandler = null;

    public static String logDirectory;

    static {
        try {
            logDirectory = androidx.core.content.ContextCompat.getExternalFilesDirs(MyApplication.appContext.getApplicationContext(), null)[0].getAbsolutePath();
            // Pattern %g is the generation number: up to 7 files of 5 * 1024 * 1024 = 5,242,880
            // bytes each, appending to existing files.
            fileHandler = new FileHandler(logDirectory + File.separator +"officealive_log_%g.txt", 5 * 1024 * 1024, 7, true);
            fileHandler.setFormatter(new Formatter() {
                public String format(LogRecord record) {
                    // The shared scratchDate is reset on each record, so the stamp is the time of
                    // formatting rather than the record's own time.
                    scratchDate.setTime(System.currentTimeMillis());
                    StringBuilder sb = new StringBuilder(80);
                    sb.append(timestampFormat.format(scratchDate));
                    sb.append(record.getMessage());
                    return sb.toString();
                }
            });
            logger = Logger.getLogger(LogWrapper.class.getName());
            logger.addHandler(fileHandler);
            logger.setLevel(Level.ALL);
            // Without parent handlers, records skip the console and go only to the file.
            logger.setUseParentHandlers(false);

            Log.e("LogWrapper", "init success");
        }
        catch (IOException e) {
            // If the file handler cannot be opened, logger stays null.
            Log.e("LogWrapper", "init failure : " + e);
        }
    }
}
