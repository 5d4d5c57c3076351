/*
 * Runs as a Runnable that uploads one log line. Under the shared header config's lock it copies
 * the domain and lncId, and it builds a JSON object with appKey, logLevel, tag and body. It then
 * posts that object to the domain through a DefaultTaskRunner. A JSON failure or a send error goes
 * to AsyncLogger.logSendFailure, and a success logs a debug line under the same tag.
 */
package com.cyvirio.android.acetm.common.internal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads one SDK log line: a JSON POST to the event server named by the policy, carrying the
 * log app key received as Cp-LNC-Id.
 */
public final class LogTask implements Runnable {
    public final String body;
    public final String tag;
    public final String logLevel;
    public final int priority;

    public LogTask(String body, String tag, String logLevel, int priority) {
        this.body = body;
        this.tag = tag;
        this.logLevel = logLevel;
        this.priority = priority;
    }

    @Override
    public void run() {
        final CpHeaderConfig config = CpHeaderConfig.InstanceHolder.INSTANCE;
        final JSONObject json = new JSONObject();
        final String domain;
        // Reads domain and lncId under the config's lock so both come from one consistent state;
        // the HTTP call runs only after the lock is released.
        synchronized (config) {
            domain = config.domain;
            try {
                json.put("appKey", config.lncId);
                json.put("logLevel", logLevel);
                json.put("tag", tag);
                json.put("body", body);
            } catch (JSONException e) {
                AsyncLogger.logSendFailure(e);
                // Nothing is sent when the JSON cannot be built.
                return;
            }
        }
        HttpRequester requester = new DefaultTaskRunner();
        requester.urlProvider = new HttpRequester.UrlProvider() {
            @Override
            public String getUrl() {
                // The captured domain is used as the whole URL, with no path added.
                return domain;
            }
        };
        requester.bodyProvider = new RequestSpec.JsonBody() {
            @Override
            public JSONObject getBody() {
                return json;
            }
        };
        requester.postFlag = new HttpRequester.PostRequestFlag() {
        };
        requester.execute(new ResponseListener() {
            @Override
            public void onSuccess(ResponseData responseData) {
                SdkCore.logDebug(tag, "log sent");
            }

            @Override
            public void onError(Throwable throwable) {
                AsyncLogger.logSendFailure(throwable);
            }
        });
    }
}
