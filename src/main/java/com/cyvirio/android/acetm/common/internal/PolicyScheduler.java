/*
 * Runs the periodic policy request on a single-threaded scheduled executor owned by one shared
 * instance. schedulePolicyRequest first checks the executor, then schedules a task that builds a
 * request with the context and hands it to TaskDispatcher, repeating every policyIntervalSeconds.
 * restartPolicyRequest cancels the current task first and reschedules it with a full interval of
 * delay. The static repeatTask is the shared handle to the current schedule, and any exception in
 * a run shuts the executor down for good.
 */
package com.cyvirio.android.acetm.common.internal;

import android.content.Context;
import android.util.Log;

import com.cyvirio.ace.common.config.SdkConfig;
import com.cyvirio.ace.common.config.SdkInstance;

import app.config.DoneCallback;
import app.policy.TaskDispatcher;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 정책 요청 작업을 주기적으로 예약하고 중지합니다.
 */
public final class PolicyScheduler {
    public final static class PolicySchedulerHolder {
        public final static PolicyScheduler INSTANCE = new PolicyScheduler();
    }

    /**
     * 21600 seconds is 6 hours. The value is read at each scheduling call, so a change affects
     * only schedules made afterwards.
     */
    public static long policyIntervalSeconds = 21600;
    /**
     * Handle to the most recent schedule; it is null before the first one and after
     * stopPolicyRequest shuts the executor down.
     */
    public static ScheduledFuture<?> repeatTask;

    /**
     * With one thread, runs never overlap, and a run waits for the previous one to finish.
     */
    public ScheduledThreadPoolExecutor executor;

    public PolicyScheduler() {
        // Create a thread pool with 1 thread
        this.executor = new ScheduledThreadPoolExecutor(1);
    }

    /**
     * 기존 스케쥴 작업을 취소후 정책 재요청을 처리합니다.
     */
    public static synchronized void restartPolicyRequest(Context context) {
        if (PolicySchedulerHolder.INSTANCE.executor == null) {
            AsyncLogger.logMessage(Log.ASSERT, "hpa", "ScheduledThreadPoolExecutor is released. Can not request policy.");
            return;
        }
        // repeatTask is null when nothing is scheduled yet. cancel(false) lets
        // a run that is already in progress finish.
        if (repeatTask != null) {
            SdkCore.log(Log.DEBUG, "hpa", "Previous task canceled: " + repeatTask.cancel(false));
        }
        // Uses the full interval as the initial delay, so by default the first new request comes
        // 21600 s later, with no callback attached.
        schedulePolicyRequest(context, policyIntervalSeconds, null);
    }

    /**
     * initialDelay 초 후부터 policyIntervalSeconds 초 간격으로 정책 요청을 반복합니다.
     */
    public static synchronized void schedulePolicyRequest(Context context, long initialDelay, final DoneCallback callback) {
        PolicyScheduler prePolicyRequest = PolicySchedulerHolder.INSTANCE;

        // Each check ends without scheduling anything; a given callback receives a failure JSON
        // with a separate result code for each case.
        if (prePolicyRequest.executor == null) {
            if (callback != null) {
                callback.when(JsonHelper.buildFailJsonWithMessage(
                        SdkConfig.ResultCode.ExecutorNotInitAtPolicy,
                        "not init executor."));
            }
            AsyncLogger.logMessage(Log.ASSERT, "hpa", "ScheduledThreadPoolExecutor is released. Can not request policy.");
            return;
        } else if (prePolicyRequest.executor.isShutdown()) {
            SdkCore.log(Log.DEBUG, "hpa", "already shutdown executor.");
            if (callback != null) {
                callback.when(JsonHelper.buildFailJsonWithMessage(
                        SdkConfig.ResultCode.ExecutorWasShutdownedAtPolicy,
                        "already shutdown executor."));
            }
            return;
        } else if (prePolicyRequest.executor.isTerminated()) {
            SdkCore.log(Log.DEBUG, "hpa", "already terminated executor.");
            if (callback != null) {
                callback.when(JsonHelper.buildFailJsonWithMessage(
                        SdkConfig.ResultCode.ExecutorWasTerminatedAtPolicy,
                        "already terminated executor."));
            }
            return;
        }

        // An existing task is not cancelled here, only its handle replaced. restartPolicyRequest
        // is the path that cancels first.
        if (repeatTask != null) {
            SdkCore.log(Log.INFO, "hpa", "enabled repeat policy function.");
        }

        final Context _context = context;

        // With a fixed delay, each wait counts from the end of the previous run. The same callback
        // goes to every run, so it may be called once per interval.
        repeatTask = prePolicyRequest.executor.scheduleWithFixedDelay(
                new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            SdkCore.log(Log.INFO, "hpa", "Start request policy.");
                            SdkConfig config = SdkInstance.instance;
                            // A null SdkInstance.instance or null options is reported through the
                            // callback, and the schedule keeps running.
                            if ((config != null ? config.options : null) != null) {
                                ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();
                                // ConcurrentHashMap rejects null values, so a null context is left
                                // out instead of being put.
                                if (_context != null) {
                                    params.put("context", _context);
                                }
                                RequestTask task = TaskDispatcher.createTask(1000, params, callback);
                                // The task goes to the TaskExecutor singleton together with the
                                // same callback.
                                TaskDispatcher.deliver(TaskExecutor.SingletonHolder.INSTANCE, task, callback);
                            } else {
                                if (callback != null) {
                                    callback.when(JsonHelper.buildFailJsonWithMessage(
                                            SdkConfig.ResultCode.DoNotImplement_to_IACECommonAPI,
                                            "SDK is maybe that don't initialize."));
                                }
                            }
                        } catch (Exception e) {
                            ErrorInfo errorInfo = new ErrorInfo(e, "was occurred exception at request policy.");
                            AsyncLogger.logMessage(Log.ASSERT, "hpa", errorInfo.toString());

                            // This shuts down the very executor this task runs on, and by default
                            // that cancels the periodic schedule, so one failure ends all later
                            // policy requests.
                            stopPolicyRequest();

                            if (callback != null) {
                                callback.when(JsonHelper.buildFailJsonWithMessage(
                                        SdkConfig.ResultCode.OccurredExceptionAtPolicy,
                                        "was occurred exception at request policy."));
                            }
                        }
                    }
                },
                initialDelay,
                policyIntervalSeconds, TimeUnit.SECONDS);
    }

    /**
     * Shutdown is one-way. Only the branch that actually shuts down clears repeatTask; the other
     * branches only log the current state.
     */
    public static void stopPolicyRequest() {
        PolicyScheduler prePolicyRequest = PolicySchedulerHolder.INSTANCE;

        if (prePolicyRequest.executor == null) {
            AsyncLogger.logMessage(Log.ERROR, "hpa", "ScheduledThreadPoolExecutor is released. Can not shutdown.");
            return;
        }

        // isTerminating means shutdown was requested but running work has not yet finished.
        if (prePolicyRequest.executor.isTerminating()) {
            SdkCore.logDebug("hpa", "releasing repeat policy function.");
        } else if (!prePolicyRequest.executor.isShutdown()) {
            SdkCore.logInfo("hpa", "shutdown repeat policy function.");
            prePolicyRequest.executor.shutdown();
            repeatTask = null;
        } else if (prePolicyRequest.executor.isShutdown()) {
            SdkCore.logDebug("hpa", "shutdown repeat policy function.");
        } else if (!prePolicyRequest.executor.isTerminated()) {
            AsyncLogger.logMessage(Log.ERROR, "hpa", "failed shutdown repeat policy function.");
        } else {
            SdkCore.logDebug("hpa", "terminated repeat policy function.");
        }
    }

}
