/*
 * Handles link (type 130) and telephone (type 131) entries. applyCode reads linkName or tel from
 * params, sets the source on AceTracker and the referrer on the shared TrackingSession, then
 * signals the task callback. onStart sends an HTTP request whose URL comes from SessionIdProvider.
 * The response is routed to onCompleted or onFailed, each of which calls the superclass first and
 * then reports a JSON result to the DoneCallback when one was given. doneWork sets the referrer to
 * "bookmark" again.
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
import com.cyvirio.android.acetm.common.internal.StringUtils2;
import com.cyvirio.android.acetm.common.internal.CompletionListener;

import app.config.DoneCallback;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;

public final class OpenLinkTask extends PageLogTask {
    /**
     * Holds this class's simple name, which also serves as the log tag and is compared in
     * applyCode.
     */
    public final String logTag = OpenLinkTask.class.getSimpleName();
    public String linkName;
    public String tel;

    @Override
    public final void onStart() {
        // urlProvider is set before execute so that the request uses AceTracker's GET URL. Both
        // outcomes route back into this task.
        HttpRequester p = new DefaultTaskRunner();
        p.urlProvider = new SessionIdProvider();
        p.execute(new ResponseListener() {
            @Override
            public final void onSuccess(final ResponseData data) {
                OpenLinkTask.this.onCompleted(data);
            }

            @Override
            public final void onError(final Throwable cause) {
                OpenLinkTask.this.onFailed(cause);
            }
        });
    }

    @Override
    public final void onCompleted(final ResponseData data) {
        // The superclass runs before the result is reported, and the callback sees the same data
        // with startTimeNanos as its id.
        super.onCompleted(data);

        SdkCore.log(Log.DEBUG, logTag, String.format(Locale.getDefault(), "%d, completed done", startTimeNanos));

        if (callback != null) {

            SdkCore.log(Log.DEBUG, logTag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", startTimeNanos, OpenLinkTask.class.getSimpleName()));
            try {
                // A JSONException while building the result is printed and reported to the
                // callback as a failure.
                callback.when(JsonHelper.sendResult(type, String.valueOf(startTimeNanos), data));
            } catch (JSONException e) {
                e.printStackTrace();
                callback.when(JsonHelper.logFailure(SdkConfig.ResultCode.FailAfterRequest, e));
            }
        } else {
            SdkCore.log(Log.DEBUG, logTag, String.format(Locale.getDefault(), "%d, _doneWorkCallback is null", startTimeNanos));
        }
    }
    @Override
    public final void applyCode(CompletionListener taskCallback) {
        super.applyCode(taskCallback);

        // Without params, linkName and tel keep their earlier values, null at first. A value that
        // is not a String throws ClassCastException.
        if (params != null) {
            if (params.containsKey("linkName")) {
                linkName = (String) params.get("linkName");
            }
            if (params.containsKey("tel")) {
                tel = (String) params.get("tel");
            }
        }

        AceTracker _params = AceTracker.InstanceHolder.INSTANCE;
        // Any other type leaves the source and referrer unchanged.
        switch (type) {
            case 130: {
                AceTracker.setSource("link");
                // A null name becomes empty before trimming. The formatted link always contains at
                // least the slash, so it is never empty and becomes the referrer, for example
                // "<package>/" for an empty name.
                String name = StringUtils2.trimToWordStart(linkName != null ? linkName : "");
                String link = String.format(Locale.getDefault(), "%s/%s", _params.context.getPackageName(), name);
                TrackingSession session = TrackingSession.SingletonHolder.INSTANCE;
                session.referrer = !TextUtils.isEmpty(link) ? link : "bookmark";
                break;
            }
            case 131: {
                AceTracker.setSource("tel");
                // The "tel:" prefix likewise keeps the link non-empty, so the referrer is "tel:"
                // followed by the trimmed number.
                String number = StringUtils2.trimToWordStart(tel != null ? tel : "");
                String link = String.format(Locale.getDefault(), "tel:%s", number);
                TrackingSession session = TrackingSession.SingletonHolder.INSTANCE;
                session.referrer = !TextUtils.isEmpty(link) ? link : "bookmark";
                break;
            }
        }

        SdkCore.log(Log.DEBUG, logTag, String.format(Locale.getDefault(), "%d, doWork result _params: %s", startTimeNanos, _params.toString()));
        // logTag holds this same simple name, so the test holds and taskCallback is signalled at
        // the end of applyCode.
        if (OpenLinkTask.class.getSimpleName().equalsIgnoreCase(logTag)) {
            taskCallback.onCompleted();
        } else {
            SdkCore.log(Log.DEBUG, logTag, String.format(Locale.getDefault(), "%d, class name: %s", startTimeNanos, OpenLinkTask.class.getSimpleName()));
        }
    }

    @Override
    public final void onFailed(Throwable throwable) {
        super.onFailed(throwable);
        if (callback != null) {
            SdkCore.log(Log.DEBUG, logTag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", startTimeNanos, OpenLinkTask.class.getSimpleName()));
            // Failures are reported with result code FailAfterRequest, the same code used when
            // building a successful result throws.
            callback.when(JsonHelper.logFailure(SdkConfig.ResultCode.FailAfterRequest, throwable));
        } else {
            SdkCore.log(Log.DEBUG, logTag, String.format(Locale.getDefault(), "%d, _doneWorkCallback is null", startTimeNanos));
        }
    }

    @Override
    public final void doneWork() {
        super.doneWork();
        SdkCore.log(Log.DEBUG, logTag, "in doneWork()");
        // _referrer 없음. 북마크로 처리한다.

        final TrackingSession session = TrackingSession.SingletonHolder.INSTANCE;
        // TextUtils.isEmpty(null) is true, so this always writes "bookmark", replacing any
        // referrer set earlier.
        session.referrer = TextUtils.isEmpty(null) ? "bookmark" : null;
    }

    /**
     * type selects the branch in applyCode; params and callback go to PageLogTask.
     */
    public OpenLinkTask(int type, ConcurrentHashMap<String, Object> params, DoneCallback callback) {
        super(type, params, callback);
    }
}
