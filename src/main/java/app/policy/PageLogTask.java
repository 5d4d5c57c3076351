/*
 * Sends a page-view log. applyCode feeds the page name and visit parameters into the AceTracker
 * singleton, and onStart sends a GET to the URL the tracker builds. On both success and failure,
 * doneWork queues the page info as a pending tracker update before anything is reported.
 * Class-name checks limit reporting and completion signalling to an exact PageLogTask, so
 * subclasses reuse the flow but finish it themselves. pageInfo is created lazily from the tracking
 * session's profile.
 */
package app.policy;

import android.content.Context;
import android.util.Log;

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
import app.config.DoneCallback;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PageLogTask extends RequestTask {

    /**
     * Always "PageLogTask", even in subclasses, since a field is not overridden; the class-name
     * checks below depend on that.
     */
    public final String logTag = PageLogTask.class.getSimpleName();
    /**
     * Created on first use by getPageInfo. doneWork queues it only once it exists.
     */
    public PageInfo pageInfo;
    /**
     * Private copy of the constructor map; applyCode reads "context" and "pageName" from it.
     */
    public ConcurrentHashMap<String, Object> params;


    @Override
    public void onStart() {
        HttpRequester requester = new DefaultTaskRunner();
        // No header provider is set. The URL comes from the tracker, so it reflects the state
        // applyCode left there.
        requester.urlProvider = new PageUrlSupplier();
        requester.execute(new ResponseListener() {
            @Override
            public void onSuccess(ResponseData response) {
                onCompleted(response);
            }

            @Override
            public void onError(Throwable e) {
                onFailed(e);
            }
        });
    }

    @Override
    public void onCompleted(ResponseData response) {
        super.onCompleted(response);

        SdkCore.log(Log.DEBUG, logTag, "in completed()");

        SdkCore.log(Log.DEBUG, logTag, response.toString());

        // doneWork runs before the result is reported and dispatches to any subclass override, so
        // it also runs for UserInfoTask.
        doneWork();

        SdkCore.log(Log.DEBUG, logTag, String.format(Locale.getDefault(), "%d, completed done", startTimeNanos));
        // Reports only when the runtime class is exactly PageLogTask; a subclass gets a log line
        // and has to report itself.
        if (callback != null && this.getClass().getSimpleName().equalsIgnoreCase(logTag)) {
            SdkCore.log(Log.DEBUG, logTag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", startTimeNanos, this.getClass().getSimpleName()));
            try {
                callback.when(JsonHelper.sendResult(this.type, String.valueOf(startTimeNanos), response));
            } catch (JSONException e) {
                e.printStackTrace();
                callback.when(JsonHelper.logFailure(SdkConfig.ResultCode.FailAfterRequest, e));
            }
        } else if (callback != null) {
            SdkCore.log(Log.DEBUG, logTag, String.format(Locale.getDefault(), "%d, class name: %s", startTimeNanos, this.getClass().getSimpleName()));
        }
    }

    @Override
    public void applyCode(CompletionListener callback) {
        super.applyCode(callback);
        // A missing pageName stays null and is still passed to updateBookmark.
        String pageName = null;
        if (params != null) {
            if (params.containsKey("context")) {
                Context context = (Context) params.get("context");
            }
            if (params.containsKey("pageName")) {
                pageName = (String) params.get("pageName");
            }
        }

        AceTracker acetracker = AceTracker.InstanceHolder.INSTANCE;
        AceTracker.setSource("site");
        acetracker.updateBookmark(pageName);

        // Visit parameters are filled after the source and bookmark are set. getPageInfo creates
        // pageInfo here if needed.
        AceTracker.logVt();
        acetracker.fillVisitParams(getPageInfo());

        SdkCore.log(Log.DEBUG, logTag, String.format(Locale.getDefault(), "%d, doWork result _params: %s", startTimeNanos, acetracker.toString()));
        // subclasses finish the work themselves
        if (this.getClass().getSimpleName().equalsIgnoreCase(logTag)) {
            callback.onCompleted();
        } else {
            SdkCore.log(Log.DEBUG, logTag, String.format(Locale.getDefault(), "%d, class name: %s", startTimeNanos, this.getClass().getSimpleName()));
        }
    }

    @Override
    public void onFailed(Throwable e) {
        super.onFailed(e);

        SdkCore.log(Log.DEBUG, logTag, "in failed()");

        try {
            JSONObject json = this.toJson();
            // doneWork also runs on failure, but it is skipped if toJson throws first.
            doneWork();
            // 오류 횟수 기록
            json.put("failedCount", json.has("failedCount") ? json.getInt("failedCount") + 1 : 1);
            JSONObject throwable = new JSONObject();
            throwable.put("stackTrace", e.getMessage());
            throwable.put("cause", e.getCause());
            json.put("throwable", throwable);
            AsyncLogger.logMessage(Log.VERBOSE, logTag, json.toString());

            SdkCore.log(Log.DEBUG, logTag, String.format(Locale.getDefault(), "%d, failed: %s", startTimeNanos, json.toString(2)));
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        // The same exact-class rule as onCompleted: the failure is reported here only for a plain
        // PageLogTask.
        if (callback != null && this.getClass().getSimpleName().equalsIgnoreCase(logTag)) {
            SdkCore.log(Log.DEBUG, logTag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", startTimeNanos, this.getClass().getSimpleName()));
            callback.when(JsonHelper.logFailure(SdkConfig.ResultCode.FailAfterRequest, e));
        } else if (callback != null) {
            SdkCore.log(Log.DEBUG, logTag, String.format(Locale.getDefault(), "%d, class name: %s", startTimeNanos, this.getClass().getSimpleName()));
        }
    }

    public void doneWork() {
        SdkCore.log(Log.DEBUG, logTag, "in doneWork()");
        // An empty map is still saved when pageInfo was never created.
        HashMap<String, Object> tracker_updates = new HashMap<>();

        if (pageInfo != null) {
            tracker_updates.put("ac1_willUpdateVt", getPageInfo());
        }

        AceTracker.InstanceHolder.INSTANCE.saveUpdates(tracker_updates);
    }

    /**
     * Builds the PageInfo from the session profile on the first call and returns that same
     * instance afterwards.
     */
    public final PageInfo getPageInfo() {
        if (pageInfo == null) {
            TrackingSession trackingSession = TrackingSession.SingletonHolder.INSTANCE;
            pageInfo = new PageInfo(trackingSession.getProfile());
        }
        return pageInfo;
    }

    /**
     * Copies params into its own map; a null map throws NullPointerException from putAll.
     */
    public PageLogTask(int type, ConcurrentHashMap params, DoneCallback callback) {
        super(type, callback);
        this.params = new ConcurrentHashMap<>();
        this.params.putAll(params);
    }
}
