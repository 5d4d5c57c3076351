/*
 * Records a keyword search. For type 190, applyCode stores the keyword from the inherited params
 * map in the shared TrackingSession. It also adds a millisecond timestamp and a random six-digit
 * code to the session's params record. onStart sends one request whose URL the shared AceTracker
 * builds. The outcome reaches the DoneCallback through onCompleted or onFailed, each after the
 * parent's handling. doneWork clears the stored keyword after the parent's doneWork.
 */
package app.policy;

import android.text.TextUtils;
import android.util.Log;

import com.cyvirio.ace.common.config.SdkConfig;
import com.cyvirio.android.acetm.common.internal.DefaultTaskRunner;
import com.cyvirio.android.acetm.common.internal.HttpRequester;
import com.cyvirio.android.acetm.common.internal.JsonHelper;
import com.cyvirio.android.acetm.common.internal.ResponseData;
import com.cyvirio.android.acetm.common.internal.ResponseListener;
import com.cyvirio.android.acetm.common.internal.SdkCore;
import com.cyvirio.android.acetm.common.internal.SdkUtils;
import com.cyvirio.android.acetm.common.internal.CompletionListener;

import app.config.DoneCallback;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;

public final class TimestampedKeywordTask extends PageLogTask {

    /**
     * Declared here with this class's simple name, so the check in applyCode passes and the log
     * lines carry this name.
     */
    public final String logTag = TimestampedKeywordTask.class.getSimpleName();
    /**
     * It is left unchanged when params has no "keyword" entry, so a reused task keeps the previous
     * keyword.
     */
    public String keyword;

    @Override
    public final void onStart() {

        // Routes the request result back into this task: success goes to onCompleted and an error
        // goes to onFailed.
        ResponseListener responseListener = new ResponseListener() {
            @Override
            public void onSuccess(ResponseData response) {
                onCompleted(response);
            }
            @Override
            public void onError(Throwable t) {
                onFailed(t);
            }
        };

        HttpRequester requester = new DefaultTaskRunner();
        // The URL comes from AceTracker.buildGetUrl through KeywordTaskSessionId.
        requester.urlProvider = new KeywordTaskSessionId();
        requester.execute(responseListener);
    }

    @Override
    public final void onCompleted(ResponseData response) {
        // Parent handling runs first; this override only adds logging and the callback.
        super.onCompleted(response);

        SdkCore.log(Log.DEBUG, logTag, String.format(Locale.getDefault(), "%d, completed done", startTimeNanos));

        if (null != callback) {
            SdkCore.log(Log.DEBUG, logTag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", startTimeNanos, TimestampedKeywordTask.class.getSimpleName()));
            try {
                // The result carries the type, the start time as a string and the response. A
                // JSONException while building it sends a FailAfterRequest failure instead.
                callback.when(JsonHelper.sendResult(type, String.valueOf(startTimeNanos), response));
            } catch (JSONException e) {
                e.printStackTrace();
                callback.when(JsonHelper.logFailure(SdkConfig.ResultCode.FailAfterRequest, e));
            }
        } else {
            SdkCore.log(Log.DEBUG, logTag, String.format(Locale.getDefault(), "%d, _doneWorkCallback is null", startTimeNanos));
        }

    }

    @Override
    public final void onFailed(Throwable t) {
        super.onFailed(t);

        if (null != callback) {
            SdkCore.log(Log.DEBUG, logTag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", startTimeNanos, TimestampedKeywordTask.class.getSimpleName()));
            // The callback gets a FailAfterRequest failure built from the throwable; a null
            // callback is only logged.
            callback.when(JsonHelper.logFailure(SdkConfig.ResultCode.FailAfterRequest, t));
        } else {
            SdkCore.log(Log.DEBUG, logTag, String.format(Locale.getDefault(), "%d, _doneWorkCallback is null", startTimeNanos));
        }

    }

    @Override
    public final void applyCode(CompletionListener taskCallback) {
        super.applyCode(taskCallback);

        // params is declared in a superclass, not here. The cast throws ClassCastException if the
        // "keyword" value is not a String.
        if (null != params) {
            if (params.containsKey("keyword")) {
                keyword = (String) params.get("keyword");
            }
        }

        // Prepare _params
        AceTracker aceTracker = AceTracker.InstanceHolder.INSTANCE;
        // Only type 190 writes to the session; any other type leaves searchKeyword and the params
        // record as they were.
        if (type == 190) {
            String rawKeyword = keyword;
            TrackingSession session = TrackingSession.SingletonHolder.INSTANCE;
            // A null or empty keyword is stored as an empty string, so this field is not null
            // afterwards.
            session.searchKeyword = TextUtils.isEmpty(rawKeyword) ? "" : rawKeyword;
            Date date = new Date();
            String randomKey = SdkUtils.randomSixDigitCode();
            TimestampRecord extraParams = session.getParams();
            // This is the current time in milliseconds since the epoch as a decimal string, such
            // as a 13-digit value.
            String timestamp = String.valueOf(date.getTime());
            if (!TextUtils.isEmpty(timestamp)) {
                extraParams.values.put("ac1_insenginetTS", timestamp);
            }
            if (!TextUtils.isEmpty(randomKey)) {
                extraParams.values.put("ac1_random6InsenginetTS", randomKey);
            }
        }


        SdkCore.log(Log.DEBUG, logTag, String.format(Locale.getDefault(), "%d, doWork result _params: %s", startTimeNanos, aceTracker.toString()));
        if (TimestampedKeywordTask.class.getSimpleName().equalsIgnoreCase(logTag)) {
            // Signals that preparation is done. taskCallback is not null-checked, so a null
            // listener throws NullPointerException.
            taskCallback.onCompleted();
        } else {
            SdkCore.log(Log.DEBUG, logTag, String.format(Locale.getDefault(), "%d, class name: %s", startTimeNanos, TimestampedKeywordTask.class.getSimpleName()));
        }

    }

    @Override
    public final void doneWork() {
        // Parent work runs first. The keyword is then blanked to an empty string rather than null,
        // which matches what applyCode stores for missing input.
        super.doneWork();
       SdkCore.log(Log.DEBUG, logTag, "in doneWork()");
       // Clear the keyword stored in the session
       TrackingSession session = TrackingSession.SingletonHolder.INSTANCE;
       session.searchKeyword = "";
    }

    public TimestampedKeywordTask(int type, ConcurrentHashMap map, DoneCallback callback) {
        // Input handling is left to PageLogTask; this class reads only the keyword, through the
        // inherited params.
        super(type, map, callback);
    }
}
