/*
 * Declares a factory for TaskPipeline objects: create assembles one from the callback, HTTP API,
 * service locator, session settings, inbound command queue and application properties, while build
 * takes no inputs; both must return non-null.
 */
package app.logging;

import com.assaabloy.mobilekeys.api.ApplicationProperty;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;

import java.util.List;
import java.util.Queue;

import org.jetbrains.annotations.NotNull;

public interface ReaderSessionBuilder {
    @NotNull
    TaskPipeline create(@NotNull MobileKeysCallback lorvoTorCallback, @NotNull TsmHttpApi tsmHttpApi,
                         @NotNull ServiceLocator serviceLocator, @NotNull Session sessionSettings,
                         @NotNull Queue<QueueItem> inboundCommandQueue, @NotNull List<? extends ApplicationProperty> applicationProperties);

    @NotNull
    TaskPipeline build();
}
