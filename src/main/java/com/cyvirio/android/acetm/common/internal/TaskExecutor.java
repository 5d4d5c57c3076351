/*
 * Runs RequestTasks one at a time on a single background thread. enqueue wraps each task in a
 * Runnable that calls applyCode, and when the CompletionListener fires it logs and calls onStart.
 * If the executor is shut down, terminated or rejects the submission, the task's onFailed is
 * called instead. A shared instance is reached through SingletonHolder, which ExecutorProvider
 * selects while the SDK is enabled.
 */
package com.cyvirio.android.acetm.common.internal;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public final class TaskExecutor implements TaskCallback {

    public final String logTag = TaskExecutor.class.getSimpleName();
    /**
     * A single worker thread keeps tasks in submission order and never runs two at once.
     */
    public final ExecutorService executorService = Executors.newSingleThreadExecutor();

    public static final class SingletonHolder {
        public static final TaskExecutor INSTANCE = new TaskExecutor();
    }

    @Override
    public final void enqueue(RequestTask task) {
        if (task == null) {
            return;
        }

        Runnable runnable = new Runnable() {
            @Override
            public final void run() {
                // onStart runs only once applyCode invokes the listener, on whatever thread makes
                // that call.
                task.applyCode(new CompletionListener() {
                    @Override
                    public final void onCompleted() {
                        SdkCore.log(Log.VERBOSE, logTag, String.format(Locale.getDefault(), "%d, in Task runnable callback.", task.startTimeNanos));
                        task.onStart();
                    }
                });
            }
        };

        try {
            // This check runs before submit so that a stopped executor reports a specific message
            // through onFailed.
            if (executorService.isShutdown() || executorService.isTerminated()) {
                Exception e;
                if (executorService.isShutdown()) {
                    e = new Exception("executorService is shutdowned.");
                } else if (executorService.isTerminated()) {
                    e = new Exception("executorService is terminated.");
                } else {
                    return;
                }
                task.onFailed(e);
                return;
            }

            SdkCore.log(Log.DEBUG, logTag, String.format(Locale.getDefault(), "%d, 전송큐에 Task 를 추가합니다.", task.startTimeNanos));
            SdkCore.log(
                    Log.DEBUG,
                    logTag,
                    String.format(
                            Locale.getDefault(),
                            "%d, desc: %s, create time: %s",
                            task.startTimeNanos,
                            task.getTypeName(),
                            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.KOREA).format(task.createTime)
                    ));
            executorService.submit(runnable);
        } catch (RejectedExecutionException | NullPointerException e) {
            // A rejected submission, or a NullPointerException raised while logging or submitting,
            // is passed to the task's onFailed.
            task.onFailed(e);
        }
    }
}
