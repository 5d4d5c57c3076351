/*
 * Stores named long counters, a session id and a JSON state object. Counters are written and
 * removed by key, and sessions are removed by id.
 */
package app.logging;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public interface CounterStorage {
    @NotNull
    Map<String, Long> getCounters();

    @NotNull
    String getSessionId();

    @NotNull
    JSONObject getState();

    void putCounter(@NotNull String str, long j);

    void removeCounter(@NotNull String str);

    void removeSession(@NotNull String str);

    void setState(@NotNull JSONObject jSONObject);
}
