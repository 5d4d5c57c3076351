package analytics;

import com.selbevia.origo.analytics.decode.c_2;
import com.selbevia.origo.analytics.decode.f_2;
import com.selbevia.origo.analytics.decode.g_2;

import kotlinx.coroutines.CoroutineScope;

import org.jetbrains.annotations.NotNull;

/**
 * Registration hooks for tasks plus a coroutine scope; every argument must be non-null.
 */
public interface EventSink {
    void attach(@NotNull c_2 eventSendTask);

    void detach(@NotNull g_2 flushTask);

    void scheduleTimeout(long timeout, @NotNull f_2 flushOnceTask);

    @NotNull
    CoroutineScope getScope();
}
