/*
 * Sends a request described by JSON as a GET and reports the outcome. applyCode takes the request
 * JSON and an optional cookie out of the constructor arguments. onStart builds the URL from the
 * configured domain plus the JSON's "params" entries, and sets headers for the API key, user agent
 * and cookie. The runner's listener routes the response to onCompleted or onFailed, and both
 * report to the done callback: a result JSON on success, a FailAfterRequest failure otherwise.
 * applyCode has to run before the request is sent, because the URL and headers read requestJson
 * and cookie.
 */
package app.policy;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.cyvirio.ace.common.config.SdkConfig;
import com.cyvirio.ace.common.config.SdkInstance;
import com.cyvirio.android.acetm.common.internal.AsyncLogger;
import com.cyvirio.android.acetm.common.internal.CpHeaderConfig;
import com.cyvirio.android.acetm.common.internal.DefaultTaskRunner;
import com.cyvirio.android.acetm.common.internal.ErrorInfo;
import com.cyvirio.android.acetm.common.internal.HttpRequester;
import com.cyvirio.android.acetm.common.internal.JsonHelper;
import com.cyvirio.android.acetm.common.internal.RequestTask;
import com.cyvirio.android.acetm.common.internal.ResponseData;
import com.cyvirio.android.acetm.common.internal.ResponseListener;
import com.cyvirio.android.acetm.common.internal.SdkCore;
import com.cyvirio.android.acetm.common.internal.CompletionListener;
import app.config.DoneCallback;

import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApiRequestTask extends RequestTask {

    public final String logTag = ApiRequestTask.class.getSimpleName();
    /**
     * Private copy of the constructor arguments; applyCode reads "context" and "jsonObject" from
     * it.
     */
    public ConcurrentHashMap<String, Object> args;
    /**
     * Stays null until applyCode finds a "jsonObject" argument. The URL provider reads it when the
     * URL is built, and onFailed writes a failure count into it.
     */
    public JSONObject requestJson;
    /**
     * Comes from requestJson's "request.cookie" and is sent as the cookie header only when
     * non-empty.
     */
    public String cookie;

    @Override
    public final void onStart() {
        // HTTP 송신
        HttpRequester requester = new DefaultTaskRunner();
        requester.urlProvider = new HttpRequester.UrlProvider() {
            @Override
            public final String getUrl() {
                // This is read when the URL is built, so it reflects whatever applyCode stored
                // before the request ran.
                JSONObject requestJson = ApiRequestTask.this.requestJson;
                CpHeaderConfig cpHeaderConfig = CpHeaderConfig.InstanceHolder.INSTANCE;
                String domain;
                // The domain is read while holding the config singleton's monitor, and it becomes
                // the base that the params are appended to.
                synchronized (cpHeaderConfig) {
                    domain = cpHeaderConfig.domain;
                }
                Uri.Builder builder = Uri.parse(domain).buildUpon();
                if (requestJson != null) {
                    try {
                        if (requestJson.has("params")) {
                            JSONObject obj = requestJson.getJSONObject("params");
                            Iterator<String> keys = obj.keys();
                            // Params are appended only when a tracker instance exists; without one
                            // the bare domain is returned.
                            if (SdkInstance.getTracker() != null) {
                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    switch (key) {
                                        // acp_push never goes into the query string, and every
                                        // other key is appended with its string value. Example:
                                        // params {"a":"1","acp_push":"x"} on domain D yields
                                        // D?a=1.
                                        case "acp_push":
                                            continue;
                                        default:
                                            builder.appendQueryParameter(key, obj.getString(key));
                                            break;
                                    }
                                }// while : end
                            }

                        }
                    } catch (JSONException e) {
                        // A JSONException stops the appending, but parameters already added stay
                        // and the partial URL is still returned.
                        AsyncLogger.logMessage(Log.ASSERT, "fcb", new ErrorInfo(e, "JSONObject to GET URL 과정에 예외 발생").toString());
                    }
                }
                return builder.toString();
            }
        };
        requester.headerProvider = new HttpRequester.HeaderProvider() {
            @Override
            public final ConcurrentHashMap<String, String> getHeaders() {
                ConcurrentHashMap<String, String> result = new ConcurrentHashMap<>();
                // The SDK key header is always set; User-Agent and cookie are added only when
                // present.
                result.put("X-AceAPI-Key", SdkInstance.getSdkKey());
                String userAgent = SdkConfig.userAgent;
                if (userAgent != null)
                    result.put("User-Agent", userAgent);
                if (!TextUtils.isEmpty(cookie))
                    result.put("cookie", cookie);

                return result;
            }
        };
        // Success goes to onCompleted and errors go to onFailed, so the outcome reaches the done
        // callback through those methods.
        requester.execute(new ResponseListener() {
            @Override
            public final void onSuccess(ResponseData response) {
                onCompleted(response);
            }

            @Override
            public final void onError(Throwable e) {
                onFailed(e);
            }
        });
    }

    @Override
    public final void onCompleted(ResponseData response) {
        super.onCompleted(response);

        SdkCore.log(Log.DEBUG, logTag, response.toString());
        SdkCore.log(Log.DEBUG, logTag, String.format(Locale.getDefault(), "%d, completed done", startTimeNanos));

        // Nothing is reported when there is no done callback. Otherwise the result carries the
        // task type, the start time in nanoseconds as a string, and the response.
        if (callback != null) {
            SdkCore.log(Log.DEBUG, logTag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", startTimeNanos, ApiRequestTask.class.getSimpleName()));
            try {
                callback.when(JsonHelper.sendResult(this.type, String.valueOf(startTimeNanos), response));
            } catch (JSONException e) {
                e.printStackTrace();
                callback.when(JsonHelper.logFailure(SdkConfig.ResultCode.FailAfterRequest, e));
            }
        }
    }

    @Override
    public final void applyCode(CompletionListener callback) {
        super.applyCode(callback);
        // Without an args map, requestJson and cookie stay null and the URL is the bare domain.
        if (args != null) {
            if (args.containsKey("context")) {
                Context context = (Context) args.get("context");
            }
            if (args.containsKey("jsonObject")) {
                requestJson = (JSONObject) args.get("jsonObject");

                if (requestJson != null
                        && requestJson.has("request")) {
                    try {
                        JSONObject request = (JSONObject) requestJson.get("request");
                        // An empty cookie leaves the field as it was. A JSON error here is printed
                        // and ignored, so preparation still finishes.
                        if (request.has("cookie")) {
                            String cookie = (String) request.get("cookie");
                            if (!TextUtils.isEmpty(cookie))
                                this.cookie = cookie;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        try {
            // Logs the request JSON indented by two spaces; if formatting fails, that is logged
            // rather than thrown.
            if (requestJson != null)
                SdkCore.log(Log.DEBUG, logTag, String.format(Locale.getDefault(), "%d, doWork result _params: %s", startTimeNanos, requestJson.toString(2)));
        } catch (JSONException e) {
            AsyncLogger.logMessage(Log.ASSERT, logTag, new ErrorInfo(e, "실패 로그 doWork ACELog 과정에 예외 발생").toString());
        }
        // Signals the runner that preparation is done on every path, including when no JSON was
        // supplied.
        callback.onCompleted();
    }

    @Override
    public final void onFailed(Throwable e) {
        super.onFailed(e);
        try {
            // When there is no request JSON, a fresh toJson() record is used; otherwise the
            // request JSON itself is changed. Repeated failures of the same task therefore count
            // up, 1 and then 2, while the fresh-record case always writes 1.
            JSONObject json = this.requestJson == null ? this.toJson() : this.requestJson;
            // 오류 횟수 기록
            json.put("failedCount", json.has("failedCount") ? json.getInt("failedCount") + 1 : 1);


            JSONObject throwable = new JSONObject();
            // The exception message is stored under "stackTrace" and its cause object under
            // "cause".
            throwable.put("stackTrace", e.getMessage());
            throwable.put("cause", e.getCause());
            json.put("throwable", throwable);


            AsyncLogger.logMessage(Log.VERBOSE, logTag, json.toString());

            SdkCore.log(Log.DEBUG, logTag, String.format(Locale.getDefault(), "%d, failed: %s", startTimeNanos, json.toString(2)));
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        // The failure is reported even if the log record above could not be built.
        if (callback != null) {
            SdkCore.log(Log.DEBUG, logTag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", startTimeNanos, ApiRequestTask.class.getSimpleName()));
            callback.when(JsonHelper.logFailure(SdkConfig.ResultCode.FailAfterRequest, e));
        }
    }

    @Override
    public final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("logType", "log");
        json.put("createTime", createTime.getTime());
        return json;
    }


    /**
     * Copies args into a map of its own, so later changes by the caller do not reach the task. A
     * null map throws NullPointerException from putAll.
     */
    public ApiRequestTask(int type, ConcurrentHashMap args, DoneCallback callback) {
        super(type, callback);
        this.args = new ConcurrentHashMap<>();
        this.args.putAll(args);
        this.requestJson = null;
        this.cookie = null;
    }
}
