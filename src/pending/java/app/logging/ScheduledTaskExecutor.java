/*
 * Runs ExecutableTasks on one private scheduler thread, each wrapped in a TaskRunner that also
 * receives the supplied Executor. submit hands work over without tracking it, and schedule wraps
 * the task in a RetryingFuture under the default retry policy. enqueue keeps a single tracked
 * runner and refuses new work with SDK_BUSY while that runner has not finished. The synchronized
 * methods guard the current field.
 */
package app.logging;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.slf4j.Logger;

public class ScheduledTaskExecutor implements TaskExecutor {

    private static final Logger LOG = LoggerProvider.loggerFor(ScheduledTaskExecutor.class);
    private final ScheduledExecutorService scheduler =
            Executors.newSingleThreadScheduledExecutor(ScheduledTaskExecutor::createThread);
    private TaskRunner current;
    private final Executor executor;

    public ScheduledTaskExecutor(Executor executor) {
        this.executor = executor;
    }

    private static Thread createThread(Runnable runnable) {
        return new Thread(runnable, u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("",
                (char) (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() ^ 0x756cc),
                (char) (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() ^ 0x7f185ee2)));
    }

    @Override
    public synchronized void submit(ExecutableTask task) {
        LOG.getClass();
        scheduler.execute(new TaskRunner(task, executor));
    }

    @Override
    public void schedule(ExecutableTask task) {
        LOG.getClass();
        scheduler.execute(new RetryingFuture(scheduler, new RetryableTaskCall(this, task),
                RetryPolicy.defaultPolicy()));
    }

    @Override
    public synchronized void enqueue(ExecutableTask task) {
        LOG.getClass();
        if (isBusy()) {
            throw new ApiException(InternalErrorCode.SDK_BUSY);
        }
        current = new TaskRunner(task, executor);
        scheduler.execute(current);
    }

    @Override
    public synchronized boolean isBusy() {
        // Not busy when no task has been enqueued yet or the last enqueued one has finished;
        // submit and schedule never change this.
        return !(current == null || current.isFinished());
    }
}
