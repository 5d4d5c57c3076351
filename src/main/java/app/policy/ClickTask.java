/*
 * Sends a click tracking request and records its outcome in shared tracking state. applyCode
 * prepares the AceTracker singleton (source, bookmark, visit parameters from a PageInfo profile
 * and, for some task types, referrer and mode), then signals its CompletionListener. onStart sends
 * a request whose URL ClickTaskKeyProvider builds from that same AceTracker singleton. The
 * response goes to onCompleted or onFailed. onCompleted calls finishWork, as does onFailed once
 * toJson succeeds; finishWork saves the profile and blanks the TrackingSession label and source.
 * Each then reports a JSON result to the callback if one is set.
 */
package app.policy;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.config.DoneCallback;
import com.cyvirio.ace.common.config.SdkConfig;
import com.cyvirio.android.acetm.common.internal.AsyncLogger;
import com.cyvirio.android.acetm.common.internal.DefaultTaskRunner;
import com.cyvirio.android.acetm.common.internal.HttpRequester;
import com.cyvirio.android.acetm.common.internal.JsonHelper;
import com.cyvirio.android.acetm.common.internal.RequestTask;
import com.cyvirio.android.acetm.common.internal.ResponseData;
import com.cyvirio.android.acetm.common.internal.ResponseListener;
import com.cyvirio.android.acetm.common.internal.SdkCore;
import com.cyvirio.android.acetm.common.internal.CompletionListener;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class ClickTask extends RequestTask {
    /**
     * Used as the log tag, and compared with the class's simple name in applyCode to decide
     * whether the listener is signalled.
     */
    public final String logTag = ClickTask.class.getSimpleName();
    /**
     * The task's own map holding the constructor params' entries; applyCode reads a Context and a
     * mode string from it.
     */
    public ConcurrentHashMap<String, Object> extras;
    /**
     * Visit profile handed to AceTracker; applyCode fills it from the shared TrackingSession
     * profile when it is null, and finishWork saves it.
     */
    public PageInfo profile;

    @Override
    public final void onStart() {
        final HttpRequester requester = new DefaultTaskRunner();
        // The request URL comes from ClickTaskKeyProvider, which asks the AceTracker singleton to
        // build it.
        requester.urlProvider = new ClickTaskKeyProvider();
        requester.execute(new ResponseListener() {
            @Override
            public void onSuccess(ResponseData responseData) {
                onCompleted(responseData);
            }

            @Override
            public void onError(Throwable throwable) {
                onFailed(throwable);
            }
        });
    }

    @Override
    public final void onCompleted(ResponseData result) {
        super.onCompleted(result);
        SdkCore.log(Log.DEBUG, logTag, "in completed()");
        SdkCore.log(Log.DEBUG, logTag, result.toString());
        // The profile is saved and the session label and source are cleared before any result is
        // reported to the callback.
        finishWork();
        SdkCore.log(Log.DEBUG, logTag,
                String.format(Locale.getDefault(), "%d, completed done", startTimeNanos));
        if (callback != null) {
            SdkCore.log(Log.DEBUG, logTag,
                    String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s",
                            startTimeNanos, ClickTask.class.getSimpleName()));
            try {
                // Reports a success JSON built from the type, start time and response. If building
                // it throws JSONException, a FailAfterRequest failure goes out instead, so the
                // callback gets exactly one outcome either way.
                callback.when(JsonHelper.sendResult(type, String.valueOf(startTimeNanos), result));
            } catch (JSONException rxJavaInternalError) {
                rxJavaInternalError.printStackTrace();
                callback.when(JsonHelper.logFailure(SdkConfig.ResultCode.FailAfterRequest, rxJavaInternalError));
            }
        }
    }

    @Override
    public final void applyCode(CompletionListener callback) {
        super.applyCode(callback);
        // mode stays null unless extras holds the mode entry, and it is applied only for the three
        // task types below.
        String mode = null;
        if (extras != null) {
            Context context;
            if (extras.containsKey("context")) {
                context = (Context) extras.get("context");
            }
            if (extras.containsKey("")) {
                mode = (String) extras.get("");
            }
        }

        final AceTracker sdkParams = AceTracker.InstanceHolder.INSTANCE;
        AceTracker.setSource("mclick");
        sdkParams.updateBookmark("");
        AceTracker.logVt();

        // Without a caller-supplied profile, a new PageInfo is built from the shared
        // TrackingSession profile before the visit parameters are filled.
        if (profile == null) {
            final TrackingSession trackingSession =
                    TrackingSession.SingletonHolder.INSTANCE;
            profile = new PageInfo(trackingSession.getProfile());
        }
        sdkParams.fillVisitParams(profile);

        String referrer = "";
        // Only types 3001, 3210 and 3300 set the referrer and mode on AceTracker; any other type
        // leaves them untouched.
        switch (type) {
            case 3001:
            case 3210:
            case 3300:
                AceTracker.setReferrer(referrer);
                AceTracker.setMode(mode);
                break;
        }

        SdkCore.log(Log.DEBUG, logTag,
                String.format(Locale.getDefault(), "%d, doWork result _params: %s",
                        startTimeNanos, sdkParams.toString()));

        // logTag is final and holds this class's simple name, so the test is true. The
        // CompletionListener parameter, which shadows the inherited callback field, is signalled;
        // the else branch only logs.
        if (ClickTask.class.getSimpleName()
                .equalsIgnoreCase(logTag)) {
            callback.onCompleted();
        } else {
            SdkCore.log(Log.DEBUG, logTag,
                    String.format(Locale.getDefault(),
                            "%d, class name: %s",
                            startTimeNanos, ClickTask.class.getSimpleName()));
        }
    }

    @Override
    public final void onFailed(Throwable throwable) {
        super.onFailed(throwable);
        SdkCore.log(Log.DEBUG, logTag, "in failed()");
        try {
            // If toJson throws JSONException, the task skips finishWork and the failure log but
            // still reaches the callback report below.
            final JSONObject taskJson = toJson();
            finishWork();
            // failedCount defaults to 0 when the JSON lacks it, so a first failure logs 1 and a
            // stored 2 logs 3. Only the logged JSON changes.
            int failedCount = 0;
            if (taskJson.has("failedCount")) {
                failedCount = taskJson.getInt("failedCount");
            }
            taskJson.put("failedCount", failedCount + 1);

            final JSONObject throwableJson = new JSONObject();
            throwableJson.put("stackTrace", throwable.getMessage());
            throwableJson.put("cause", throwable.getCause());
            taskJson.put("throwable", throwableJson);

            String message = taskJson.toString();
            // Logged twice: once compact at VERBOSE through AsyncLogger, and once indented by two
            // spaces at DEBUG.
            AsyncLogger.logMessage(Log.VERBOSE, logTag, message);
            SdkCore.log(Log.DEBUG, logTag,
                    String.format(Locale.getDefault(), "%d, failed: %s",
                            startTimeNanos, taskJson.toString(2)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (callback != null) {
            SdkCore.log(Log.DEBUG, logTag,
                    String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s",
                            startTimeNanos, ClickTask.class.getSimpleName()));
            // Failure is reported as FailAfterRequest with the original throwable, whether or not
            // the JSON logging above succeeded.
            callback.when(JsonHelper.logFailure(SdkConfig.ResultCode.FailAfterRequest, throwable));
        }
    }

    /**
     * Called from onCompleted and onFailed. It passes the profile to AceTracker.saveUpdates under
     * ac1_willUpdateVt; the map is empty when profile is null.
     */
    public final void finishWork() {
        SdkCore.log(Log.DEBUG, logTag, "in doneWork()");
        final AceTracker sdkParams = AceTracker.InstanceHolder.INSTANCE;
        HashMap<String, Object> paramsMap = new HashMap<>();
        if (profile != null) {
            if (profile == null) {
                final TrackingSession trackingSession =
                        TrackingSession.SingletonHolder.INSTANCE;
                profile = new PageInfo(trackingSession.getProfile());
            }
            paramsMap.put("ac1_willUpdateVt", profile);
        }
        sdkParams.saveUpdates(paramsMap);

        final TrackingSession params = TrackingSession.SingletonHolder.INSTANCE;
        // Both locals are null, so lastLabel and sourceName always end up as empty strings.
        String lastLabel = null;
        params.lastLabel = TextUtils.isEmpty(lastLabel) ? "" : lastLabel;
        String referrer = null;
        params.sourceName = TextUtils.isEmpty(referrer) ? "" : referrer;
    }

    public ClickTask(int taskType, ConcurrentHashMap<String, Object> params,
                     DoneCallback callback) {
        super(taskType, callback);
        // HashMap 은 주소를 복사해서 가져오고, putAll 로 복사하면 다른 주소를 가지게 된다.
        extras = new ConcurrentHashMap<>();
        // ConcurrentHashMap.putAll throws NullPointerException for a null params map or for null
        // keys or values in it. Later changes to the caller's map are not seen here.
        extras.putAll(params);
    }
}
