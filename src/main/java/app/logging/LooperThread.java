/*
 * Runs an Android Looper on its own named thread and exposes the Handler bound to that looper.
 * create starts the thread and waits until the runner has assigned the inherited handler field.
 * postQuit posts a task that quits the looper from inside its own thread, which ends Looper.loop
 * and lets isRunning turn false.
 */
package app.logging;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Semaphore;

import org.slf4j.Logger;

public class LooperThread extends BaseLooperThread {

    private static final Logger LOG = LoggerCache.getLogger(LooperThread.class);
    private final Thread thread = new LooperRunner();
    private final Semaphore startSignal;

    public class QuitLooperTask implements Runnable {

        private QuitLooperTask() {
        }

        @Override
        public void run() {
            try {
                LOG.getClass();
                handler.getLooper().quit();
            } catch (Exception e) {
                /* NOP */
            }
        }
    }

    public LooperThread(String threadName) {
        thread.setName(threadName);
        startSignal = new Semaphore(0);
    }

    private LooperHandle startAndAwait() {
        thread.start();
        // tryAcquire returns at once, so this loop keeps polling the handler field until the
        // runner thread has set it.
        while (handler == null) {
            startSignal.tryAcquire();
        }
        return this;
    }

    public static final LooperHandle create(String name) {
        return new LooperThread(name).startAndAwait();
    }

    @Override
    public void postQuit() {
        handler.post(new QuitLooperTask());
    }

    public boolean isRunning() {
        return thread.isAlive();
    }

    public class LooperRunner extends Thread {

        @Override
        public void run() {
            Looper.prepare();
            handler = new Handler();
            startSignal.release();
            Looper.loop();
        }
    }

}
