/*
 * A FutureTask that reruns its callable on a scheduler until the callable reports done or the
 * retry limit is passed. Each run calls the callable directly and treats a thrown exception as a
 * not-done result. A not-done result reschedules this same task after the current delay, and the
 * delay is then multiplied by the backoff factor. Once finished, by success or by giving up, any
 * NextStep from the last result goes to the scheduler and that result becomes the future's value.
 */
package app.logging;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;

import org.slf4j.Logger;

public class RetryingFuture extends FutureTask<RetryingFuture.RetryResult> {

    /* Class for internal communication between subtasks and retrying scheduler */
    public static class RetryResult {

        public final boolean done;
        public final NextStep nextStep;

        public RetryResult(boolean done, NextStep nextStep) {
            this.done = done;
            this.nextStep = nextStep;
        }
    }

    private static final Logger LOG = LoggerCache.getLogger(RetryingFuture.class);

    public static final RetryResult NO_RESULT = new RetryResult(false, null);

    private final ScheduledExecutorService scheduler;
    private final Callable<RetryingFuture.RetryResult> callable;
    private final RetryPolicy retryPolicy;
    private int currentDelay;
    private int attempts = 0;

    public RetryingFuture(ScheduledExecutorService scheduler,
                   Callable<RetryingFuture.RetryResult> callable,
                   RetryPolicy retryPolicy) {
        super(callable);
        this.callable = callable;
        this.scheduler = scheduler;
        this.retryPolicy = retryPolicy;
        currentDelay = retryPolicy.getInitialDelay();

    }

    private void scheduleNext() {
        scheduler.schedule(this, currentDelay, retryPolicy.getTimeUnit());
        // With an initial delay of 100 and a factor of 2, the waits are 100, 200, 400 and so on,
        // each in the policy's time unit.
        currentDelay *= retryPolicy.getBackoffFactor();
    }

    private void dispatchResult(NextStep nextStep) {
        if (nextStep != null) {
            scheduler.execute(new NextStepRunner(nextStep));
        }
    }

    @Override
    public void run() {
        RetryResult result = RetryingFuture.NO_RESULT;
        try {
            result = callable.call();
        } catch (Exception e) {
            LOG.getClass();
        }
        if (!result.done) {
            attempts++;
            // With max retries of 3, the fourth failed run gives up, so the callable runs at most
            // four times.
            if (attempts > retryPolicy.getMaxRetries()) {
                retryPolicy.getMaxRetries();
                LOG.getClass();
                dispatchResult(result.nextStep);
                set(result);
            } else {
                LOG.getClass();
                scheduleNext();
            }
        } else {
            dispatchResult(result.nextStep);
            set(result);
        }
    }

}
