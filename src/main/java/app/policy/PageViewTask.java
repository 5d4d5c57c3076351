/*
 * Builds and sends one page-view request. applyCode reads pageName, pairs and products from the
 * copied input map. It marks the shared AceTracker's source as "site", updates its bookmark with
 * the page name and fills the task's visit params. onStart issues the request with a URL the
 * tracker builds, and the response returns through onCompleted or onFailed. Both of these call
 * reportVt, which hands vtParams to the tracker, before the DoneCallback is told. No
 * TrackingSession fields are cleared afterwards.
 */
package app.policy;

import android.content.Context;
import android.util.Log;

import com.cyvirio.ace.common.config.SdkConfig;
import com.cyvirio.android.acetm.common.internal.AsyncLogger;
import com.cyvirio.android.acetm.common.internal.DefaultTaskRunner;
import com.cyvirio.android.acetm.common.internal.HttpRequester;
import com.cyvirio.android.acetm.common.internal.JsonHelper;
import com.cyvirio.android.acetm.common.internal.CollectionUtils;
import com.cyvirio.android.acetm.common.internal.RequestTask;
import com.cyvirio.android.acetm.common.internal.ResponseData;
import com.cyvirio.android.acetm.common.internal.ResponseListener;
import com.cyvirio.android.acetm.common.internal.SdkCore;
import com.cyvirio.android.acetm.common.internal.CompletionListener;

import app.config.DoneCallback;
import app.config.ConfigHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class PageViewTask extends RequestTask {

    /**
     * This field is final and holds this class's simple name, so every equalsIgnoreCase check
     * against it passes and the callback branches are taken.
     */
    public final String logTag = PageViewTask.class.getSimpleName();

    /**
     * This is a private copy of the caller's map, so later changes the caller makes to its own map
     * do not reach applyCode.
     */
    public ConcurrentHashMap<String, Object> inputMap;
    /**
     * The value is kept across calls. applyCode overwrites it only when the input has a "pairs"
     * entry, and this class only logs its keys.
     */
    public JSONObject pairs = null;

    /**
     * It is created lazily in applyCode from the session profile and reused afterwards; reportVt
     * sends it only when it is non-null.
     */
    public PageInfo vtParams;

    /**
     * ConcurrentHashMap rejects null keys and values, so putAll throws NullPointerException for a
     * null map or for any null key or value in it.
     */
    public PageViewTask(int type, ConcurrentHashMap map, DoneCallback callback) {
        super(type, callback);
        inputMap = new ConcurrentHashMap<>();
        inputMap.putAll(map);
    }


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
        // The URL comes from AceTracker.buildGetUrl through PageTaskSessionId, not from this
        // task's fields.
        requester.urlProvider = new PageTaskSessionId();
        requester.execute(responseListener);


    }

    @Override
    public final void onCompleted(ResponseData response) {
        super.onCompleted(response);

        SdkCore.log(Log.DEBUG, logTag, "in completed()");

        SdkCore.log(Log.DEBUG, logTag, response.toString());

        // Visit params are saved before the callback runs, and this happens on both success and
        // failure.
        reportVt();


        SdkCore.log(Log.DEBUG, logTag, String.format(Locale.getDefault(), "%d, completed done", startTimeNanos));

        if (null != callback && PageViewTask.class.getSimpleName().equalsIgnoreCase(logTag)) {

            SdkCore.log(Log.DEBUG, logTag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", startTimeNanos, PageViewTask.class.getSimpleName()));
            try {
                // The result carries the type, the start time as a string and the response. If
                // building it throws JSONException, the callback gets a FailAfterRequest failure
                // instead.
                callback.when(JsonHelper.sendResult(type, String.valueOf(startTimeNanos), response));
            } catch (JSONException e) {
                e.printStackTrace();
                callback.when(JsonHelper.logFailure(SdkConfig.ResultCode.FailAfterRequest, e));
            }

        } else if (null != callback) {
            SdkCore.log(Log.DEBUG, logTag, String.format(Locale.getDefault(), "%d, class name: %s", startTimeNanos, PageViewTask.class.getSimpleName()));
        }

    }

    @Override
    public final void onFailed(Throwable t) {
        super.onFailed(t);

        SdkCore.log(Log.DEBUG, logTag, "in failed()");

        try {
            // The summary is taken from toJson before reportVt runs.
            JSONObject response = toJson();
            reportVt();
            // A stored failedCount of 2 becomes 3, and a missing key starts the count at 1.
            int failedCount = response.has("failedCount") ? response.getInt("failedCount") + 1 : 1;
            response.put("failedCount", failedCount);

            JSONObject throwable = new JSONObject();
            // org.json drops a key whose value is null, so a throwable without a message or a
            // cause leaves that key out.
            throwable.put("stackTrace", t.getMessage());
            throwable.put("cause", t.getCause());

            response.put("throwable", throwable);
            AsyncLogger.logMessage(Log.VERBOSE, logTag, response.toString());
            // toString(2) can throw JSONException; it is printed, and the callback below is still
            // notified.
            SdkCore.log(Log.DEBUG, logTag, String.format(Locale.getDefault(), "%d, failed: %s", startTimeNanos, response.toString(2)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (null != callback && PageViewTask.class.getSimpleName().equalsIgnoreCase(logTag)) {
            SdkCore.log(Log.DEBUG, logTag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", startTimeNanos, PageViewTask.class.getSimpleName()));
            // The callback gets a FailAfterRequest failure built from the original throwable,
            // whether or not the summary above was logged.
            callback.when(JsonHelper.logFailure(SdkConfig.ResultCode.FailAfterRequest, t));
        } else if (null != callback) {
            SdkCore.log(Log.DEBUG, logTag, String.format(Locale.getDefault(), "%d, class name: %s", startTimeNanos, PageViewTask.class.getSimpleName()));
        }

    }

    @Override
    public final void applyCode(CompletionListener taskCallback) {
        // Parent setup runs first; the rest of this method fills shared tracker state that
        // reportVt later saves.
        super.applyCode(taskCallback);
        
        // It stays null when the input has no "pageName" entry, and that null is passed to
        // updateBookmark.
        String pageName = null;

        ConfigHolder product;

        // This list is local to the call, so it starts empty each time. Items that are not
        // ConfigHolder, and values that are not array-like, are skipped.
        ArrayList<ConfigHolder> products = new ArrayList<>();

        /* Check for and set selected parameters used below. */
        if (null != inputMap) {
            if (inputMap.containsKey("context")) {
                Context context = (Context) inputMap.get("context");
            }
            if (inputMap.containsKey("pageName")) {
                // The cast throws ClassCastException if the value is not a String.
                pageName = (String) inputMap.get("pageName");
            }
            if (inputMap.containsKey("pairs")) {
                // The cast throws ClassCastException if the value is not a JSONObject.
                pairs = (JSONObject) inputMap.get("pairs");
            }
            if (inputMap.containsKey("product")) {
                Object object = inputMap.get("product");
                if (null != object && CollectionUtils.isCollection(object)) {
                    for (Object item : CollectionUtils.toIterable(object)) {
                        if (item instanceof ConfigHolder) {
                            product = (ConfigHolder) item;
                            products.add(product);
                        }
                    }
                }

            }

        }
            // This block only logs the pair count and each key, wrapped in >> and << so that empty
            // or space-padded keys stay visible in the log.
            if (null != pairs) {
                SdkCore.log(Log.DEBUG, logTag, String.format(Locale.getDefault(), "%d, doWork _pairs.length(): %d", startTimeNanos, pairs.length()));
                Iterator<String> keys = pairs.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    SdkCore.log(Log.DEBUG, logTag, String.format(Locale.getDefault(), "%d, doWork _key: >>%s<<", startTimeNanos, key));
                }
            }

        // AceTracker is reached through a static singleton, so the source, bookmark and visit data
        // set here are shared with other tasks.
        AceTracker aceTracker = AceTracker.InstanceHolder.INSTANCE;

            String source = "site";
            AceTracker.setSource(source);

            aceTracker.updateBookmark(pageName);

            AceTracker.logVt();

            // It is built once per task from the current session profile; repeated applyCode calls
            // only refill it.
            if (null == vtParams) {
                vtParams = new PageInfo(TrackingSession.SingletonHolder.INSTANCE.getProfile());
            }
            aceTracker.fillVisitParams(vtParams);


        SdkCore.log(Log.DEBUG, logTag, String.format(Locale.getDefault(), "%d, doWork result _params: %s", startTimeNanos, aceTracker.toString()));
        // Signals that preparation is done. taskCallback is not null-checked, so a null listener
        // throws NullPointerException.
        if (PageViewTask.class.getSimpleName().equalsIgnoreCase(logTag)) {
            taskCallback.onCompleted();
        } else {
            SdkCore.log(Log.DEBUG, logTag, String.format(Locale.getDefault(), "%d, class name: %s", startTimeNanos, PageViewTask.class.getSimpleName()));
        }

    }

    /**
     * Shared by both outcomes: it passes vtParams to the tracker under "ac1_willUpdateVt", or an
     * empty map when none was built. It does not touch session fields.
     */
    public final void reportVt() {
        SdkCore.log(Log.DEBUG, logTag, "in doneWork()");

        Map<String, PageInfo> toUpdateVt = new HashMap<>();

        if (null != vtParams) {
            if (null == vtParams) {
                vtParams = new PageInfo(TrackingSession.SingletonHolder.INSTANCE.getProfile());
            }
            toUpdateVt.put("ac1_willUpdateVt", vtParams);
        }

        AceTracker aceTracker = AceTracker.InstanceHolder.INSTANCE;
        aceTracker.saveUpdates(toUpdateVt);

    }
}
