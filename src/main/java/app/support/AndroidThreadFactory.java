/*
 * Android thread support: isMainThread compares the calling thread's Looper with the main Looper,
 * and postToUIThread wraps a ThreadFunc and queues it on a Handler bound to that Looper.
 */
package app.support;

import android.os.Handler;
import android.os.Looper;

import com.telmeno.naosdk.api.ThreadFunc;

public final class AndroidThreadFactory extends BaseThreadFactory {
    public static Looper mainLooper = Looper.getMainLooper();
    public Handler handler = new Handler(mainLooper);

    private static final class MainThreadTask implements Runnable {
        private final ThreadFunc func;

        public MainThreadTask(ThreadFunc func) {
            this.func = func;
        }

        @Override
        public final void run() {
            this.func.run();
        }
    }

    @Override
    public final boolean isMainThread() {
        // Threads without a Looper get null from myLooper, so they report false.
        return Looper.myLooper() == mainLooper;
    }

    @Override
    public final void postToUIThread(ThreadFunc func) {
        // post returns at once, and the task runs later on the main thread, in queue order.
        this.handler.post(new MainThreadTask(func));
    }
}
