/*
 * Handles product events. applyCode reads product name, category and price from params and, for
 * type 101, writes them on the shared TrackingSession before signalling the executor. onStart
 * sends a request whose URL comes from ProductParamSupplier, and the response reaches onCompleted
 * or onFailed, which report a result JSON to the DoneCallback. doneWork then clears the session
 * fields, so they hold product values only between applyCode and doneWork.
 */
package app.policy;

import android.text.TextUtils;
import android.util.Log;

import app.config.DoneCallback;
import com.cyvirio.ace.common.config.SdkConfig;
import com.cyvirio.android.acetm.common.internal.DefaultTaskRunner;
import com.cyvirio.android.acetm.common.internal.HttpRequester;
import com.cyvirio.android.acetm.common.internal.JsonHelper;
import com.cyvirio.android.acetm.common.internal.ResponseData;
import com.cyvirio.android.acetm.common.internal.ResponseListener;
import com.cyvirio.android.acetm.common.internal.SdkCore;
import com.cyvirio.android.acetm.common.internal.CompletionListener;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;

/**
 * Product task. applyCode copies name, category and price from params into the shared
 * TrackingSession, and doneWork resets them to empty strings.
 */
public final class ProductTask extends PageLogTask {

    /**
     * Each of these fields is set only when params contain its key and otherwise keeps its
     * previous value, which is null for a new task; a non-String value throws ClassCastException
     * in applyCode.
     */
    public String productName;
    public String productCategory;
    public String productPrice;
    public final String tag = ProductTask.class.getSimpleName();

    public ProductTask(int type, ConcurrentHashMap<String, Object> params, DoneCallback doneWorkCallback) {
        super(type, params, doneWorkCallback);
    }

    @Override
    public void applyCode(final CompletionListener executor) {
        super.applyCode(executor);

        if (null != this.params) {

            if (this.params.containsKey("productName")) {
                productName = (String) this.params.get("productName");
            }
            if (this.params.containsKey("productCategory")) {
                productCategory = (String) this.params.get("productCategory");
            }
            if (this.params.containsKey("productPrice")) {
                productPrice = (String) this.params.get("productPrice");
            }
        }

        AceTracker aceTracker = AceTracker.InstanceHolder.INSTANCE;

        // createTask builds this class only for type 101; for any other type the fields are still
        // read, but the session is left untouched.
        if (type == 101) {
            TrackingSession session = TrackingSession.SingletonHolder.INSTANCE;
            // Null or empty values are stored as empty strings, so this step never writes null
            // into the session.
            session.productName = TextUtils.isEmpty(productName) ? "" : productName;
            session.productCategory = TextUtils.isEmpty(productCategory) ? "" : productCategory;
            session.productPrice = TextUtils.isEmpty(productPrice) ? "" : productPrice;
        }
        SdkCore.log(Log.DEBUG, tag, String.format(Locale.getDefault(), "%d, doWork result _params: %s", startTimeNanos, aceTracker.toString()));

        // tag is initialized to this class's simple name, so this branch runs and the executor is
        // told the code step has finished.
        if (ProductTask.class.getSimpleName().equalsIgnoreCase(tag)) {
            executor.onCompleted();
        } else {
            SdkCore.log(Log.DEBUG, tag, String.format(Locale.getDefault(), "%d, class name: %s", startTimeNanos, ProductTask.class.getSimpleName()));
        }
    }

    @Override
    public void onStart() {
        // A new runner is made for each send; it gets its URL through the supplier, which asks
        // AceTracker to build it.
        HttpRequester r = new DefaultTaskRunner();
        HttpRequester.UrlProvider productParamSupplier = new ProductParamSupplier();
        r.urlProvider = productParamSupplier;
        // Request errors go to onFailed and successes to onCompleted.
        r.execute(new ResponseListener() {
            @Override
            public void onError(Throwable e) {
                ProductTask.this.onFailed(e);
            }

            @Override
            public void onSuccess(ResponseData data) {
                onCompleted(data);
            }
        });
    }

    @Override
    public void onFailed(Throwable e) {
        // The callback receives a FailAfterRequest failure JSON built from the throwable; with no
        // callback the failure is only logged.
        super.onFailed(e);

        if (null != this.callback) {
            SdkCore.log(Log.DEBUG, this.tag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", startTimeNanos, ProductTask.class.getSimpleName()));
            this.callback.when(JsonHelper.logFailure(SdkConfig.ResultCode.FailAfterRequest, e));
        } else {
            SdkCore.log(Log.DEBUG, this.tag, String.format(Locale.getDefault(), "%d, _doneWorkCallback is null", startTimeNanos));
        }
    }

    @Override
    public void onCompleted(ResponseData data) {
        super.onCompleted(data);
        SdkCore.log(Log.DEBUG, this.tag, String.format(Locale.getDefault(), "%d, completed done", this.startTimeNanos));

        if (null != this.callback) {
            SdkCore.log(Log.DEBUG, this.tag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", startTimeNanos, ProductTask.class.getSimpleName()));
            // If the result JSON cannot be built, the error is printed and reported to the
            // callback as a failure.
            try {
                // The result carries the task type, the start time in nanoseconds as a decimal
                // string, and the response data.
                this.callback.when(JsonHelper.sendResult(this.type, String.valueOf(this.startTimeNanos), data));
            } catch (JSONException e) {
                e.printStackTrace();
                this.callback.when(JsonHelper.logFailure(SdkConfig.ResultCode.FailAfterRequest, e));
            }
        } else {
            SdkCore.log(Log.DEBUG, this.tag, String.format(Locale.getDefault(), "%d, _doneWorkCallback is null", this.startTimeNanos));
        }
    }

    @Override
    public void doneWork() {
        super.doneWork();
        SdkCore.log(Log.DEBUG, tag, "in doneWork()");

        TrackingSession session = TrackingSession.SingletonHolder.INSTANCE;
        // TextUtils.isEmpty(null) is true, so each of the three fields is set to an empty string.
        session.productName = TextUtils.isEmpty(null) ? "" : null;
        session.productCategory = TextUtils.isEmpty(null) ? "" : null;
        session.productPrice = TextUtils.isEmpty(null) ? "" : null;
    }
}
