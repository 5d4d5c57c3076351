/*
 * Base type for a queued SDK request. It records a numeric type, the creation time as a Date and
 * as nanoTime, and an optional DoneCallback. The hooks onStart, onCompleted and onFailed only log
 * here and are meant to be overridden. applyCode copies the type into the shared TrackingSession,
 * and getTypeName gives the readable label used in TaskQueue logs. toJson builds a payload
 * containing the API key, the user agent and, when a tracker exists, the session parameters.
 */
package com.cyvirio.android.acetm.common.internal;

import android.text.TextUtils;
import android.util.Log;

import app.config.DoneCallback;
import app.policy.TrackingSession;
import com.cyvirio.ace.common.config.SdkConfig;
import com.cyvirio.ace.common.config.SdkInstance;

import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestTask {

    /**
     * Uses RequestTask's own simple name, so log lines from subclasses also carry "RequestTask".
     */
    public final String tag = RequestTask.class.getSimpleName();

    public final int type;
    /**
     * nanoTime has no calendar meaning. It serves as the task's id at the start of log lines in
     * onFailed and TaskQueue.
     */
    public final long startTimeNanos;
    public Date createTime;

    public DoneCallback callback;

    public RequestTask(final int type, final DoneCallback callback) {
        this.type = type;
        this.startTimeNanos = System.nanoTime();
        this.createTime = new Date();
        this.callback = callback;
    }

    public void onStart() {
    }

    /**
     * The listener is not used here. Nothing changes when no tracker exists. Negative types are
     * clamped under the session lock, for example -5 becomes 0 and 1000 stays 1000.
     */
    public void applyCode(CompletionListener listener) {
        if (SdkInstance.getTracker() == null) return;

        final TrackingSession session = TrackingSession.SingletonHolder.INSTANCE;
        synchronized (session) {
            session.requestCount = type < 0 ? 0 : type;
        }
    }

    public void onCompleted(ResponseData responseData) {
        SdkCore.logDebug(tag, "in completed()");
    }

    public void onFailed(Throwable t) {
        SdkCore.log(Log.DEBUG, tag, "in failed()");
        SdkCore.log(Log.DEBUG, tag, String.format(Locale.getDefault(), "%d, throwable.getMessage(): %s",
                startTimeNanos, t.getMessage()));
        SdkCore.log(Log.DEBUG, tag, String.format(Locale.getDefault(), "%d, throwable.getCause(): %s",
                startTimeNanos, t.getCause()));
    }

    /**
     * Returns "" when there is no SdkConfig or no options. A type found in neither table, such as
     * 999, returns null. Types 162 and 1030 both map to "PvWithParameters".
     */
    public final String getTypeName() {
        final SdkConfig sdkConfig = SdkInstance.instance;
        if (sdkConfig == null || sdkConfig.options == null) return "";

        String name = null;
        switch (type) {
            case 100:
                name = "PlWithPage";
                break;
            case 101:
                name = "AppearProduct";
                break;
            case 102:
                name = "Buy";
                break;
            case 110:
                name = "AddInCart";
                break;
            case 111:
                name = "DeleteInCart";
                break;
            case 130:
                name = "TrackLinkEvent";
                break;
            case 131:
                name = "TrackTelEvent";
                break;
            case 150:
                name = "Leave";
                break;
            case 151:
                name = "Join";
                break;
            case 152:
                name = "Login";
                break;
            case 160:
                name = "OnPageFinished";
                break;
            case 161:
                name = "JSONParamsSend";
                break;
            case 162:
                name = "PvWithParameters";
                break;
            case 163:
                name = "SendNativeLog";
                break;
            case 190:
                name = "Search";
                break;
            case 1989:
                name = "SingleUsePvParametersWithPageNameStylePlain";
                break;
            case 1999:
                name = "SingleUsePvParametersWithPageNameStyleJson";
                break;
        }

        // The second table is used only when the first found no name. The two tables share no
        // keys, so the lookup order does not change any result.
        if (TextUtils.isEmpty(name)) {
            switch (type) {
                case 0:
                    name = "Unknown";
                    break;
                case 1000:
                    name = "POLICY";
                    break;
                case 1030:
                    name = "PvWithParameters";
                    break;
                case 1400:
                    name = "onPageFinished";
                    break;
                case 1500:
                    name = "FailedLogSend";
                    break;
                case 1600:
                    name = "ScriptRequestTask";
                    break;
                case 3000:
                    name = "DeepLinkAtStartApp";
                    break;
                case 3001:
                    name = "DeepLinkAtRunningApp";
                    break;
                case 3200:
                    name = "PushAtStartApp";
                    break;
                case 3210:
                    name = "PushAtRunningApp";
                    break;
                case 3300:
                    name = "InstallReferrer";
                    break;
                case 4000:
                    name = "SendByHybridAPI";
                    break;
                case 7000:
                    name = "PluginGetPVParameters";
                    break;
            }
        }

        return name;
    }

    public JSONObject toJson() throws JSONException {
        final JSONObject params = new JSONObject();
        params.put("logType", "log");
        // The creation time is written as epoch milliseconds.
        params.put("createTime", this.createTime.getTime());

        final JSONObject requests = new JSONObject();
        requests.put("X-AceAPI-Key", SdkInstance.getSdkKey());

        if (SdkConfig.userAgent != null) {
            requests.put("User-Agent", SdkConfig.userAgent);
        }

        if (SdkInstance.getTracker() != null) {
            final String cookieStr = "";
            if (!TextUtils.isEmpty(cookieStr)) requests.put("cookie", cookieStr);

            // Without a tracker the payload has no "params" key at all.
            params.put("params", TrackingSession.SingletonHolder.INSTANCE.toJson());
        }

        params.put("request", requests);
        return params;
    }
}
