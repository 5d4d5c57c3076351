/*
 * Turns app events into request tasks and queues them. dispatchPageEvent and handleIntent each
 * build a parameter map and choose a numeric type. createTask maps that type to a RequestTask
 * subclass after checking whether the SDK is enabled, and deliver enqueues the task on an executor
 * or reports a failure to the callback. Both entry points create no task when no SDK key is set,
 * and they pass no DoneCallback, so a task that cannot be created is dropped without any report.
 */
package app.policy;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import app.config.DoneCallback;
import com.cyvirio.ace.common.config.SdkConfig;
import com.cyvirio.ace.common.config.SdkInstance;
import com.cyvirio.android.acetm.common.internal.AsyncLogger;
import com.cyvirio.android.acetm.common.internal.ExecutorProvider;
import com.cyvirio.android.acetm.common.internal.JsonHelper;
import com.cyvirio.android.acetm.common.internal.RequestTask;
import com.cyvirio.android.acetm.common.internal.SdkCore;
import com.cyvirio.android.acetm.common.internal.SdkStatus;
import com.cyvirio.android.acetm.common.internal.SdkUtils;
import com.cyvirio.android.acetm.common.internal.TaskCallback;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class TaskDispatcher {

    public static void dispatchPageEvent(Context context, String pageName, Map<String, String> pairs, List<?> product) {

        ConcurrentHashMap<String, Object> _params = new ConcurrentHashMap<>();

        // A null context or pageName is left out of the map, because ConcurrentHashMap rejects
        // null values.
        if (null != context) {
            _params.put("context", context);
        }
        if (null != pageName) {
            _params.put("pageName", pageName);
        }
        // A null pairs map becomes an empty JSONObject, so the task always finds a pairs entry.
        _params.put("pairs", null != pairs ? new JSONObject(pairs) : new JSONObject());
        int _identifier = 0;
        // A product list selects type 171 and its absence selects 170; createTask maps both to
        // PageViewTask.
        if (product != null) {
            _params.put("product", product);
            _identifier = 171;
        } else {
            _identifier = 170;
        }

        if (null == SdkInstance.getSdkKey()) {
            return;
        }

        RequestTask task = TaskDispatcher.createTask(_identifier, _params, null);

        TaskDispatcher.deliver(ExecutorProvider.selectExecutor(), task, null);
    }

    public static void handleIntent(final Intent intent) {

        if (null == intent) {
            SdkCore.log(Log.WARN, "fhe", "intent is null in activity.");
            return;
        }

        ConcurrentHashMap<String, Object> _params = new ConcurrentHashMap<>();

        String _query = "";
        String _push = "";
        int _identifier = 0;

        Bundle bundle = intent.getExtras();
        if (null != bundle) {
            // A non-empty kw extra in the bundle takes priority and selects type 3210.
            if (bundle.containsKey("kw")) {
                _push = bundle.getString("kw");
                if (!TextUtils.isEmpty(_push)) {
                    _params.put("kw", _push);
                    _identifier = 3210;
                } else {
                    SdkCore.log(Log.DEBUG, "fhe", "_push is empty.");
                }
            } else {
                SdkCore.log(Log.DEBUG, "fhe", "not contain kw key in bundle.");
            }
        } else {
            SdkCore.log(Log.DEBUG, "fhe", "bundle is null.");
        }

        // The data URI is checked only when no bundle kw was used; any non-empty query selects
        // 3001 even without a kw parameter, so a=1&kw=sale stores kw as sale with type 3001.
        if (0 == _identifier) {
            Uri _uri = intent.getData();
            if (null != _uri) {
                _query = _uri.getQuery();
                if (!TextUtils.isEmpty(_query)) {
                    TreeMap<String, Object> tempMap = SdkUtils.parseUrlParams(_query);
                    if (tempMap.containsKey("kw")) {
                        String temp = (String) tempMap.get("kw");
                        if (null != temp) {
                            _params.put("kw", temp);
                        }
                    } else {
                        SdkCore.log(Log.DEBUG, "fhe", "not contain kw key in map.");
                    }
                    _identifier = 3001;
                } else {
                    SdkCore.log(Log.DEBUG, "fhe", "_query is empty.");
                }
            } else {
                SdkCore.log(Log.DEBUG, "fhe", "_uri is null.");
            }
        }

        // An intent with neither a kw extra nor a non-empty URI query creates no task.
        if (0 == _identifier) {
            SdkCore.log(Log.DEBUG, "fhe", "_identifier is unknown.");
            return;
        }
        if (null == SdkInstance.getSdkKey()) {
            return;
        }
        RequestTask task = TaskDispatcher.createTask(_identifier, _params, null);
        TaskDispatcher.deliver(ExecutorProvider.selectExecutor(), task, null);
    }

    public static RequestTask createTask(int type, ConcurrentHashMap<String, Object> params, DoneCallback doneWorkCallback) {
        // 무조건 보냄
        if( type != 1000)
        {
            // Type 1000 skips this check. Other types return null when the settings exist, require
            // the complete policy, and SdkStatus.checkEnabled reports the SDK as disabled.
            SdkStatus sett = SdkInstance.getSettings();
            if (null != sett ? sett.isCompletePolicy : false) {
                if (!SdkStatus.checkEnabled()) {
                    SdkCore.log(Log.INFO, "fhe", "disabled SDK.");
                    return null;
                }
            }
        }

        // Several types share one task class, which receives the type and can branch on it, as
        // MembershipTask does for 150 and 151.
        switch (type) {
            case 100:
                return new PageLogTask(type, params, doneWorkCallback);
            case 101:
                return new ProductTask(type, params, doneWorkCallback);
            case 102:
                return new PurchaseTask(type, params, doneWorkCallback);
            case 110:
            case 111:
                return new CartTask(type, params, doneWorkCallback);
            case 4000:
                return new ApiRequestTask(type, params, doneWorkCallback);
            case 1000:
                return new PolicyTask(type, params, doneWorkCallback);
            case 170:
            case 171:
                return new PageViewTask(type, params, doneWorkCallback);
            case 3001:
            case 3210:
            case 3300:
                return new ClickTask(type, params, doneWorkCallback);
            case 150:
            case 151:
                return new MembershipTask(type, params, doneWorkCallback);
            case 1600:
                return new InfoTask(type, params, doneWorkCallback);
            case 130:
            case 131:
            case 1500:
                return new OpenLinkTask(type, params, doneWorkCallback);
            case 152:
                return new UserInfoTask(type, params, doneWorkCallback);
            case 190:
                return new TimestampedKeywordTask(type, params, doneWorkCallback);
        }

        // Unknown types are logged and yield null, which deliver reports in the same way as a
        // disabled SDK.
        AsyncLogger.logMessage(7, "fhe", "not implementation Task.");
        return null;
    }

    public static void deliver(TaskCallback executor, RequestTask task, DoneCallback _doneWorkCallback) {
        // A null task is never enqueued; instead the callback receives a
        // DisableSDKOrDoNotImplementAPI failure JSON, and with no callback nothing is reported.
        if (null != task) {
            executor.enqueue(task);
            return;
        }
        if (null != _doneWorkCallback) {
            _doneWorkCallback.when(JsonHelper.buildFailJsonWithMessage(SdkConfig.ResultCode.DisableSDKOrDoNotImplementAPI, "Maybe disabled SDK or not implemented api."));
        }
    }


}
