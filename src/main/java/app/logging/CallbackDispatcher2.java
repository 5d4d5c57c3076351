/*
 * Keeps one dispatcher per application context, looked up or created under a class-wide lock.
 * Every task goes to a handler on the main looper, so callbacks run there in posting order.
 * Receivers are stored as receiver and event-class pairs; post copies that list under the instance
 * lock and then delivers each event on the main thread.
 */
package app.logging;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.assaabloy.mobilekeys.api.EventReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Runs the SDK's callbacks on the main thread and delivers its events to the receivers registered for
 * the event's class. One per application context.
 */
public final class CallbackDispatcher2 {
    /**
     * A WeakHashMap entry goes away once its context key is no longer strongly reachable
     * elsewhere.
     */
    private static final Map<Context, CallbackDispatcher2> INSTANCES = new WeakHashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Object[]> receivers = new ArrayList<>();

    private CallbackDispatcher2() {
    }

    public static synchronized CallbackDispatcher2 getInstance(Context context) {
        CallbackDispatcher2 dispatcher = INSTANCES.get(context);
        if (dispatcher == null) {
            dispatcher = new CallbackDispatcher2();
            INSTANCES.put(context, dispatcher);
        }
        return dispatcher;
    }

    public void dispatch(Runnable runnable) {
        handler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public void removeCallbacks(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    public synchronized void register(EventReceiver receiver, Class<?> eventClass) {
        // Registering the same pair twice adds two entries, so each matching event reaches that
        // receiver twice.
        receivers.add(new Object[]{receiver, eventClass});
    }

    public synchronized void unregister(EventReceiver receiver, Class<?> eventClass) {
        // Walking backwards keeps remove(i) from skipping the next entry, so every duplicate of
        // the pair is removed.
        for (int i = receivers.size() - 1; i >= 0; i--) {
            if (receivers.get(i)[0] == receiver && receivers.get(i)[1] == eventClass) {
                receivers.remove(i);
            }
        }
    }

    /** Hands the event to every receiver registered for its class, on the main thread. */
    public void post(final Object event) {
        final List<Object[]> targets;
        synchronized (this) {
            // The snapshot fixes the receivers for this event and lets delivery run outside the
            // lock.
            targets = new ArrayList<>(receivers);
        }
        dispatch(() -> {
            for (Object[] entry : targets) {
                // isInstance also matches subclasses, so a receiver registered for Object gets
                // every event.
                if (((Class<?>) entry[1]).isInstance(event)) {
                    ((EventReceiver) entry[0]).onEvent(event);
                }
            }
        });
    }
}
