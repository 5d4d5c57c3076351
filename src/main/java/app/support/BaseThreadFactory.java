/*
 * Starts each requested ThreadFunc on a new daemon thread that carries the given name, wrapping it
 * in a Runnable.
 */
package app.support;

import com.telmeno.naosdk.api.IPlatformThreadFactory;
import com.telmeno.naosdk.api.ThreadFunc;

public abstract class BaseThreadFactory extends IPlatformThreadFactory {

    private static final class ThreadTask implements Runnable {
        private final ThreadFunc func;

        public ThreadTask(ThreadFunc func) { this.func = func; }

        @Override
        public final void run() {
            this.func.run();
        }
    }
    @Override
    public final void createThread(String threadName, ThreadFunc threadFunc) {
        Thread t = new Thread(new ThreadTask(threadFunc), threadName);
        // As a daemon, a still-running thread does not keep the JVM alive once the non-daemon
        // threads end.
        t.setDaemon(true);
        t.start();
    }
}
