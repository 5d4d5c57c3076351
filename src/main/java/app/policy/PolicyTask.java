/*
 * Fetches the remote policy and copies its response headers into SDK-wide state. applyCode only
 * captures an optional Context from the copied params and signals completion. onStart then builds
 * a DefaultTaskRunner with PolicyUrlProvider and a header provider, and routes success to
 * onCompleted and errors to onFailed. Both handlers do their work in a runnable given to
 * AppLogger.post: a 200 response fills the CpHeaderConfig singleton and may stop, retime or
 * restart the policy scheduler. A non-null response or a failure ends by sending a JSON result to
 * the done callback if one is set.
 */
package app.policy;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.config.DoneCallback;
import app.runtime.AppLogger;

import com.cyvirio.ace.common.config.SdkConfig;
import com.cyvirio.ace.common.config.SdkInstance;
import com.cyvirio.android.acetm.common.internal.CpHeaderConfig;
import com.cyvirio.android.acetm.common.internal.DefaultTaskRunner;
import com.cyvirio.android.acetm.common.internal.FailedLogStorage;
import com.cyvirio.android.acetm.common.internal.HttpRequester;
import com.cyvirio.android.acetm.common.internal.JsonHelper;
import com.cyvirio.android.acetm.common.internal.PolicyHandler;
import com.cyvirio.android.acetm.common.internal.PolicyScheduler;
import com.cyvirio.android.acetm.common.internal.RequestTask;
import com.cyvirio.android.acetm.common.internal.ResponseData;
import com.cyvirio.android.acetm.common.internal.ResponseListener;
import com.cyvirio.android.acetm.common.internal.SdkCore;
import com.cyvirio.android.acetm.common.internal.SdkStatus;
import com.cyvirio.android.acetm.common.internal.CompletionListener;
import com.cyvirio.android.acetm.common.internal.WildcardSetting;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PolicyTask extends RequestTask {
    /**
     * Tag for the task-progress log lines; header parsing logs under "nmq" instead.
     */
    public final String logTag = PolicyTask.class.getSimpleName();
    public ConcurrentHashMap<String, Object> params;
    /**
     * Stays null until applyCode finds a "context" entry. The header provider reads it when the
     * request is made, so CP-Application-Id is only sent if applyCode ran before onStart.
     */
    public Context context = null;

    public PolicyTask(int type, ConcurrentHashMap<String, Object> params, DoneCallback doneCallback) {
        super(type, doneCallback);
        // A null map, or any null key or value in it, makes putAll throw NullPointerException,
        // because the copy is a ConcurrentHashMap.
        this.params = new ConcurrentHashMap<>();
        this.params.putAll(params);
    }

    @Override
    public final void applyCode(CompletionListener callback) {
        super.applyCode(callback);

        if (params != null) {
            if (params.containsKey("context")) {
                // The entry must be a Context; anything else throws ClassCastException here.
                context = (Context)params.get("context");
            }
        }

        // Completion is signalled as soon as the context is captured; the network request itself
        // begins only in onStart.
        callback.onCompleted();
    }

    @Override
    public final JSONObject toJson() throws JSONException {
        throw null;
    }

    @Override
    public final void onStart() {

        HttpRequester taskRunner = new DefaultTaskRunner();
        taskRunner.urlProvider = new PolicyUrlProvider();
        // The header map is rebuilt on every getHeaders call, so CP-Request-Time is the wall-clock
        // milliseconds at that call, not at task creation.
        taskRunner.headerProvider = new HttpRequester.HeaderProvider() {
            @Override
            public ConcurrentHashMap<String, String> getHeaders() {
                ConcurrentHashMap<String, String> headers = new ConcurrentHashMap<>();
                // Without a context the CP-Application-Id header is simply left out.
                if (context != null) {
                    headers.put("CP-Application-Id", context.getPackageName());
                }

                // CP-Request-Cid and CP-Request-Id both carry the SDK key; ConcurrentHashMap.put
                // throws NullPointerException if getSdkKey returns null.
                headers.put("CP-Request-Cid", SdkInstance.getSdkKey());
                headers.put("CP-Request-Platform", "android");
                headers.put("CP-Request-Id", SdkInstance.getSdkKey());
                headers.put("CP-Request-Time", Long.toString(System.currentTimeMillis()));
                headers.put("CP-Request-Version", "02.02.03");

                return headers;
            }
        };
        // Success goes to onCompleted and errors go to onFailed, so each outcome reaches exactly
        // one of the two handlers.
        taskRunner.execute(new ResponseListener() {
            @Override
            public void onSuccess(ResponseData responseData) {
                onCompleted(responseData);
            }

            @Override
            public void onError(Throwable e) {
                onFailed(e);
            }
        });
    }

    @Override
    public final void onCompleted(final ResponseData responseData) {

        super.onCompleted(responseData);

        // This method only posts a runnable; the response handling below runs whenever
        // AppLogger.post runs it.
        AppLogger.post(new Runnable() {
            @Override
            public void run() {
                // A null response falls back to applyPolicy(true, false) under the SdkStatus class
                // lock and returns early, so it skips disableSdk and never calls the done
                // callback.
                if (responseData == null) {

                    SdkCore.log(Log.DEBUG, logTag, String.format(Locale.getDefault(), "%d, response is null.", startTimeNanos));

                    synchronized (SdkStatus.class) {
                        PolicyHandler settings = SdkInstance.getSettings();
                        if (settings != null) {
                            settings.applyPolicy(true, false);
                        }
                    }
                    return;
                }

                WildcardSetting wildcardSetting = WildcardSetting.WildcardSettingHolder.INSTANCE;

                // All header handling runs under the WildcardSetting singleton's lock, and each
                // CpHeaderConfig field write also takes that config's own lock.
                synchronized (wildcardSetting) {

                    SdkCore.log(Log.VERBOSE, "nmq", "policy response: " + responseData.toString());

                    // A non-200 response is only logged; the config is left unchanged, but
                    // disableSdk and the done callback still run below.
                    if (responseData.responseCode == 200) {
                        SdkCore.log(Log.INFO, "nmq", "Receive policy.");
                        SdkConfig sdkConfig = SdkInstance.instance;
                        // The application may be null, and then the failed-log wipe and the
                        // scheduler restart below are skipped.
                        Application application = sdkConfig != null ? sdkConfig.application : null;

                        // Headers are looked up in a HashMap, so the names must match the exact
                        // spellings used below, including case.
                        HashMap<String, String> headers = responseData.headers;

                        CpHeaderConfig cpHeaderConfig;

                        // A Cp-Allow header, even with an empty value, stores the value ("" when
                        // null or empty) and stops the repeating policy request unless the
                        // wildcard setting is active.
                        if (headers.containsKey("Cp-Allow")) {
                            String value = headers.get("Cp-Allow");
                            cpHeaderConfig = CpHeaderConfig.InstanceHolder.INSTANCE;
                            synchronized (cpHeaderConfig) {
                                cpHeaderConfig.allow = TextUtils.isEmpty(value) ? "" : value;
                            }

                            if (!wildcardSetting.isWildcard()) {
                                PolicyScheduler.stopPolicyRequest();
                            }
                        }

                        if (headers.containsKey("Cp-App")) {
                            String value = headers.get("Cp-App");

                            if (!TextUtils.isEmpty(value)) {
                                try {
                                    cpHeaderConfig = CpHeaderConfig.InstanceHolder.INSTANCE;
                                    // Negative numbers clamp to 0, so "-5" gives 0 and "42" gives
                                    // 42. An empty or non-numeric value such as "abc" leaves appId
                                    // unchanged.
                                    int parseInt = Integer.parseInt(value);
                                    synchronized (cpHeaderConfig) {
                                        cpHeaderConfig.appId = parseInt < 0 ? 0 : parseInt;
                                    }
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        if (headers.containsKey("Cp-Cid")) {
                            String value = headers.get("Cp-Cid");

                            cpHeaderConfig = CpHeaderConfig.InstanceHolder.INSTANCE;
                            synchronized (cpHeaderConfig) {
                                // A null or empty Cp-Cid is stored as ""; the same rule holds for
                                // debug, domain, privateValue, sourceIp and lncId below.
                                cpHeaderConfig.cid = TextUtils.isEmpty(value) ? "" : value;
                            }

                            // ensureBuyTime on the tracking session runs only when a tracker
                            // exists.
                            if (SdkInstance.getTracker() != null) {
                                TrackingSession.SingletonHolder.INSTANCE.ensureBuyTime();
                            }

                            if (!TextUtils.isEmpty(value) && value.length() >= 13) {
                                long responseTime = 0;

                                try {
                                    String responseTimeStr = value.substring(0, 13);
                                    responseTime = Long.parseLong(responseTimeStr);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }

                                Math.abs(responseTime - System.currentTimeMillis());

                                synchronized (CpHeaderConfig.InstanceHolder.INSTANCE) {
                                }

                            } // length 13
                        }

                        if (headers.containsKey("Cp-Debug")) {
                            String value = headers.get("Cp-Debug");

                            cpHeaderConfig = CpHeaderConfig.InstanceHolder.INSTANCE;
                            synchronized (cpHeaderConfig) {
                                cpHeaderConfig.debug = TextUtils.isEmpty(value) ? "" : value;
                            }
                        }

                        if (headers.containsKey("Cp-Domain")) {
                            String value = headers.get("Cp-Domain");

                            cpHeaderConfig = CpHeaderConfig.InstanceHolder.INSTANCE;
                            synchronized (cpHeaderConfig) {
                                cpHeaderConfig.domain = TextUtils.isEmpty(value) ? "" : value;
                            }
                        }

                        if (headers.containsKey("Cp-Private")) {
                            String value = headers.get("Cp-Private");

                            cpHeaderConfig = CpHeaderConfig.InstanceHolder.INSTANCE;
                            synchronized (cpHeaderConfig) {
                                cpHeaderConfig.privateValue = TextUtils.isEmpty(value) ? "" : value;
                            }

                            if (SdkInstance.getTracker() != null) {
                                synchronized (cpHeaderConfig) {
                                }
                            }
                        }

                        if (headers.containsKey("Cp-Source-Ip")) {
                            String value = headers.get("Cp-Source-Ip");

                            cpHeaderConfig = CpHeaderConfig.InstanceHolder.INSTANCE;
                            synchronized (cpHeaderConfig) {
                                cpHeaderConfig.sourceIp = TextUtils.isEmpty(value) ? "" : value;
                            }
                        }

                        if (headers.containsKey("Cp-Force-Stop")) {
                            String value = headers.get("Cp-Force-Stop");

                            // Only the exact text "1" forces a stop; "true" or " 1" are ignored. A
                            // match calls SdkStatus.forceStop and then stops the policy request.
                            if (!TextUtils.isEmpty(value) && value.equals(Integer.toString(1))) {
                                SdkStatus.forceStop();
                                PolicyScheduler.stopPolicyRequest();
                            }
                        }

                        if (headers.containsKey("Cp-Force-Delete-FailedLogs")) {
                            String value = headers.get("Cp-Force-Delete-FailedLogs");
                            // The value "1" overwrites the stored failed logs with an empty JSON
                            // array, which needs the application to be known.
                            if (!TextUtils.isEmpty(value) && value.equals(Integer.toString(1))) {
                                if (application != null) {
                                    FailedLogStorage.saveFailedLogSynchronized(application, new JSONArray());     // Remove log from storage
                                }
                            }
                        }

                        if (headers.containsKey("Cp-Crash-Domain")) {
                            String value = headers.get("Cp-Crash-Domain");

                            cpHeaderConfig = CpHeaderConfig.InstanceHolder.INSTANCE;
                            synchronized (cpHeaderConfig) {
                                TextUtils.isEmpty(value);
                            }
                        }

                        if (headers.containsKey("Cp-Repeat-Interval")) {
                            // The current interval is the fallback. A parsed value below 120 is
                            // raised to 120, so "30" gives 120 and "600" gives 600, while an empty
                            // or non-numeric value keeps the current one.
                            long repeatIntervalDefault = PolicyScheduler.policyIntervalSeconds;

                            String value = headers.get("Cp-Repeat-Interval");
                            long repeatInterval = repeatIntervalDefault;
                            if (!TextUtils.isEmpty(value)) {
                                try {
                                    repeatInterval = Long.parseLong(value);
                                    repeatInterval = repeatInterval < 120L ? 120L : repeatInterval;
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The interval is written back and the scheduler restarted whenever
                            // the header is present, even if the value did not change.
                            PolicyScheduler.policyIntervalSeconds = repeatInterval;
                            if (application != null) {
                                PolicyScheduler.restartPolicyRequest(application);
                            }
                        }

                        if (headers.containsKey("Cp-LNC-Id")) {
                            String value = headers.get("Cp-LNC-Id");

                            cpHeaderConfig = CpHeaderConfig.InstanceHolder.INSTANCE;
                            synchronized (cpHeaderConfig) {
                                cpHeaderConfig.lncId = TextUtils.isEmpty(value) ? "" : value;
                            }
                        }

                    } else {
                        SdkCore.log(Log.DEBUG, "nmq", "http response code not ok: " + responseData.toString());
                    }

                    // The resulting config is logged after both the 200 and the non-200 branches.
                    SdkCore.log(Log.DEBUG, "nmq", "policy result: " + CpHeaderConfig.InstanceHolder.INSTANCE.toString());
                }

                // disableSdk runs after every non-null response, whatever its status code.
                SdkStatus.disableSdk();

                SdkCore.log(Log.DEBUG, logTag, String.format(Locale.getDefault(), "%d, completed done", startTimeNanos));

                // The result is sent only when a done callback is set. A JSONException from
                // building it is printed and reported to the callback as a failure.
                if (callback != null) {
                    SdkCore.log(Log.DEBUG, logTag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", startTimeNanos, PolicyTask.class.getSimpleName()));

                    try {
                        // sendResult receives the task type, the start-time text and the raw
                        // response. If it throws JSONException, the callback gets a
                        // FailAfterRequest failure instead, so the callback is still called once.
                        callback.when(JsonHelper.sendResult(type, String.valueOf(startTimeNanos), responseData));
                    } catch (org.json.JSONException ex) {
                        ex.printStackTrace();
                        callback.when(JsonHelper.logFailure(SdkConfig.ResultCode.FailAfterRequest, ex));
                    }
                } else {
                    SdkCore.log(Log.DEBUG, logTag, String.format(Locale.getDefault(), "%d, _doneWorkCallback is null", startTimeNanos));
                }
            }
        });
    }

    @Override
    public final void onFailed(final Throwable throwable) {

        AppLogger.post(new Runnable() {
            @Override
            public void run() {

                SdkCore.log(Log.INFO, logTag, "Don't receive policy.");
                SdkCore.log(Log.DEBUG, logTag, String.format(Locale.getDefault(), "%d, failed request policy.", startTimeNanos));

                // A failed request uses the same applyPolicy(true, false) fallback as a null
                // response, under the same SdkStatus class lock, but does not call disableSdk.
                synchronized (SdkStatus.class) {
                    PolicyHandler settings = SdkInstance.getSettings();
                    if (settings != null) {
                        settings.applyPolicy(true, false);
                    }
                }

                try {
                    JSONObject result = new JSONObject();

                    // This JSON goes only to the log. The message is stored under "stackTrace",
                    // and a null message or cause leaves that key out because put with a null
                    // value drops it.
                    if (throwable != null) {
                        JSONObject data = new JSONObject();
                        data.put("stackTrace", throwable.getMessage());
                        data.put("cause", throwable.getCause());
                        result.put("throwable", data);
                    }

                    SdkCore.log(Log.DEBUG, logTag, String.format(Locale.getDefault(), "%d, failed: %s", startTimeNanos, result.toString(2)));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

                if (callback != null) {

                    SdkCore.log(Log.DEBUG, logTag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", startTimeNanos, PolicyTask.class.getSimpleName()));

                    // The callback always gets a FailAfterRequest failure built from the
                    // throwable, which may itself be null.
                    callback.when(JsonHelper.logFailure(SdkConfig.ResultCode.FailAfterRequest, throwable));
                } else {
                    SdkCore.log(Log.DEBUG, logTag, String.format(Locale.getDefault(), "%d, _doneWorkCallback is null", startTimeNanos));
                }
            }
        });
    }
}
