/*
 * Runs four pipeline steps under Robolectric, each test with objects of its own and nothing shared
 * between them. It checks the state EndpointCheckTask reports for good and bad sessions, and that
 * CoroutineTaskRunner drops a task started while one is running. It also checks that
 * RetryingFuture ends once the policy's attempts are spent, and that runOnExecutor gives a null
 * result to the success callback on the main looper.
 */
package app.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Steps the SDK's pipelines rest on: the endpoint check, the one-task-at-a-time runner, the retrying task and the
 * background task with its result handed to the main thread. */
@RunWith(RobolectricTestRunner.class)
public class SdkTaskStepsTest {

    /**
     * Builds a Session that answers the given endpoint and open flag, so each check case is set up
     * in one call.
     */
    private static Session session(String endpoint, boolean open) {
        return new Session() {
            public String getEndpoint() { return endpoint; }
            public boolean isOpen() { return open; }
        };
    }

    @Test
    public void endpointCheckPassesOnlyASetUpClosedSession() {
        assertEquals(KeyStorage.Outcome.SUCCESS, new EndpointCheckTask(session("ep-1", false)).getState());
        // The two failing cases are a null endpoint and a session that is already open. Each must
        // throw ApiException with ENDPOINT_ERROR instead of returning a state.
        for (Session bad : new Session[]{session(null, false), session("ep-1", true)}) {
            try {
                new EndpointCheckTask(bad).getState();
                // fail() is reached only if getState returns. The AssertionError it throws is not
                // an ApiException, so the catch below does not swallow it.
                fail();
            } catch (ApiException e) {
                assertEquals(InternalErrorCode.ENDPOINT_ERROR, e.getErrorCode());
            }
        }
    }

    @Test
    public void runnerIgnoresASecondTaskWhileTheFirstRuns() throws Exception {
        CoroutineTaskRunner runner = new CoroutineTaskRunner();
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch firstDone = new CountDownLatch(1);
        AtomicInteger runs = new AtomicInteger();
        // The first task blocks on release, so it is still running when the second startTask call
        // arrives.
        runner.startTask(c -> {
            runs.incrementAndGet();
            try { release.await(); } catch (InterruptedException ignored) { }
            firstDone.countDown();
            return Unit.INSTANCE;
        });
        runner.startTask(c -> { runs.incrementAndGet(); return Unit.INSTANCE; });
        release.countDown();
        // Waits for the first task to finish; the timeout keeps a hung runner from stalling the
        // suite.
        assertTrue(firstDone.await(5, TimeUnit.SECONDS));
        // The pause gives a second task time to run if the runner had kept it, so a count of 1
        // shows it was dropped and not just late.
        Thread.sleep(100);
        assertEquals(1, runs.get());
    }

    @Test
    public void retriedTaskThatNeverSucceedsStillEnds() throws Exception {
        // the policy's delays (1 to 16 s) are run at once; the attempts stay as the policy counts them
        AtomicInteger runs = new AtomicInteger();
        // Runs every schedule() call with zero delay in the same unit, so each retry runs at once
        // on the single worker thread.
        ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1) {
            @Override
            public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
                return super.schedule(command, 0, unit);
            }
        };
        // The task always answers NO_RESULT, so every attempt counts as failed and the future goes
        // through every retry the policy allows.
        RetryingFuture future = new RetryingFuture(scheduler, () -> {
            runs.incrementAndGet();
            return RetryingFuture.NO_RESULT;
        }, RetryPolicy.defaultPolicy());
        scheduler.execute(future);
        // The result arrives within the timeout but is not done, so giving up still completes the
        // future.
        assertFalse(future.get(5, TimeUnit.SECONDS).done);
        // One first run plus getMaxRetries retries; with a max of 4 the task runs 5 times.
        assertEquals(RetryPolicy.defaultPolicy().getMaxRetries() + 1, runs.get());
        scheduler.shutdown();
    }

    @Test
    public void backgroundTaskHandsANullResultToSuccess() {
        List<Object> got = new ArrayList<>();
        // Runnable::run does the background call on the test thread, but the callbacks go through
        // the main looper. The idle() below is therefore needed before anything reaches the list.
        AsyncTasksKt.runOnExecutor(Runnable::run, () -> null,
                error -> { got.add(error); return Unit.INSTANCE; },
                result -> { got.add("success"); return Unit.INSTANCE; });
        shadowOf(Looper.getMainLooper()).idle();
        // Only "success" was recorded, so a null result is not reported through the error
        // callback.
        assertEquals(Collections.singletonList("success"), got);
    }
}
