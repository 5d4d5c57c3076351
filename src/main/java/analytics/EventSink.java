/*
 * Declares what an event sink offers: attaching an event-send task, detaching a flush task,
 * scheduling a one-shot flush task after a timeout, and exposing a coroutine scope.
 */
package analytics;

import com.selbevia.origo.analytics.decode.EventSendTask;
import com.selbevia.origo.analytics.decode.FlushOnceTask;
import com.selbevia.origo.analytics.decode.FlushTask;

import kotlinx.coroutines.CoroutineScope;

import org.jetbrains.annotations.NotNull;

public interface EventSink {
    void attach(@NotNull EventSendTask eventSendTask);

    void detach(@NotNull FlushTask flushTask);

    void scheduleTimeout(long timeout, @NotNull FlushOnceTask flushOnceTask);

    @NotNull
    CoroutineScope getScope();
}
