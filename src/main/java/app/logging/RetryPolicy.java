package app.logging;

import java.util.concurrent.TimeUnit;

/** How a RetryingFuture retries a task that is not done: the first delay, its growth per attempt and the cap. */
public class RetryPolicy {
    private final int initialDelay;
    private final int backoffFactor;
    private final TimeUnit timeUnit;
    private final int maxRetries;

    private RetryPolicy(int initialDelay, int backoffFactor, TimeUnit timeUnit, int maxRetries) {
        this.initialDelay = initialDelay;
        this.backoffFactor = backoffFactor;
        this.timeUnit = timeUnit;
        this.maxRetries = maxRetries;
    }

    /** 1, 2, 4, 8 and 16 seconds apart, five retries. */
    public static RetryPolicy defaultPolicy() {
        return new RetryPolicy(1, 2, TimeUnit.SECONDS, 5);
    }

    public int getInitialDelay() {
        return initialDelay;
    }

    public int getBackoffFactor() {
        return backoffFactor;
    }

    public TimeUnit getTimeUnit() {
        return timeUnit;
    }

    public int getMaxRetries() {
        return maxRetries;
    }
}
