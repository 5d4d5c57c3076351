package app.logging;

import android.os.Handler;
import android.os.Looper;

/**
 * A thread running its own looper. The subclass starts the thread and sets handler from it; work posted
 * here runs on that thread in order.
 */
public abstract class BaseLooperThread implements LooperHandle {

    /** Set by the looper thread once its looper runs; read by the starting thread while it waits. */
    protected volatile Handler handler;

    @Override
    public void post(Runnable task) {
        handler.post(task);
    }

    /** Whether the caller runs on this looper thread. */
    public boolean isCurrentThread() {
        return handler.getLooper() == Looper.myLooper();
    }

    @Override
    public abstract void postQuit();
}
