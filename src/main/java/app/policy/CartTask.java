/*
 * Builds and sends one request for a cart event. applyCode copies the order number and product
 * list from the input map into the shared TrackingSession. It also sets the shared AceTracker's
 * source, label and visit params. onStart sends one request whose URL the tracker builds, and the
 * result comes back through onCompleted or onFailed. Both of these call flushAndReset, which hands
 * vtParams to the tracker and blanks the cart fields of the session, and then they notify the
 * DoneCallback. The session and tracker are singletons, so values written by applyCode stay
 * visible to other code until flushAndReset runs.
 */
package app.policy;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cyvirio.ace.common.config.SdkConfig;
import com.cyvirio.android.acetm.common.internal.AsyncLogger;
import com.cyvirio.android.acetm.common.internal.DefaultTaskRunner;
import com.cyvirio.android.acetm.common.internal.EventParamFormatter;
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
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class CartTask extends RequestTask {

    /**
     * This field is final and holds this class's simple name, so every equalsIgnoreCase check
     * against it below passes and the callback branches are the ones taken.
     */
    public final String logTag = CartTask.class.getSimpleName();

    /**
     * This is a private copy of the caller's map, so changes the caller makes to its own map after
     * construction do not reach applyCode.
     */
    public ConcurrentHashMap<String, Object> inputMap;

    /**
     * orderNumber is set only when the input has an "orderNumber" entry. products grows on each
     * applyCode call and is never cleared in this class.
     */
    public String orderNumber;
    public ArrayList<ConfigHolder> products;

    /**
     * It is created lazily in applyCode from the session profile and then reused; flushAndReset
     * passes it to the tracker only when it is non-null.
     */
    public PageInfo vtParams;

    /**
     * ConcurrentHashMap rejects null keys and values, so putAll throws NullPointerException if the
     * given map is null or holds any null key or value.
     */
    public CartTask(int type, ConcurrentHashMap map, DoneCallback callback) {
        super(type, callback);
        inputMap = new ConcurrentHashMap<>();
        inputMap.putAll(map);
        products = new ArrayList<>();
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
        // The URL comes from AceTracker.buildGetUrl through CartTaskSessionId, not from this
        // task's own fields.
        requester.urlProvider = new CartTaskSessionId();
        requester.execute(responseListener);
    }

    @Override
    public final void onCompleted(ResponseData response) {
        super.onCompleted(response);

        SdkCore.log(Log.DEBUG, logTag, "in completed()");

        SdkCore.log(Log.DEBUG, logTag, response.toString());

        // Visit params are saved and the cart session fields are blanked before the callback runs.
        flushAndReset();


        SdkCore.log(Log.DEBUG, logTag, String.format(Locale.getDefault(), "%d, completed done", startTimeNanos));

        if (null != callback && CartTask.class.getSimpleName().equalsIgnoreCase(logTag)) {

            SdkCore.log(Log.DEBUG, logTag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", startTimeNanos, CartTask.class.getSimpleName()));
            try {
                // The result carries the task type, the start time as a string and the response.
                // If building it throws JSONException, the callback gets a FailAfterRequest
                // failure made from that exception instead.
                callback.when(JsonHelper.sendResult(type, String.valueOf(startTimeNanos), response));
            } catch (JSONException e) {
                e.printStackTrace();
                callback.when(JsonHelper.logFailure(SdkConfig.ResultCode.FailAfterRequest, e));
            }

        } else if (null != callback) {
            SdkCore.log(Log.DEBUG, logTag, String.format(Locale.getDefault(), "%d, class name: %s", startTimeNanos, CartTask.class.getSimpleName()));
        }

    }

    @Override
    public final void onFailed(Throwable t) {
        super.onFailed(t);

        SdkCore.log(Log.DEBUG, logTag, "in failed()");

        try {
            // The failure summary is built from toJson before flushAndReset runs, and it then
            // gains a counter and the error details.
            JSONObject response = toJson();
            flushAndReset();
            // If the JSON already has failedCount 2, it becomes 3; without the key it starts at 1.
            // A value that getInt cannot read as an int throws, and the catch below swallows it.
            int failedCount = response.has("failedCount") ? response.getInt("failedCount") + 1 : 1;
            response.put("failedCount", failedCount);

            JSONObject throwable = new JSONObject();
            // org.json removes a key when put is given null, so a throwable with no message or no
            // cause leaves that key out.
            throwable.put("stackTrace", t.getMessage());
            throwable.put("cause", t.getCause());

            response.put("throwable", throwable);
            AsyncLogger.logMessage(Log.VERBOSE, logTag, response.toString());
            // toString(2) pretty-prints with two-space indents and can itself throw JSONException.
            // Any such error is printed, and the callback below is still notified.
            SdkCore.log(Log.DEBUG, logTag, String.format(Locale.getDefault(), "%d, failed: %s", startTimeNanos, response.toString(2)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (null != callback && CartTask.class.getSimpleName().equalsIgnoreCase(logTag)) {
            SdkCore.log(Log.DEBUG, logTag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", startTimeNanos, CartTask.class.getSimpleName()));
            // The callback gets a FailAfterRequest failure built from the original throwable,
            // whether or not the JSON summary above succeeded.
            callback.when(JsonHelper.logFailure(SdkConfig.ResultCode.FailAfterRequest, t));
        } else if (null != callback) {
            SdkCore.log(Log.DEBUG, logTag, String.format(Locale.getDefault(), "%d, class name: %s", startTimeNanos, CartTask.class.getSimpleName()));
        } else {
            SdkCore.log(Log.DEBUG, logTag, String.format(Locale.getDefault(), "%d, _doneWorkCallback is null", startTimeNanos));
        }

    }

    @Override
    public final void applyCode(CompletionListener taskCallback) {
        // Parent setup runs first. The rest of this method fills shared tracker and session state,
        // which flushAndReset later saves or clears.
        super.applyCode(taskCallback);

        ConfigHolder product;

        /* Check for and set selected parameters used below. */
        if (null != inputMap) {
            if (inputMap.containsKey("context")) {
                Context context = (Context) inputMap.get("context");
            }
            if (inputMap.containsKey("orderNumber")) {
                // The cast throws ClassCastException if the value is not a String; without the
                // key, orderNumber keeps its previous value.
                orderNumber = (String) inputMap.get("orderNumber");
            }
            // Only ConfigHolder elements are kept; other elements and a value that is not
            // array-like are skipped. products is not cleared here, so a second call appends the
            // same items again.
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

        // AceTracker and TrackingSession are reached through static singletons, so these writes
        // are shared with every other task that uses them.
        AceTracker tracker = AceTracker.InstanceHolder.INSTANCE;

            AceTracker.logVt();

            // It is built only once per task from the current session profile; later applyCode
            // calls reuse it and only refill it.
            if (null == vtParams) {
                vtParams = new PageInfo(TrackingSession.SingletonHolder.INSTANCE.getProfile());
            }
            tracker.fillVisitParams(vtParams);

            String source = "cart";
            AceTracker.setSource(source);

        TrackingSession session = TrackingSession.SingletonHolder.INSTANCE;
        // A null or empty order number is stored as an empty string, so this session field is not
        // null after this line.
        session.orderNumber = TextUtils.isEmpty(orderNumber) ? "" : orderNumber;

        String formattedProducts = EventParamFormatter.formatEvents(type, products);
        // The products are formatted together with the task type. A null or empty formatted result
        // is stored as an empty string.
        session.locationInfo = !TextUtils.isEmpty(formattedProducts) ? formattedProducts : "";
        String label;
        // Type 110 sets the label "i" and type 111 sets "o"; any other type leaves the tracker's
        // label untouched by this method.
        switch (type) {
            case 110:
                label = "i";
                AceTracker.setLabel(label);
                break;
            case 111:
                label = "o";
                AceTracker.setLabel(label);
                break;
            default:
                break;
        }



        SdkCore.log(Log.DEBUG, logTag, String.format(Locale.getDefault(), "%d, doWork result _params: %s", startTimeNanos, tracker.toString()));
        // Signals that preparation is done. taskCallback is not null-checked, so a null listener
        // throws NullPointerException here.
        if (CartTask.class.getSimpleName().equalsIgnoreCase(logTag)) {
            taskCallback.onCompleted();
        } else {
            SdkCore.log(Log.DEBUG, logTag, String.format(Locale.getDefault(), "%d, class name: %s", startTimeNanos, CartTask.class.getSimpleName()));
        }

    }

    /**
     * Runs on both success and failure. It passes vtParams to the tracker under the key
     * "ac1_willUpdateVt", then blanks the cart fields of the session.
     */
    public final void flushAndReset() {
        SdkCore.log(Log.DEBUG, logTag, "in doneWork()");

        Map<String, PageInfo> toUpdateVt = new HashMap<>();

        // When there are no vtParams, saveUpdates still runs but receives an empty map.
        if (null != vtParams) {
            if (null == vtParams) {
                vtParams = new PageInfo(TrackingSession.SingletonHolder.INSTANCE.getProfile());
            }
            toUpdateVt.put("ac1_willUpdateVt", vtParams);
        }

        AceTracker aceTracker = AceTracker.InstanceHolder.INSTANCE;
        aceTracker.saveUpdates(toUpdateVt);

        // Reset the cart related session values
        TrackingSession session = TrackingSession.SingletonHolder.INSTANCE;
        // The fields are set to empty strings rather than null, which matches what applyCode
        // stores when input is missing.
        session.nameField = "";

        session.orderNumber = "";

        session.locationInfo = "";

    }
}
