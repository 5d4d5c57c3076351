/*
 * Builds the JSON that reports task outcomes, and reads JSON settings back from storage. Successes
 * go from sendResult into buildResultJson, and failures from logFailure through
 * buildFailJsonWithMessage into buildFailJson. Each result carries taskHash, code, result and
 * message keys. buildResultJson attaches the server response only when a tracker exists, and for
 * event type 1000 it trims the response to a status summary unless debug logging is on.
 * convertJson turns JSON trees into plain Java lists and maps.
 */
package com.cyvirio.android.acetm.common.internal;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.ace.common.config.SdkConfig;
import com.cyvirio.ace.common.config.SdkInstance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonHelper {
    public static JSONObject loadJsonPref(@NonNull EncryptedSharedPreferences2 sp, @NonNull String key) throws JSONException {
        JSONObject json;
        String str = sp.getString(key, "");
        try {
            // An empty stored string skips parsing and falls through to the empty-object result.
            json = (TextUtils.isEmpty(str)) ? null : new JSONObject(str);
            if (json != null) {
                // Returning inside try fixes the parsed object as the result before finally runs,
                // so finally's reassignment only affects the empty and failed paths, which return
                // a fresh empty object.
                return json;
            }
        } catch (RuntimeException e) {
            // Only runtime exceptions are caught and logged here. Malformed text makes the
            // JSONObject constructor throw JSONException, which propagates to the caller.
            AsyncLogger.logMessage(Log.ASSERT, "aaa", new ErrorInfo(e, String.format(Locale.getDefault(), "저장된 %s 값을 불러오는 과정에 예외 발생", key)).toString());
        } finally {
            json = new JSONObject();
        }

        return json;
    }

    /**
     * Recursively turns a JSONArray into an ArrayList and a JSONObject into a HashMap, converting
     * nested values the same way. JSONObject.NULL becomes null, and other values such as strings
     * and numbers pass through. For example, [1,{"a":null}] becomes a list holding 1 and a map
     * with "a" mapped to null.
     */
    @Nullable
    public static Object convertJson(@Nullable Object result) throws JSONException {
        if (result instanceof JSONArray) {
            List<Object> myList = new ArrayList<>();
            JSONArray array = (JSONArray) result;
            for (int i = 0, count = array.length(); i < count; i++) {
                Object data = array.get(i);
                myList.add(convertJson(data));
            }
            return myList;
        } else if (result instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            JSONObject json = (JSONObject) result;
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = json.get(key);
                map.put(key, convertJson(value));
            }
            return map;
        } else {
            return (JSONObject.NULL.equals(result)) ? null : result;
        }
    }

    public static JSONObject buildResultJson(
            final int eventType,
            final String hash,
            @NonNull SdkConfig.ResultCode code,
            @Nullable final JSONObject response) throws JSONException {
        String result = "success";
        String EMPTY = "";
        String message = "done";

        JSONObject json = new JSONObject();
        json.put("taskHash", hash);
        json.put("code", code.getCode());
        json.put("result", result);
        json.put("message", TextUtils.isEmpty(EMPTY) ? message: EMPTY);

        // Without both a tracker and a response, the result keeps only the four base keys.
        if (SdkInstance.getTracker() != null && response != null) {
            JSONObject body;
            // Debug logging, or any event type other than 1000, passes the whole response through.
            // Only event 1000 at a less verbose log level gets the summary built below.
            if (SdkCore.isLoggable(Log.DEBUG) || eventType != 1000) {
                body = response;
            } else {
                body = new JSONObject();

                JSONObject bodyJson = new JSONObject();
                // Each control-tower flag is read from a fresh getSettings call and defaults to
                // false when no settings exist.
                SdkStatus policy1 = SdkInstance.getSettings();
                Boolean isCompletePolicy = policy1 != null ? policy1.isCompletePolicy : Boolean.FALSE;
                bodyJson.put("isCompletePolicy", isCompletePolicy);

                SdkStatus policy2 = SdkInstance.getSettings();
                Boolean isForceStopped;
                if (policy2 != null) {
                    // isForceStopped is read while holding the settings object's monitor, unlike
                    // the other flags.
                    synchronized (policy2) {
                        isForceStopped = policy2.isForceStopped;
                    }
                } else {
                    isForceStopped = Boolean.FALSE;
                }
                bodyJson.put("isForceStop", isForceStopped);

                SdkStatus policy3 = SdkInstance.getSettings();
                Boolean isFinishReferrerWaiting = policy3 != null ? policy3.isEnabledFlag : Boolean.FALSE;
                bodyJson.put("isInstallReferrerWaitDone", isFinishReferrerWaiting);

                bodyJson.put("isSDKEnabled", SdkStatus.checkEnabled());
                body.put("controlTower", bodyJson);

                // Only the HTTP status and whether the Cp-LNC-Id header arrived are copied, never
                // the header value itself.
                if (response.has("responseCode")) {
                    body.put("responseCode", response.getInt("responseCode"));
                }

                if (response.has("responseHeaders")) {
                    JSONObject responseHeaders = response.getJSONObject("responseHeaders");
                    String lncAppKeyState;
                    // Gives three states: header absent, present but empty, or present with a
                    // value.
                    if (responseHeaders.has("Cp-LNC-Id")) {
                        String lncAppKey = responseHeaders.getString("Cp-LNC-Id");
                        lncAppKeyState = TextUtils.isEmpty(lncAppKey) ? "don't received" : "received";
                    } else {
                        lncAppKeyState = "don't existed";
                    }
                    body.put("AppKeyForLNC", lncAppKeyState);
                }
            }
            json.put("response", body);
        }

        return json;
    }

    public static JSONObject buildFailJsonWithMessage(@NonNull SdkConfig.ResultCode code, @Nullable String customMessage) {
        String EMPTY = "";
        if (TextUtils.isEmpty(EMPTY)) {
            // The failure hash here is the current System.nanoTime value rendered as a decimal
            // string.
            String EMPTY_HASH = String.valueOf(System.nanoTime());
            return buildFailJson(EMPTY_HASH, code, customMessage);
        }
        String requestHash = null;
        return buildFailJson(requestHash, code, customMessage);
    }

    public static JSONObject buildFailJson(@Nullable String hash, @NonNull SdkConfig.ResultCode code, @Nullable String message) {
        final String result = "fail";
        final JSONObject json = new JSONObject();
        try {
            // With the platform org.json, putting a null value removes the key, so a null hash
            // leaves taskHash out.
            json.put("taskHash", hash);
            json.put("code", code.getCode());
            json.put("result", result);
            // A null or empty message becomes the default cause text. A failing put is only
            // printed, so a partly filled object can be returned.
            json.put("message", TextUtils.isEmpty(message) ? "Don't know to cause" : message);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    public static JSONObject sendResult(final int eventType, final String taskHash, final ResponseData resultData) throws JSONException {
        final JSONObject response = resultData != null ? resultData.toJson() : null;
        SdkConfig.ResultCode success = SdkConfig.ResultCode.Success;
        // A null or empty task hash is replaced with the current System.nanoTime value, so the
        // result always carries some hash.
        String useless = TextUtils.isEmpty(taskHash) ? String.valueOf(System.nanoTime()) : taskHash;
        JSONObject eventData = buildResultJson(eventType, useless, success, response);
        return eventData;
    }

    /**
     * Uses the throwable's message when there is one. A null throwable, or one without a message,
     * ends up with the default cause text.
     */
    public static JSONObject logFailure(@NonNull SdkConfig.ResultCode code, @Nullable Throwable throwable) {
        String emptyMessage = null;
        if (throwable != null) {
            emptyMessage = throwable.getMessage();
        }

        JSONObject json = buildFailJsonWithMessage(code, emptyMessage);
        return json;
    }
}
