/*
 * Sends log messages to a remote log channel through a shared thread pool, after several checks.
 * logMessage reads lncId from the CpHeaderConfig singleton while holding that object's lock, and
 * drops the message if the id is empty. It then counts the send under the class lock and stops
 * once the counter passes 10. Next it maps the priority to a level name. If the application is
 * known and the network is up, it submits a LogTask to the singleton executor. Submission problems
 * go to logSendFailure, which only writes a debug line.
 */
package com.cyvirio.android.acetm.common.internal;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.cyvirio.ace.common.config.SdkConfig;
import com.cyvirio.ace.common.config.SdkInstance;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public final class AsyncLogger {

    /**
     * Process-wide count of messages that passed the id check. It is read and incremented only
     * under the AsyncLogger.class lock, and this class never resets it.
     */
    public static int sendCount = 0;
    public final ExecutorService executor;

    /**
     * The pool has one thread per available processor, for example 8 threads on an 8-core device.
     * This class never shuts the pool down.
     */
    public AsyncLogger() {
        this.executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    }

    /**
     * The holder is initialized on first access, so the pool's threads are created only when the
     * first message reaches the submit step.
     */
    public static final class InstanceHolder {
        public static final AsyncLogger INSTANCE = new AsyncLogger();
    }

    public static void logAssert(final String tag, final String msg) {
        logMessage(Log.ASSERT, tag, msg);
    }

    public static void logMessage(final int priority, final String tag, final String msgBody) {
        final CpHeaderConfig cpHeaderConfig = CpHeaderConfig.InstanceHolder.INSTANCE;
        final String lncId;
        synchronized (cpHeaderConfig) {
            lncId = cpHeaderConfig.lncId;
        }

        if (TextUtils.isEmpty(lncId)) {
            if (SdkCore.isLoggable(Log.DEBUG)) {
                Log.d("fdm", "[SDK] appkey is empty");
            }
            return;
        }
        synchronized (AsyncLogger.class) {
            // The check and the increment share one lock, so two callers cannot both slip past the
            // limit. Counts 0 through 10 pass, so eleven messages get through and the twelfth is
            // refused. Messages later dropped for being offline or having no application still
            // count.
            if (sendCount > 10) {
                if (SdkCore.isLoggable(Log.DEBUG)) {
                    Log.d("fdm", "[SDK] LNC 전송 최대값을 초과 했습니다.");
                }
                return;
            }
            sendCount++;
        }

        // A priority outside the six Log constants keeps the "VERBOSE" default.
        String logLevel = "VERBOSE";
        switch (priority) {
            case Log.VERBOSE:
                logLevel = "VERBOSE";
                break;
            case Log.ASSERT:
                logLevel = "ASSERT";
                break;
            case Log.DEBUG:
                logLevel = "DEBUG";
                break;
            case Log.ERROR:
                logLevel = "ERROR";
                break;
            case Log.INFO:
                logLevel = "INFO";
                break;
            case Log.WARN:
                logLevel = "WARN";
                break;
            default:
                break;
        }

        final SdkConfig sdkConfig = SdkInstance.instance;
        final Application app = sdkConfig != null ? sdkConfig.application : null;
        // Without an SdkConfig or application the message is dropped with no log output, though it
        // has already been counted.
        if (app != null) {
            if (!NetworkUtils.isNetworkAvailable(app)) {
                // Offline, the message goes to logcat only when the SDK threshold is VERBOSE or
                // DEBUG (values 2 and 3, below INFO's 4). It is never queued for sending later.
                if (SdkCore.logLevel < Log.INFO) {
                    Log.println(priority, tag, "{ \"network\": \"offline\" }");

                    if (!TextUtils.isEmpty(msgBody)) {
                        Log.println(priority, tag, msgBody);
                    }
                }
                return;
            }

            final LogTask task = new LogTask(msgBody, tag, logLevel, priority);

            try {
                final AsyncLogger instance = InstanceHolder.INSTANCE;
                // A shut-down executor is reported instead of being submitted to. submit can still
                // reject the task if shutdown happens between this check and the call; the catch
                // below handles that.
                if (instance.executor.isShutdown()) {
                    logSendFailure(new Exception("executorService is shutdowned."));
                } else if (instance.executor.isTerminated()) {
                    logSendFailure(new Exception("executorService is terminated."));
                } else {
                    instance.executor.submit(task);
                }
            } catch (RejectedExecutionException | NullPointerException e) {
                logSendFailure(e);
            }
        }
    }

    public static void logSendFailure(final Throwable th) {
        if (SdkCore.isLoggable(Log.DEBUG)) {
            Log.d("fdm", "[SDK] LNC send failed", th);
        }
    }
}
