/*
 * Declares an analytics sink for named events with optional properties, stats maps, error and
 * warning messages, and Kotlin blocks to run asynchronously; implementations choose threading and
 * delivery.
 */
package app.logging;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface EventTracker {
    public void sendEvent(@NotNull String eventName, @Nullable Map<String, ?> props);
    public void sendStats(@NotNull Map<String, ?> props);
    public void logError(@NotNull String message);
    public void logWarning(@NotNull String message);
    public void runAsync(@NotNull Function0<Unit> block);
}
