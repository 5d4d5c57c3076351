package jsbridge;

import android.webkit.JavascriptInterface;

import app.config.DoneCallback;
import app.policy.TaskDispatcher;

import com.cyvirio.ace.common.config.SdkConfig;
import com.cyvirio.android.acetm.common.internal.ExecutorProvider;
import com.cyvirio.android.acetm.common.internal.JsonHelper;
import com.cyvirio.android.acetm.common.internal.RequestTask;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The analytics web bridge, added to the WebViews as "ace_and_interface". Each call hands the
 * page's JSON to an SDK task as "jsonObject" and returns the task's result JSON as text (the
 * bridge thread waits for it at most as long as one request may take).
 */
public final class AceJsInterface {
    private static final long ANSWER_WAIT_MILLIS = 7000;

    /** SendByHybridAPI: {"params":{…}, "request":{"cookie":…}} is sent to the event server. */
    @JavascriptInterface
    public String sendByHybridAPI(String json) {
        return dispatch(4000, json);
    }

    /** ScriptRequestTask: {"type":"policy"|"stvt"} answers the SDK's policy or stamps. */
    @JavascriptInterface
    public String scriptRequest(String json) {
        return dispatch(1600, json);
    }

    private static String dispatch(int type, String json) {
        final ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();
        try {
            params.put("jsonObject", new JSONObject(json));
        } catch (JSONException | NullPointerException e) {
            return JsonHelper.buildFailJsonWithMessage(SdkConfig.ResultCode.ParamsIsNull, e.getMessage()).toString();
        }
        final JSONObject[] answer = new JSONObject[1];
        final CountDownLatch answered = new CountDownLatch(1);
        DoneCallback callback = new DoneCallback() {
            @Override
            public void when(JSONObject result) {
                answer[0] = result;
                answered.countDown();
            }
        };
        RequestTask task = TaskDispatcher.createTask(type, params, callback);
        TaskDispatcher.deliver(ExecutorProvider.selectExecutor(), task, callback);
        try {
            answered.await(ANSWER_WAIT_MILLIS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (answer[0] == null) {
            return JsonHelper.buildFailJsonWithMessage(SdkConfig.ResultCode.DisableSDKOrDoNotImplementAPI, "no answer yet.").toString();
        }
        return answer[0].toString();
    }
}
