/*
 * Sends a purchase tracking request on top of PageLogTask, first copying order details into shared
 * session state. applyCode reads the order number, payment method and ConfigHolder products from
 * params. For task type 102 it writes them into the TrackingSession singleton and formats the
 * products into locationInfo. It also stamps the page info with a buy time and token from the
 * stored get timestamp and raises the buy count. onStart sends the request with a URL from
 * PurchaseTaskKeyProvider; onCompleted and onFailed report JSON to the callback; doneWork blanks
 * those session fields again.
 */
package app.policy;

import android.text.TextUtils;
import android.util.Log;

import app.config.DoneCallback;
import app.config.ConfigHolder;
import com.cyvirio.ace.common.config.SdkConfig;
import com.cyvirio.android.acetm.common.internal.CollectionUtils;
import com.cyvirio.android.acetm.common.internal.DefaultTaskRunner;
import com.cyvirio.android.acetm.common.internal.EventParamFormatter;
import com.cyvirio.android.acetm.common.internal.HttpRequester;
import com.cyvirio.android.acetm.common.internal.JsonHelper;
import com.cyvirio.android.acetm.common.internal.ResponseData;
import com.cyvirio.android.acetm.common.internal.ResponseListener;
import com.cyvirio.android.acetm.common.internal.SdkCore;
import com.cyvirio.android.acetm.common.internal.CompletionListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;

public final class PurchaseTask extends PageLogTask {
    /**
     * Filled from params by applyCode and left null when the key is absent. A non-String value
     * throws ClassCastException on the cast.
     */
    public String orderNumber;
    public String paymentMethod;
    /**
     * Only ConfigHolder elements are kept. applyCode appends to this list without clearing it
     * first.
     */
    public ArrayList<ConfigHolder> products = new ArrayList<>();

    // 태그
    public final String logTag = PurchaseTask.class.getSimpleName();

    @Override
    public final void onStart() {
        final HttpRequester requester = new DefaultTaskRunner();
        // The URL comes from PurchaseTaskKeyProvider, which builds it from the AceTracker
        // singleton.
        requester.urlProvider = new PurchaseTaskKeyProvider();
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
        SdkCore.log(Log.DEBUG, logTag,
                String.format(Locale.getDefault(), "%d, completed done", startTimeNanos));
        if (callback != null) {
            SdkCore.log(Log.DEBUG, logTag,
                    String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s",
                            startTimeNanos, PurchaseTask.class.getSimpleName()));
            try {
                // Success JSON is built from the type, start time and response. If building it
                // throws JSONException, a FailAfterRequest failure is reported instead, so the
                // callback gets one outcome.
                callback.when(JsonHelper.sendResult(type, String.valueOf(startTimeNanos), result));
            } catch (JSONException rxJavaInternalError) {
                rxJavaInternalError.printStackTrace();
                callback.when(JsonHelper.logFailure(SdkConfig.ResultCode.FailAfterRequest, rxJavaInternalError));
            }
        } else {
            SdkCore.log(Log.DEBUG, logTag,
                    String.format(Locale.getDefault(),
                            "%d, _doneWorkCallback is null",
                            startTimeNanos));
        }
    }

    @Override
    public final void applyCode(CompletionListener callback) {
        super.applyCode(callback);
        // params
        if (params != null) {
            if (params.containsKey("orderNumber")) {
                orderNumber = (String) params.get("orderNumber");
            }
            if (params.containsKey("paymentMethod")) {
                paymentMethod = (String) params.get("paymentMethod");
            }
            if (params.containsKey("product")) {
                Object productObj = params.get("product");
                // Non-collection values and non-ConfigHolder elements are skipped silently; for
                // example, a list of two ConfigHolders and a String adds two products.
                if (productObj != null && CollectionUtils.isCollection(productObj)) {
                    for (Object item : CollectionUtils.toIterable(productObj)) {
                        if (item instanceof ConfigHolder) {
                            products.add((ConfigHolder) item);
                        }
                    }
                }
            }
        }

        final AceTracker sdkParams = AceTracker.InstanceHolder.INSTANCE;
        // Only task type 102 touches the session; any other type goes straight to logging and
        // signalling the listener.
        if (this.type == 102) {
            AceTracker.setLabel("");
            final TrackingSession trackingSession = TrackingSession.SingletonHolder.INSTANCE;
            // Null or empty order details are stored as empty strings, never null.
            trackingSession.orderNumber = TextUtils.isEmpty(orderNumber) ? "" : orderNumber;
            trackingSession.paymentMethod = TextUtils.isEmpty(paymentMethod) ? "" : paymentMethod;
            // The type and products are formatted into a single string; a null or empty result
            // becomes an empty locationInfo.
            final String eventParam = EventParamFormatter.formatEvents(type, products);
            trackingSession.locationInfo = !TextUtils.isEmpty(eventParam) ? eventParam : "";

            Date date = null;
            // This local params shadows the inherited params map and holds the session's timestamp
            // record.
            final TimestampRecord params = trackingSession.getParams();
            String getTS = params.getGetTs();
            // A missing or non-numeric get timestamp leaves date null; for example, "1500" gives a
            // Date 1500 ms after the epoch.
            if (!TextUtils.isEmpty(getTS)) {
                try {
                    date = new Date(Long.parseLong(getTS));
                } catch (NumberFormatException e) {
                    // left null when the stored value is not a number
                }
            }
            String randomSuffix = params.getRandomGetTs();
            SdkCore.log(Log.DEBUG, logTag, date != null ?
                    String.format(Locale.getDefault(), "%d, _date: %s, _6RandomSuffix:%s",
                            startTimeNanos, String.valueOf(date.getTime()), randomSuffix)
                    : "_date is null");
            // Buy time and token go to the page info only when both the parsed date and the random
            // suffix exist.
            if (date != null && randomSuffix != null) {
                SdkCore.log(Log.DEBUG, logTag,
                        String.format(Locale.getDefault(), "%d, buytime 을 업데이트 합니다.", startTimeNanos));
                PageInfo visitValue = getPageInfo();
                visitValue.setBuyTime(date);
                visitValue.setBuyTimeToken(randomSuffix);
            }
            // buyCount
            int buyCount = trackingSession.getProfile().getBuyCount();
            getPageInfo().setBuyCount(buyCount + 1);
        }

        SdkCore.log(Log.DEBUG, logTag,
                String.format(Locale.getDefault(), "%d, doWork result _params: %s",
                        startTimeNanos, sdkParams.toString()));

        // logTag is final and equals this class's simple name, so the CompletionListener
        // parameter, which shadows the inherited callback field, is signalled; the else branch
        // only logs.
        if (PurchaseTask.class.getSimpleName()
                .equalsIgnoreCase(logTag)) {
            callback.onCompleted();
        } else {
            SdkCore.log(Log.DEBUG, logTag,
                    String.format(Locale.getDefault(),
                            "%d, class name: %s",
                            startTimeNanos, PurchaseTask.class.getSimpleName()));
        }
    }

    @Override
    public final void onFailed(Throwable throwable) {
        super.onFailed(throwable);
        if (callback != null) {
            SdkCore.log(Log.DEBUG, logTag,
                    String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s",
                            startTimeNanos, PurchaseTask.class.getSimpleName()));
            // The throwable is passed on unchanged under FailAfterRequest; no session state is
            // reset here.
            callback.when(JsonHelper.logFailure(SdkConfig.ResultCode.FailAfterRequest, throwable));
        } else {
            SdkCore.log(Log.DEBUG, logTag,
                    String.format(Locale.getDefault(),
                            "%d, _doneWorkCallback is null",
                            startTimeNanos));
        }
    }

    /**
     * Runs the parent's doneWork first, then resets nameField, paymentMethod, orderNumber and
     * locationInfo. The null locals mean each field always ends up as an empty string.
     */
    @Override
    public final void doneWork() {
        super.doneWork();
        SdkCore.log(Log.DEBUG, logTag, "in doneWork()");
        final TrackingSession params = TrackingSession.SingletonHolder.INSTANCE;
        params.nameField = "";
        String payMethod = null;
        params.paymentMethod = TextUtils.isEmpty(payMethod) ? "" : payMethod;
        String orderNo = null;
        params.orderNumber = TextUtils.isEmpty(orderNo) ? "" : orderNo;
        String locateInfo = null;
        params.locationInfo = TextUtils.isEmpty(locateInfo) ? "" : locateInfo;
    }

    public PurchaseTask(int taskType,
                        ConcurrentHashMap<String, Object> params,
                        DoneCallback callback) {
        // params and callback are handed to PageLogTask unchanged.
        super(taskType, params, callback);
    }
}
