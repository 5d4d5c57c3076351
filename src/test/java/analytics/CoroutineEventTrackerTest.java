/*
 * Checks two rules of the sink. An upload handed to detach while another is still running is
 * dropped. A second scheduleTimeout while one is still pending leaves the first task in place.
 * Latches fix the order: the first upload blocks until released, so the second detach always lands
 * while the first runs. Counters then show which tasks actually ran.
 */
package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selbevia.origo.analytics.decode.FlushOnceTask;
import com.selbevia.origo.analytics.decode.FlushTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import org.junit.Test;

/** The MEL sync controller's task sink: one batch upload at a time, and a pending timed upload is not restarted. */
public class CoroutineEventTrackerTest {

    @Test
    public void aRunningUploadDropsTheNextAndAPendingTimeoutKeepsItsTask() throws Exception {
        CoroutineEventTracker sink = new CoroutineEventTracker();
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        AtomicInteger uploads = new AtomicInteger();
        sink.detach(new FlushTask() {
            @Override
            public Object invoke(Continuation<? super Unit> completion) {
                uploads.incrementAndGet();
                started.countDown();
                try {
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                return Unit.INSTANCE;
            }
        });
        // Waiting for started keeps the test from racing: the second detach must arrive while the
        // first upload is inside invoke, not before it begins.
        assertTrue(started.await(5, TimeUnit.SECONDS));
        // If this upload ran, uploads would read 2 at the end.
        sink.detach(new FlushTask() {
            @Override
            public Object invoke(Continuation<? super Unit> completion) {
                uploads.incrementAndGet();
                return Unit.INSTANCE;
            }
        });
        release.countDown();

        CountDownLatch timed = new CountDownLatch(2);
        AtomicInteger first = new AtomicInteger();
        // The 200 ms task is pending when the 10 ms one is scheduled, so the later, shorter
        // timeout must not take its place.
        sink.scheduleTimeout(200, flushOnce(() -> { first.incrementAndGet(); timed.countDown(); }));
        sink.scheduleTimeout(10, flushOnce(timed::countDown));
        // Only one countdown is expected, so this wait normally runs the full second and its
        // result is ignored; the count checked below shows what happened.
        timed.await(1, TimeUnit.SECONDS);

        // Expected trace: one upload ran, the 200 ms body ran once, and the 10 ms body never
        // counted down, leaving 2 − 1 = 1.
        assertEquals(1, uploads.get());
        assertEquals(1, first.get());
        assertEquals(1, timed.getCount());
    }

    /**
     * Wraps a plain Runnable as a FlushOnceTask that runs the body and completes at once with
     * Unit.
     */
    private static FlushOnceTask flushOnce(Runnable body) {
        return new FlushOnceTask() {
            @Override
            public Object invoke(Continuation<? super Unit> completion) {
                body.run();
                return Unit.INSTANCE;
            }
        };
    }
}
