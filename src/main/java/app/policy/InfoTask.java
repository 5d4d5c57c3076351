/*
 * Answers an information request with a JSON result built inside applyCode. It reads an optional
 * JSONObject stored under "jsonObject" in its own copy of the params and chooses a payload by that
 * object's "type" field. A "policy" type returns the header config singleton as JSON, and "stvt"
 * returns the tracking session's params and profile under "st" and "vt". The completion listener
 * is told first, then the done callback, if set, receives the result, while onStart is left empty.
 */
package app.policy;

import android.text.TextUtils;
import android.util.Log;

import app.config.DoneCallback;

import com.cyvirio.android.acetm.common.internal.CpHeaderConfig;
import com.cyvirio.android.acetm.common.internal.RequestTask;
import com.cyvirio.android.acetm.common.internal.SdkCore;
import com.cyvirio.android.acetm.common.internal.CompletionListener;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class InfoTask extends RequestTask {
    /**
     * The task's own copy of the caller's map, filled in the constructor; applyCode reads only its
     * "jsonObject" entry.
     */
    public ConcurrentHashMap<String, Object> params;

    public InfoTask(int type, ConcurrentHashMap<String, Object> params, DoneCallback doneCallback) {
        super(type, doneCallback);
        // Copying into a fresh map keeps later changes to the caller's map away from this task; a
        // null map, or any null key or value in it, makes putAll throw NullPointerException.
        this.params = new ConcurrentHashMap<>();
        this.params.putAll(params);
    }

    @Override
    public final void applyCode(CompletionListener taskCallback) {
        super.applyCode(taskCallback);

        try {
            JSONObject jsonObject = null;
            if (params != null) {
                if (params.containsKey("jsonObject")) {
                    // The entry must really be a JSONObject; any other type throws
                    // ClassCastException, which the JSONException handler below does not catch.
                    jsonObject = (JSONObject)params.get("jsonObject");
                }
            }

            JSONObject response = new JSONObject();
            // taskHash is the inherited startTimeNanos written as decimal text, so a value of
            // 123456789 becomes "123456789".
            response.put("taskHash", String.valueOf(startTimeNanos));

            // The code stays 200 unless the type is empty or unknown, so a request with no
            // "jsonObject" entry still reports 200, just with no "data" entry.
            int code = 200;

            if (jsonObject != null) {
                // optString yields an empty string when "type" is absent, which is reported as
                // an empty type.
                String type = jsonObject.optString("type");
                if (TextUtils.isEmpty(type)) {
                    code = -20005;
                    JSONObject data = new JSONObject();
                    data.put("reason", "type is empty.");
                    response.put("data", data);
                } else {
                    switch (type) {
                        case "policy":
                            JSONObject data = CpHeaderConfig.InstanceHolder.INSTANCE.toJson();
                            SdkCore.log(Log.DEBUG, "ekj", "information policy: " + data.toString(2));
                            response.put("data", data);
                            break;
                        case "stvt":
                            // loadVt runs before the session is read, and logVt runs between
                            // serializing the session params and reading the profile.
                            AceTracker.loadVt();

                            TrackingSession session = TrackingSession.SingletonHolder.INSTANCE;

                            JSONObject st = session.getParams().toJson();
                            AceTracker.logVt();

                            JSONObject vt = session.getProfile().toJSONObject();

                            JSONObject data2 = new JSONObject();
                            data2.put("st", st);
                            data2.put("vt", vt);
                            response.put("data", data2);
                            break;
                        default:
                            // Any other non-empty type, for example "foo", gets -20002 with a
                            // reason instead of a payload.
                            code = -20002;
                            JSONObject data3 = new JSONObject();
                            data3.put("reason", "not implementation type.");
                            response.put("data", data3);
                            break;
                    }
                }
            } // jsonObject

            // The listener is notified before resultCode is set, and is notified even when no done
            // callback exists.
            taskCallback.onCompleted();

            response.put("resultCode", code);

            if (callback != null) {
                // Only 200 maps to "done"; an empty type (-20005) or an unknown type (-20002) maps
                // to "fail".
                if (code == 200) {
                    SdkCore.log(Log.DEBUG, "ekj", String.format(Locale.getDefault(), "%d, Start doneWorkCallback::completed", startTimeNanos));
                    response.put("response", "done");
                } else {
                    SdkCore.log(Log.DEBUG, "ekj", String.format(Locale.getDefault(), "%d, Start doneWorkCallback::failed", startTimeNanos));
                    response.put("response", "fail");
                }
                // Without a done callback the built response is dropped once the method returns.
                callback.when(response);
                return;
            }

        } catch (JSONException ex) {
            // A JSONException thrown before the listener call means neither the listener nor the
            // done callback hears about this task; the exception is only printed.
            ex.printStackTrace();
        }
    }

    @Override
    public final void onStart() {
    }
}
