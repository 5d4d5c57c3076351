package app.config;

import org.json.JSONObject;

/**
 * Receives the result JSON of an SDK call ("taskHash", "code", "result", "message" and, on
 * success, "response").
 */
public interface DoneCallback {
    void when(JSONObject result);
}
