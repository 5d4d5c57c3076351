/*
 * Holds the state shared by the replay subclasses. This is the replayed file's absolute path under
 * the app's external ".nao" directory, and a listener that each subclass casts to its own callback
 * type. It also holds a Handler on the main looper, plus the cursor, running flag and Timer that
 * the subclasses' start and stop manage.
 */
package app.replay;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;

import java.io.File;
import java.util.Timer;

public abstract class ReplayEmulator {
    public Handler handler;
    public String filePath;
    public Object listener;
    public int cursor;
    public boolean running;
    public Timer timer;

    public ReplayEmulator(Object obj, ContextWrapper contextWrapper) {
        File externalFilesDir = contextWrapper.getExternalFilesDir(".nao");
        Context applicationContext = contextWrapper.getApplicationContext();
        this.handler = new Handler(applicationContext.getMainLooper());
        this.running = false;
        // getFileName is called from this constructor before the subclass body runs, so overrides
        // must not use subclass fields.
        this.filePath = new File(externalFilesDir, getFileName()).getAbsolutePath();
        this.listener = obj;
    }

    // Name of the replayed file inside the ".nao" external files directory
    public abstract String getFileName();

    public abstract boolean start();

    public abstract void stop();
}
